/*
 * Builds the landline bill's parameters from the confirm screen's fields and posts them to the
 * recharge URL. The confirm screen serves as context, activity and reply handler, so the outcome
 * is handled there.
 */
package plans;

import android.app.AlertDialog;
import android.view.View;

import app.click.FormUtils;
import app.core.AppHelper;
import app.tracker.ApiResponseHandler;
import com.fennotro.recharge.LandlineBillConfirm;
import core.ApiUrls;
import app.core.ParamsBuilder;

import java.util.HashMap;

/** UPI option of the landline payment menu: sends the bill (service type 5) to the recharge endpoint to be paid by UPI. */
public final class UpiClickListener implements View.OnClickListener {
    public final LandlineBillConfirm confirm;
    public final AlertDialog dialog;

    public UpiClickListener(LandlineBillConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        HashMap<String, String> params = new HashMap<>();
        ParamsBuilder.putParam(confirm.landlineNumber, params, "number", 5, "service_type");
        ParamsBuilder.putParam(confirm.operatorId, params, "operator_id", 25, "circle_id");
        FormUtils.putTextParam(confirm.amountView, params, "amount");
        // The STD code, account number and promo code id are each passed through
        // AppHelper.encryptString before they go into the map. The promo code text is trimmed
        // first.
        params.put("optional1", AppHelper.encryptString(confirm.stdCode));
        params.put("optional2", AppHelper.encryptString(confirm.accountNumber));
        params.put("promocode_id", AppHelper.encryptString(confirm.promocodeIdView.getText().toString().trim()));
        // The confirm screen is passed as the last argument, so it receives the recharge reply.
        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, params, confirm).execute();
    }
}
