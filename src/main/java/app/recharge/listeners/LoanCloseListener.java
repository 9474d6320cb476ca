/*
 * Click handler that dismisses the given AppCompat dialog and then finishes the loan screen it was
 * built for.
 */
package app.recharge.listeners;

import android.view.View;

import com.fennotro.recharge.more_services.Loan;

public final class LoanCloseListener implements View.OnClickListener {

    public final Loan screen;
    public final androidx.appcompat.app.AlertDialog dialog;

    public LoanCloseListener(Loan screen, androidx.appcompat.app.AlertDialog dlg) {
        this.screen = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screen.finish();
    }
}
