/*
 * Click handler that dismisses the given AppCompat dialog and then finishes the broadband screen,
 * so the dialog is closed before its activity ends.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Broadband;

public final class BroadbandCloseListener implements View.OnClickListener {

    public final Broadband screen;
    public final androidx.appcompat.app.AlertDialog dialog;

    public BroadbandCloseListener(Broadband screen, androidx.appcompat.app.AlertDialog dlg) {
        this.screen = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.finish();
    }
}
