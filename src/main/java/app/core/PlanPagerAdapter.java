/*
 * Builds one page fragment per MobilePlan entry for a ViewPager. For each page it chooses the
 * fragment type from the plan and passes that plan's list and the dynamic service flag as
 * arguments. The caller supplies the page count; it is not taken from the plans list.
 */
package app.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fennotro.data.MobilePlan;

import java.util.ArrayList;

import app.plans.MobilePlansFragment;
import app.plans.GroupedMobilePlansFragment;

public final class PlanPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public ArrayList<MobilePlan> plans;
    public int count;
    public Boolean dynamicService;

    public PlanPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, int count, ArrayList plans) {
        super(fragmentManager);
        this.count = count;
        this.plans = plans;
        // This constructor sets the flag to false; the four-argument constructor takes it from the
        // caller.
        this.dynamicService = false;
    }

    public PlanPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager, int count, ArrayList plans, Boolean dynamicService) {
        super(fragmentManager);
        this.count = count;
        this.plans = plans;
        this.dynamicService = dynamicService;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        Bundle bundle;
        // A Jio plan gets the heading list in GroupedMobilePlansFragment; any other plan gets the
        // details list. Both go under "plansList" with the same flag key.
        if (plans.get(position).getJio()) {
            fragment = new GroupedMobilePlansFragment();
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getHeadingList());
            bundle.putBoolean("IsDynamicService", dynamicService);
        } else {
            fragment = new MobilePlansFragment();
            bundle = new Bundle();
            bundle.putSerializable("plansList", plans.get(position).getDetailsList());
            bundle.putBoolean("IsDynamicService", dynamicService);
        }
        // Each call creates a new fragment, and the page gets all of its data from this arguments
        // Bundle.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // count must not exceed plans.size(), because getItem indexes plans directly by position.
        return count;
    }
}
