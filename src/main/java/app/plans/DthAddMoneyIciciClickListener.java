/*
 * Click handler for a DTHActivity dialog that closes the stored AlertDialog and then starts
 * AddMoneyICICI from that activity.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.AddMoneyICICI;

/** Dismisses the dialog and opens {@link AddMoneyICICI}. */
public final class DthAddMoneyIciciClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthAddMoneyIciciClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog goes first, so it is not still showing when the user returns to DTHActivity
        // from AddMoneyICICI.
        dialog.dismiss();
        Intent intent = new Intent(activity, AddMoneyICICI.class);
        activity.startActivity(intent);
    }
}
