/*
 * Click handler that dismisses the given AppCompat dialog and then finishes the Google Play
 * screen, closing the dialog before its activity goes away.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.GooglePlayStore;

public final class GooglePlayStoreCloseListener implements View.OnClickListener {

    public final GooglePlayStore screen;
    public final androidx.appcompat.app.AlertDialog dialog;

    public GooglePlayStoreCloseListener(GooglePlayStore screen, androidx.appcompat.app.AlertDialog dlg) {
        this.screen = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.finish();
    }
}
