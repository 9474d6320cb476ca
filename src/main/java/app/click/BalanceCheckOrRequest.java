/*
 * Handles a click on the AEPS3 screen by asking for location when none is set, and otherwise
 * sending a request to the AEPS3 endpoint with an empty parameter map.
 */
package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS3;

import java.util.HashMap;

import core.ApiUrls;
import app.core.ApiResponseHandler;

public final class BalanceCheckOrRequest implements View.OnClickListener {
    public final MoneyTransferAEPS3 activity;

    public BalanceCheckOrRequest(MoneyTransferAEPS3 aeps) {
        activity = aeps;
    }

    @Override
    public final void onClick(final View view) {
        // No location fix yet: ask for it before sending the request
        if ((activity.longitude.compareTo(0.0) == 0) && (activity.latitude.compareTo(0.0) == 0)) {
            activity.showLocationDialog();
        } else {
            new ApiResponseHandler(activity, activity, ApiUrls.AEPS3_URL, new HashMap<>(), activity, true, 7).execute();
        }
    }
}
