/*
 * Sends the money transfer screen on to AddMoneyOptions with a plain intent and no extras, leaving
 * MoneyTransfer under it.
 */
package click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.wallet.AddMoneyOptions;

/**
 * Opens the add money options from the money transfer activity.
 */
public final class AddMoneyListener implements View.OnClickListener {
    /**
     * Serves both as the intent's context and as the activity that starts the next screen.
     */
    public final MoneyTransfer moneyTransferActivity;

    public AddMoneyListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(moneyTransferActivity, AddMoneyOptions.class);
        moneyTransferActivity.startActivity(intent);
    }
}
