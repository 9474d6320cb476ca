/*
 * Click handler for a MobileActivity dialog that closes the stored AlertDialog and then starts
 * AddMoneyPaytm, using the activity as the Intent context.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.payment_gateway.paytm.AddMoneyPaytm;
import com.fennotro.recharge.MobileActivity;

/** Dismisses the dialog and opens {@link AddMoneyPaytm}. */
public final class MobileAddMoneyPaytmClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileAddMoneyPaytmClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing before navigating means the dialog is already gone when the user returns from
        // AddMoneyPaytm to MobileActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyPaytm.class);
        activity.startActivity(intent);
    }
}
