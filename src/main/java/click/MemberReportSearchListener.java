/*
 * Opens DMTMyEarning from MoneyTransfer with no extras; MoneyTransfer is not finished, so back
 * returns to it.
 */
package click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;

/**
 * Opens the DMT earnings report from the money transfer activity.
 */
public final class MemberReportSearchListener implements View.OnClickListener {
    public final MoneyTransfer moneyTransferActivity;

    public MemberReportSearchListener(MoneyTransfer moneyTransferActivity) {
        this.moneyTransferActivity = moneyTransferActivity;
    }

    /**
     * Nothing is read from the tapped view, so any view of the money transfer screen can carry
     * this listener.
     */
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(moneyTransferActivity, DMTMyEarning.class);
        moneyTransferActivity.startActivity(intent);
    }
}
