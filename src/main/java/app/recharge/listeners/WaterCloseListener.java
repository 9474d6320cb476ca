/*
 * Click handler that dismisses the given AppCompat dialog and then finishes the water bill screen.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Water;

public final class WaterCloseListener implements View.OnClickListener {

    public final Water screen;
    public final androidx.appcompat.app.AlertDialog dialog;

    public WaterCloseListener(Water screen, androidx.appcompat.app.AlertDialog dlg) {
        this.screen = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.finish();
    }
}
