/*
 * Click handler that dismisses the given AppCompat dialog and then finishes the gift voucher
 * screen, in that order, so the dialog is closed before the activity ends.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.GiftVouchers;

public final class GiftVouchersCloseListener implements View.OnClickListener {

    public final GiftVouchers screen;
    public final androidx.appcompat.app.AlertDialog dialog;

    public GiftVouchersCloseListener(GiftVouchers screen, androidx.appcompat.app.AlertDialog dlg) {
        this.screen = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.finish();
    }
}
