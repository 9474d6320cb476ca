/*
 * Builds the request parameters for an electricity bill payment from the fields of ElectricityBill
 * once the user confirms. It then starts ApiResponseHandler against the bill-payment URL, with the
 * bill screen passed in three roles.
 */
package app.plans;

import android.app.AlertDialog;
import android.view.View;

import app.click.FormUtils;
import core.ApiUrls;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import com.fennotro.recharge.ElectricityBill;
import app.core.ParamsBuilder;

import java.util.HashMap;

/** Sends the electricity bill payment request once the user confirms. */
public final class ElectricityPayConfirmListener implements View.OnClickListener {

    public final ElectricityBill bill;
    public final AlertDialog dialog;

    public ElectricityPayConfirmListener(ElectricityBill bill, AlertDialog dialog) {
        this.bill = bill;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The confirm dialog closes before the request is built, so it is no longer showing while
        // the call runs.
        dialog.dismiss();

        HashMap<String, String> params = new HashMap<>();
        // The consumer number and the operator id are added through ParamsBuilder.validateAndPut
        // under the keys "number" and "operator_id", each with its own extra arguments.
        ParamsBuilder.validateAndPut(bill.consumerNumber, params, "number", 6, "service_type");
        ParamsBuilder.validateAndPut(bill.operatorId, params, "operator_id", 25, "circle_id");
        // The amount field is added through FormUtils.putRequired under "amount".
        FormUtils.putRequired(bill.amountInput, params, "amount");
        // These three values go into the map only after AppHelper.encryptString has processed
        // them; the promo-code text is trimmed first.
        params.put("mobile_number", AppHelper.encryptString(bill.customerMobileNumber));
        params.put("optional1", AppHelper.encryptString(bill.billingUnit));
        params.put("promocode_id", AppHelper.encryptString(bill.promocodeIdView.getText().toString().trim()));

        // The request starts only when execute is called; the response goes back through the bill
        // object passed to the handler.
        new ApiResponseHandler(bill, bill, ApiUrls.ELECTRICITY_BILL_PAYMENT, params, bill).execute();
    }
}
