/*
 * Opens DisputeSummary from the money transfer screen with a DMT flag, and leaves MoneyTransfer
 * running under it.
 */
package click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.other_services.DisputeSummary;

/**
 * Opens the dispute summary of DMT transactions from the money transfer activity.
 */
public final class MemberSearchListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public MemberSearchListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(moneyTransferActivity, DisputeSummary.class);
        // The only extra sent is the boolean "isDMT" set to true, so the receiving screen must
        // read it under exactly that key.
        intent.putExtra("isDMT", true);
        moneyTransferActivity.startActivity(intent);
    }
}
