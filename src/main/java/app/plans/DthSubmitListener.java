/*
 * Sends a DTH recharge request when the confirm dialog's button is pressed. It closes the dialog
 * and builds a string map from DTHCustomerInfo's number, operator, amount and promocode fields
 * plus a fixed service type. It then passes the map with ApiUrls.RECHARGE_URL to a new
 * ApiResponseHandler, which gets the DTHCustomerInfo as its first, second and last arguments.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ParamsBuilder;
import app.tracker.ApiResponseHandler;
import com.fennotro.recharge.DTHCustomerInfo;

import java.util.HashMap;

public final class DthSubmitListener implements View.OnClickListener { public final AlertDialog dialog; public final DTHCustomerInfo info;

    public DthSubmitListener(DTHCustomerInfo info, AlertDialog dialog) {
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        params.put("number", AppHelper.encryptString(info.customerNumberView.getText().toString().trim()));
        // The service type is the constant 4, sent as the string "4" through
        // AppHelper.encryptString like the other values.
        params.put("service_type", AppHelper.encryptString(String.valueOf(4)));
        // operator_id comes from info.operatorId by way of ParamsBuilder.putParam, which also gets
        // 25 and "circle_id".
        ParamsBuilder.putParam(info.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putTextParam(info.amountEditText, params, "amount");
        params.put("promocode_id", AppHelper.encryptString(info.promocodeIdView.getText().toString().trim()));

        new ApiResponseHandler(info, info, ApiUrls.RECHARGE_URL, params, info).execute();
    }
}
