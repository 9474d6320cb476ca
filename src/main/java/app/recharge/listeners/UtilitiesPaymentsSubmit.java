/*
 * Closes the utility payment confirm dialog, builds a string map from the form fields and sends it
 * to RECHARGE_URL. It uses a new ApiResponseHandler constructed with the confirm screen and
 * started with execute().
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;

import java.util.HashMap;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import app.core.ParamsBuilder;

public final class UtilitiesPaymentsSubmit implements View.OnClickListener {

    public final UtilitiesPaymentsConfirm confirm;
    public final AlertDialog dialog;

    public UtilitiesPaymentsSubmit(UtilitiesPaymentsConfirm screen, AlertDialog dlg) {
        this.confirm = screen;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> data = new HashMap<>();
        // The number field is sent with the fixed value 20 and key service_type; the operator line
        // passes 25 with circle_id.
        ParamsBuilder.putPair(confirm.number, data, "number", Integer.valueOf(20), "service_type");
        ParamsBuilder.putPair(confirm.operatorId, data, "operator_id", Integer.valueOf(25), "circle_id");
        FormUtils.putViewText(confirm.amountView, data, "amount");
        // The promocode is trimmed first, so surrounding spaces are not part of the encrypted
        // value.
        data.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdView.getText().toString().trim()));
        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, data, confirm).execute();
    }
}
