/*
 * Closes the FASTag confirm dialog, builds a string map from the form fields and posts it to
 * RECHARGE_URL through a new ApiResponseHandler started with execute().
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.more_services.FastagConfirm;

import java.util.HashMap;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import app.core.ParamsBuilder;

public final class FastagSubmit implements View.OnClickListener {

    public final FastagConfirm confirm;
    public final AlertDialog dialog;

    public FastagSubmit(FastagConfirm screen, AlertDialog dlg) {
        this.confirm = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> data = new HashMap<>();
        // The vehicle registration number is what goes under "number" here, paired with the fixed
        // value 19 for service_type.
        ParamsBuilder.putPair(confirm.vehicleRegistrationNumber, data, "number", Integer.valueOf(19), "service_type");
        ParamsBuilder.putPair(confirm.operatorId, data, "operator_id", Integer.valueOf(25), "circle_id");
        FormUtils.putInputText(confirm.amountInput, data, "amount");
        // The promocode text is trimmed before it is encrypted, so surrounding spaces never reach
        // the request.
        data.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdText.getText().toString().trim()));
        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, data, confirm).execute();
    }
}
