/*
 * Click handler for a DTHActivity dialog that closes the stored AlertDialog and then starts
 * SelectUPIApp from that activity.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.wallet.SelectUPIApp;

/** Dismisses the dialog and opens {@link SelectUPIApp}. */
public final class DthUpiAppClickListener implements View.OnClickListener {

    public final DTHActivity activity;
    public final AlertDialog dialog;

    public DthUpiAppClickListener(DTHActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first means the dialog is already closed when the user returns to
        // DTHActivity.
        dialog.dismiss();
        Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
