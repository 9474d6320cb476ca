package click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;

/**
 * Opens the sender mobile verification that starts a DMT transfer, from the money transfer activity.
 */
public final class MoneyTransferListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public MoneyTransferListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        // Started without extras. The money transfer screen stays underneath for Back.
        Intent intent = new Intent(moneyTransferActivity, DMTMobileVerification.class);
        moneyTransferActivity.startActivity(intent);
    }
}
