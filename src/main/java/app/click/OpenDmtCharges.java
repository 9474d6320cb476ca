/*
 * Starts the DMTCharges activity from the MoneyTransferAEPS3 screen on click, with no extras in
 * the Intent.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.DMTCharges;

public final class OpenDmtCharges implements View.OnClickListener {
    /**
     * Serves as both the Context for the Intent and the caller of startActivity.
     */
    public final MoneyTransferAEPS3 activity;

    public OpenDmtCharges(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, DMTCharges.class);
        activity.startActivity(intent);
    }
}
