package app.click;

import android.view.View;

import com.fennotro.money_transfer.MoneyTransferAEPS;

import java.util.HashMap;

import app.core.ApiRequest;
import core.ApiUrls;
import app.core.AppHelper;

/**
 * Requests the settlement status using the current user's encrypted mobile number.
 */
public final class AepsFetchMobileListener implements View.OnClickListener {
    public final MoneyTransferAEPS aepsActivity;

    public AepsFetchMobileListener(MoneyTransferAEPS aepsActivity) {
        this.aepsActivity = aepsActivity;
    }

    @Override
    public final void onClick(View v) {
        // The state is set before sending so the response is handled as a settlement status reply.
        aepsActivity.requestState = aepsActivity.stateSettlementStatus;
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppHelper.encryptString(AppHelper.currentUser.getMobile()));
        (new ApiRequest(aepsActivity, aepsActivity, ApiUrls.aepsFetchMobileUrl, params, aepsActivity, true)).send();
    }
}
