/*
 * Opens FundRequest from the MoneyTransferAEPS3 screen when the view is clicked.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.wallet.FundRequest;

public final class OpenDmtFundRequest implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;

    public OpenDmtFundRequest(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, FundRequest.class);
        // Always set to true here; OpenFundRequestDismiss opens the same screen without this
        // extra.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
