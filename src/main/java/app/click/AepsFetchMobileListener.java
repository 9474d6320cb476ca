/*
 * Sends the current user's encrypted mobile number to the aepsFetchMobileUrl endpoint through
 * ApiRequest. MoneyTransferAEPSNew is passed as both the context and the handler.
 */
package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPSNew;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;

public final class AepsFetchMobileListener implements View.OnClickListener {
    public final MoneyTransferAEPSNew aepsActivity;

    public AepsFetchMobileListener(MoneyTransferAEPSNew aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        // requestType is set before the request is sent, so the activity handed to ApiRequest
        // already holds the stateSettlementStatus value when the request starts.
        aepsActivity.requestType = aepsActivity.stateSettlementStatus;
        HashMap<String, String> params = new HashMap<>();
        // This needs AppHelper.currentUser to be set. A null user throws here, before anything is
        // sent.
        params.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));
        (new ApiRequest(aepsActivity, aepsActivity, ApiUrls.aepsFetchMobileUrl, params, aepsActivity, true)).send();
    }
}
