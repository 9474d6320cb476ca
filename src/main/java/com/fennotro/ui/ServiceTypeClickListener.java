/*
 * Routes a tap on a home service tile to the matching screen by comparing the tile's name against
 * localized string resources in a fixed order. Prepaid and postpaid both open MobileActivity and
 * differ only in the ServiceType extra, while DTH, landline, electricity, gas and insurance open
 * their own activities with no extras. Five further names show a coming-soon toast, and any other
 * name leaves the tap without effect.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.view.View;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.Electricity;
import com.fennotro.recharge.Gas;
import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.Landline;
import com.fennotro.recharge.MobileActivity;
import com.sr_plus.R;

import app.core.AppHelper;
import app.core.IdLabel;

public final class ServiceTypeClickListener implements View.OnClickListener {

    /**
     * Gives access to homeFragment, whose resources, context and startActivity every branch uses.
     */
    public final HomeFragment1.ServiceGridModel fragmentHolder;

    /**
     * The tapped tile; its name field is the text matched against the resource strings.
     */
    public final IdLabel serviceItem;

    public ServiceTypeClickListener(HomeFragment1.ServiceGridModel fragmentHolder, IdLabel idLabel) {
        this.fragmentHolder = fragmentHolder;
        this.serviceItem = idLabel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Matching uses exact, case-sensitive String.equals against the current locale's text, so
        // a name with different wording or spacing matches nothing; a null name throws
        // NullPointerException here.
        if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.prepaid))) {
            // requireContext throws IllegalStateException if the fragment is not attached when the
            // click arrives.
            Intent intent = new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) MobileActivity.class);
            // This extra value is the only difference between the prepaid and postpaid intents.
            intent.putExtra("ServiceType", "Prepaid-Mobile");
            this.fragmentHolder.homeFragment.startActivity(intent);
        } else if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.postpaid))) {
            Intent intent2 = new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) MobileActivity.class);
            intent2.putExtra("ServiceType", "Postpaid-Mobile");
            this.fragmentHolder.homeFragment.startActivity(intent2);
        } else {
            // Each remaining branch returns after starting its activity, so the first matching
            // name wins and later checks are skipped.
            if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.dth))) {
                this.fragmentHolder.homeFragment.startActivity(new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) DTHActivity.class));
                return;
            }
            if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.landline))) {
                this.fragmentHolder.homeFragment.startActivity(new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) Landline.class));
                return;
            }
            if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.electricity))) {
                this.fragmentHolder.homeFragment.startActivity(new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) Electricity.class));
                return;
            }
            if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.gas))) {
                this.fragmentHolder.homeFragment.startActivity(new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) Gas.class));
                return;
            }
            if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.insurance))) {
                // Insurance is the last name that opens a screen; the five names checked after it
                // produce only a toast, and a name matching none of the checks falls through
                // silently.
                this.fragmentHolder.homeFragment.startActivity(new Intent(this.fragmentHolder.homeFragment.requireContext(), (Class<?>) Insurance.class));
            } else if (this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.broadband)) || this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.fastag)) || this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.water)) || this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.loan_repayment)) || this.serviceItem.name.equals(this.fragmentHolder.homeFragment.getResources().getString(R.string.micro_atm))) {
                // These services are not available yet
                AppHelper.showToast(this.fragmentHolder.homeFragment.requireContext(), this.fragmentHolder.homeFragment.getResources().getString(R.string.coming_soon));
            }
        }
    }
}
