/*
 * Click handler for a MobileActivity dialog that closes the stored AlertDialog and then starts the
 * AddMoney screen from that activity.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.AddMoney;

/** Dismisses the dialog and opens {@link AddMoney}. */
public final class MobileAddMoneyClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileAddMoneyClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is closed before navigating, so it is not still showing when the user comes
        // back to MobileActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
