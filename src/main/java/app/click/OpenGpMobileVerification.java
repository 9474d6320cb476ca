/*
 * Starts GPMobileVerification from the MoneyTransferAEPSNew screen when clicked, with no extras.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.dmt.go_processing.GPMobileVerification;

public final class OpenGpMobileVerification implements View.OnClickListener {
    /**
     * Context used to build the Intent and to start the activity.
     */
    public final MoneyTransferAEPSNew activity;

    public OpenGpMobileVerification(MoneyTransferAEPSNew aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, GPMobileVerification.class);
        activity.startActivity(intent);
    }
}
