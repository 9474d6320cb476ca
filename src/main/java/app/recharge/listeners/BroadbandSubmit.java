/*
 * Closes the broadband confirm dialog, gathers the form fields into a string map and sends the map
 * to RECHARGE_URL. It does so through a new ApiResponseHandler built with the confirm screen and
 * started with execute().
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.more_services.BroadbandConfirm;

import java.util.HashMap;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import app.core.ParamsBuilder;

public final class BroadbandSubmit implements View.OnClickListener {

    public final BroadbandConfirm confirm;
    public final AlertDialog dialog;

    public BroadbandSubmit(BroadbandConfirm screen, AlertDialog dlg) {
        this.confirm = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> data = new HashMap<>();
        // The number field is passed with the fixed value 10 and key service_type. The operator
        // line passes 25 with circle_id, the same as every submit listener here.
        ParamsBuilder.putPair(confirm.number, data, "number", Integer.valueOf(10), "service_type");
        ParamsBuilder.putPair(confirm.operatorId, data, "operator_id", Integer.valueOf(25), "circle_id");
        FormUtils.putInputText(confirm.amountInput, data, "amount");
        FormUtils.putViewText(confirm.promocodeIdView, data, "promocode_id");
        // Only broadband adds the encrypted mobile number as optional1, and it writes the
        // promocode through putViewText rather than encrypting it inline.
        data.put("optional1", AppHelper.encryptString(confirm.mobileNumber));
        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, data, confirm).execute();
    }
}
