package app.paymentmenu;

import android.app.AlertDialog;
import android.view.View;

import app.tracker.ApiResponseHandler;
import com.fennotro.services.ServiceConfirm;
import core.ApiUrls;

/** UPI option of the service payment menu: sends the service request to the recharge endpoint to be paid by UPI. */
public final class UpiOptionClickListener implements View.OnClickListener {
    public final ServiceConfirm confirm;
    public final AlertDialog dialog;

    public UpiOptionClickListener(ServiceConfirm confirm, AlertDialog dialog) {
        this.confirm = confirm;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu closes before the request is sent. The parameters are built at tap time, so
        // they reflect the screen's current input.
        dialog.dismiss();
        new ApiResponseHandler(confirm, confirm, ApiUrls.RECHARGE_URL, confirm.buildRequestParams(), confirm).execute();
    }
}
