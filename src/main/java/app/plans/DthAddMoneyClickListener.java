/*
 * Click handler for a DTHActivity dialog that closes the stored AlertDialog and then starts the
 * AddMoney screen from that activity.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoney;

/** Dismisses the dialog and opens {@link AddMoney}. */
public final class DthAddMoneyClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthAddMoneyClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing before starting the new screen means the dialog is already gone when the user
        // comes back to DTHActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoney.class);
        activity.startActivity(intent);
    }
}
