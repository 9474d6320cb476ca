package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

/**
 * The fetch option of the internal transfer menu: closes the menu, then requests the settlement
 * status for the current user's mobile number.
 */
public final class ProfileUpdateErrorListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;
    public final androidx.appcompat.app.AlertDialog dialog;

    public ProfileUpdateErrorListener(MoneyTransferAEPSNew aeps, androidx.appcompat.app.AlertDialog dialogBox) {
        activity = aeps;
        dialog = dialogBox;
    }

    @Override
    public final void onClick(final View view) {
        // The menu closes first, then the fetch runs with the same tapped view.
        dialog.dismiss();
        new AepsFetchMobileListener(activity).onClick(view);
    }
}
