package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import java.util.HashMap;

import core.ApiUrls;
import app.core.ApiResponseHandler;

/**
 * The activate banner: asks for the provider onboarding details (their reply opens the onboarding
 * through setCustomerDetails), once a location fix is there.
 */
public final class ActivateClickListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew activity;

    public ActivateClickListener(MoneyTransferAEPSNew aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        // No location fix yet: ask for it before sending the request
        if ((activity.longitude.compareTo(0.0) == 0) && (activity.latitude.compareTo(0.0) == 0)) {
            // Only both coordinates at exactly 0.0 count as no fix; a fix with just one zero
            // coordinate still sends the request.
            activity.showLocationDisabledDialog();
        } else {
            // Sent with an empty parameter map; the activity gets the reply.
            new ApiResponseHandler(activity, activity, ApiUrls.AEPS3_URL, new HashMap<>(), activity, true, 7).execute();
        }
    }
}
