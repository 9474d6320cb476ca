/*
 * Click handler for a DTH dialog button. It closes the dialog and opens AddMoneyCashfreeVPA,
 * passing the VPA id given at construction.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHActivity;

public final class DthVpaAddMoneyListener implements View.OnClickListener { public final AlertDialog dialog; public final DTHActivity activity; public final String vpaId;

    public DthVpaAddMoneyListener(DTHActivity activity, AlertDialog dialog, String vpaId) {
        this.activity = activity;
        this.dialog = dialog;
        this.vpaId = vpaId;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyCashfreeVPA.class);
        // vpaId goes into the "vpa" extra as given, and a null vpaId is stored as a null String
        // extra.
        intent.putExtra("vpa", vpaId);
        activity.startActivity(intent);
    }
}
