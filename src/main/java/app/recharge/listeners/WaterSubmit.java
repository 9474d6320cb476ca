/*
 * Closes the water bill confirm dialog, collects the form into a string map and posts it to
 * RECHARGE_URL through a new ApiResponseHandler started with execute().
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.more_services.WaterConfirm;

import java.util.HashMap;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import app.core.ParamsBuilder;

public final class WaterSubmit implements View.OnClickListener {

    public final WaterConfirm confirm;
    public final AlertDialog dialog;

    public WaterSubmit(WaterConfirm screen, AlertDialog dlg) {
        this.confirm = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> data = new HashMap<>();
        // The consumer number is what goes under "number" here, sent with the fixed value 14 for
        // service_type.
        ParamsBuilder.putPair(confirm.consumerNumber, data, "number", Integer.valueOf(14), "service_type");
        ParamsBuilder.putPair(confirm.operatorId, data, "operator_id", Integer.valueOf(25), "circle_id");
        FormUtils.putViewText(confirm.amountText, data, "amount");
        // The promocode text is trimmed and then encrypted inline before the request is sent.
        data.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdText.getText().toString().trim()));
        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, data, confirm).execute();
    }
}
