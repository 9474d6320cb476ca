/*
 * Sends an insurance payment request when the confirm dialog's button is pressed. It closes the
 * dialog and fills a string map from InsuranceConfirm's policy, operator, amount, birth date,
 * mobile number and promocode. It then gives the map with ApiUrls.RECHARGE_URL to a new
 * ApiResponseHandler, which gets the confirm screen as its first, second and last arguments.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;

import core.ApiUrls;
import app.core.AppHelper;
import app.core.ParamsBuilder;
import app.tracker.ApiResponseHandler;
import com.fennotro.recharge.InsuranceConfirm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class InsuranceSubmitListener implements View.OnClickListener { public final AlertDialog dialog; public final InsuranceConfirm confirm;

    public InsuranceSubmitListener(InsuranceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        // "number" comes from policyId, and ParamsBuilder.putParam also gets 8 and "service_type".
        ParamsBuilder.putParam(confirm.policyId, params, "number", 8, "service_type");
        ParamsBuilder.putParam(confirm.operatorId, params, "operator_id", 25, "circle_id");
        // The amount is the trimmed text of amountField, passed straight through
        // AppHelper.encryptString and not through FormUtils.putTextParam.
        params.put("amount", AppHelper.encryptString(confirm.amountField.getText().toString().trim()));

        String date;
        try {
            SimpleDateFormat apiFormat = new SimpleDateFormat("dd/MM/yyyy");
            // confirm.birthDate is read as dd/MM/yyyy and written as yyyy-MM-dd for optional1, so
            // "05/03/1990" is sent as "1990-03-05".
            Date d = apiFormat.parse(confirm.birthDate);
            date = new SimpleDateFormat("yyyy-MM-dd").format(d);
        } catch (ParseException e) {
            e.printStackTrace();
            date = "";
        }
        params.put("optional1", AppHelper.encryptString(date));
        // The mobile number goes in optional2.
        params.put("optional2", AppHelper.encryptString(confirm.mobileNumber));
        params.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdView.getText().toString().trim()));

        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
    }
}
