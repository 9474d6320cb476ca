/*
 * Click handler for a MobileActivity dialog that closes the stored AlertDialog and then starts
 * SelectUPIApp, using the activity as the Intent context.
 */
package app.plans;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.MobileActivity;
import com.fennotro.wallet.SelectUPIApp;

/** Dismisses the dialog and opens {@link SelectUPIApp}. */
public final class MobileUpiAppClickListener implements View.OnClickListener {

    public final MobileActivity activity;
    public final AlertDialog dialog;

    public MobileUpiAppClickListener(MobileActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is dismissed first, so it is already closed when the user returns from
        // SelectUPIApp.
        dialog.dismiss();
        Intent intent = new Intent(activity, SelectUPIApp.class);
        activity.startActivity(intent);
    }
}
