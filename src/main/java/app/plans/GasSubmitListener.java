/*
 * Sends a gas bill payment request when the confirm dialog's button is pressed. It closes the
 * dialog and fills a string map from GasBillConfirm's customer id, operator, amount and promocode.
 * It then gives the map with ApiUrls.RECHARGE_URL to a new ApiResponseHandler, which gets the
 * confirm screen as its first, second and last arguments.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.core.ParamsBuilder;
import app.tracker.ApiResponseHandler;
import com.fennotro.recharge.GasBillConfirm;

import java.util.HashMap;

public final class GasSubmitListener implements View.OnClickListener { public final AlertDialog dialog; public final GasBillConfirm confirm;

    public GasSubmitListener(GasBillConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // Here "number" comes from customerId, and ParamsBuilder.putParam also gets 7 and
        // "service_type"; the DTH listener puts a literal instead.
        ParamsBuilder.putParam(confirm.customerId, params, "number", 7, "service_type");
        ParamsBuilder.putParam(confirm.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putTextParam(confirm.amountInput, params, "amount");
        // The promocode id is the trimmed text of promocodeIdText, passed through
        // AppHelper.encryptString.
        params.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdText.getText().toString().trim()));

        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
    }
}
