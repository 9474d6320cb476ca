/*
 * Submit handler for the metro confirmation dialog. It closes the dialog, collects number,
 * operator, amount and promo code, and posts them to the recharge URL with MetroConfirm as context
 * and callback.
 */
package app.recharge.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.fennotro.recharge.more_services.MetroConfirm;

import java.util.HashMap;

import app.core.AppHelper;
import core.ApiUrls;
import app.click.FormUtils;
import app.tracker.ApiResponseHandler;
import app.core.ParamsBuilder;

public final class MetroConfirmSubmitListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final MetroConfirm metroConfirm;

    public MetroConfirmSubmitListener(MetroConfirm metroConfirm, AlertDialog dialog) {
        this.metroConfirm = metroConfirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        String url = ApiUrls.RECHARGE_URL;
        HashMap<String, String> data = new HashMap<>();
        // Passes code 22 where the loan flow passes 12. The operator call below uses the same 25
        // as the loan flow.
        ParamsBuilder.putParams(metroConfirm.number, data, "number", 22, "service_type");
        ParamsBuilder.putParams(metroConfirm.operatorId, data, "operator_id", 25, "circle_id");
        // The amount is read via putViewText from a plain view, not putInputText from an input
        // field as in the loan flow.
        FormUtils.putViewText(metroConfirm.amountView, data, "amount");
        data.put("promocode_id", AppHelper.toParam(metroConfirm.promocodeIdView.getText().toString().trim()));

        new ApiResponseHandler(metroConfirm, metroConfirm, url, data, metroConfirm).execute();
    }
}
