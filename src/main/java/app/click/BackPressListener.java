/*
 * Makes a tapped view act like the back action by calling onBackPressed on the
 * MoneyTransferAEPSNew activity it holds.
 */
package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

public final class BackPressListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public BackPressListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        aepsActivity.onBackPressed();
    }
}
