/*
 * Exit handler that closes the dialog and then finishes the Metro screen, so one tap leaves both.
 */
package app.recharge.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.recharge.more_services.Metro;

public final class MetroExitListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final Metro metro;

    public MetroExitListener(Metro metro, AlertDialog dialog) {
        this.metro = metro;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first keeps the dialog's window from outliving the finished activity.
        dialog.dismiss();
        metro.finish();
    }
}
