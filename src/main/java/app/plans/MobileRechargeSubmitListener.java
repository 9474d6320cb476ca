/*
 * Sends a mobile recharge request when the confirm dialog's button is pressed. It closes the
 * dialog and fills a string map from MobileRechargeConfirm's number, service type, operator,
 * circle, amount and promocode. It then gives the map with ApiUrls.RECHARGE_URL to a new
 * ApiResponseHandler, which gets the confirm screen as its first, second and last arguments.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import com.fennotro.recharge.MobileRechargeConfirm;

import java.util.HashMap;

public final class MobileRechargeSubmitListener implements View.OnClickListener { public final MobileRechargeConfirm confirm; public final AlertDialog dialog;

    public MobileRechargeSubmitListener(MobileRechargeConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // Unlike the DTH, gas and insurance listeners, every id here comes from a plain String
        // field on the confirm screen and goes through AppHelper.encryptString directly.
        params.put("number", AppHelper.encryptString(confirm.mobileNumber));
        params.put("service_type", AppHelper.encryptString(confirm.serviceTypeId));
        params.put("operator_id", AppHelper.encryptString(confirm.operatorId));
        params.put("circle_id", AppHelper.encryptString(confirm.circleId));
        // Only the amount is read from a view, by way of FormUtils.putTextParam.
        FormUtils.putTextParam(confirm.amountInput, params, "amount");
        params.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdView.getText().toString().trim()));

        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
    }
}
