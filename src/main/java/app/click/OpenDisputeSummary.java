/*
 * Opens DisputeSummary from the MoneyTransferAEPS3 screen whenever the bound view is clicked.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.other_services.DisputeSummary;

public final class OpenDisputeSummary implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;

    public OpenDisputeSummary(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, DisputeSummary.class);
        // Every launch from this listener passes the boolean extra isDMT set to true.
        intent.putExtra("isDMT", true);
        activity.startActivity(intent);
    }
}
