/*
 * Launches NetlinkMobileVerification from the MoneyTransferAEPS3 screen on click, using an Intent
 * with no extras.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;

public final class OpenNetlinkMobileVerification implements View.OnClickListener {
    /**
     * Provides the Context for the Intent and makes the startActivity call.
     */
    public final MoneyTransferAEPS3 activity;

    public OpenNetlinkMobileVerification(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, NetlinkMobileVerification.class);
        activity.startActivity(intent);
    }
}
