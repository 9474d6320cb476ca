/*
 * Launches EkoMobileVerification from the MoneyTransferAEPS3 screen on click, passing nothing
 * beyond the target class.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.dmt.eko.EkoMobileVerification;

public final class OpenEkoMobileVerificationAeps implements View.OnClickListener {
    /**
     * Source Context for the Intent and the activity that starts the new screen.
     */
    public final MoneyTransferAEPS3 activity;

    public OpenEkoMobileVerificationAeps(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        final Intent intent = new Intent(activity, EkoMobileVerification.class);
        activity.startActivity(intent);
    }
}
