/*
 * Click handler that dismisses the given AppCompat dialog and then finishes the FASTag screen it
 * belongs to.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Fastag;

public final class FastagCloseListener implements View.OnClickListener {

    public final Fastag screen;
    public final androidx.appcompat.app.AlertDialog dialog;

    public FastagCloseListener(Fastag screen, androidx.appcompat.app.AlertDialog dlg) {
        this.screen = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.finish();
    }
}
