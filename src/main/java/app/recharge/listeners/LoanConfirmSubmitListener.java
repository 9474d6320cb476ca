/*
 * Submit handler for the loan confirmation dialog. It closes the dialog, then gathers the loan
 * number, operator, amount, customer mobile and promo code into a string map and posts it to the
 * recharge URL. The LoanConfirm screen is handed to ApiResponseHandler for every role its
 * constructor asks for.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.more_services.LoanConfirm;

import java.util.HashMap;

import app.core.AppHelper;
import core.ApiUrls;
import app.click.FormUtils;
import app.tracker.ApiResponseHandler;
import app.core.ParamsBuilder;

public final class LoanConfirmSubmitListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final LoanConfirm loanConfirm;

    public LoanConfirmSubmitListener(LoanConfirm loanConfirm, AlertDialog dialog) {
        this.loanConfirm = loanConfirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the request is built, so the dialog closes even if reading a field
        // throws.
        dialog.dismiss();

        String url = ApiUrls.RECHARGE_URL;
        HashMap<String, String> data = new HashMap<>();
        // The loan flow passes code 12 with the service_type key, where the metro flow passes 22.
        ParamsBuilder.putParams(loanConfirm.loanNumber, data, "number", 12, "service_type");
        ParamsBuilder.putParams(loanConfirm.operatorId, data, "operator_id", 25, "circle_id");
        FormUtils.putInputText(loanConfirm.amountField, data, "amount");
        // The customer mobile goes under optional1, a key the metro flow does not send.
        data.put("optional1", AppHelper.toParam(loanConfirm.customerMobileNumber));
        // Read straight from the view and trimmed before toParam, unlike amount, which goes
        // through FormUtils.
        data.put("promocode_id", AppHelper.toParam(loanConfirm.promocodeIdView.getText().toString().trim()));

        // The same LoanConfirm instance fills all three screen arguments, so it must implement
        // each type the constructor expects.
        new ApiResponseHandler(loanConfirm, loanConfirm, url, data, loanConfirm).execute();
    }
}
