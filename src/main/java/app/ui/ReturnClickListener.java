/*
 * Confirms and submits a product return for one order line. A tap builds a yes/no dialog; yes
 * sends the encrypted order, product-detail and quantity fields to ApiUrls.RETURN_ORDER with this
 * object as listener, and onResponse either closes the details screen with a true result or shows
 * a failure toast.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;
import core.ApiUrls;

/**
 * The return button of a delivered, returnable product of an order: asks to confirm (name,
 * variant, quantity and amount shown), then asks the server to take back that variant's quantity.
 */
public final class ReturnClickListener implements View.OnClickListener, ResponseListener {
    public final OrdersDetailsActivity activity;
    public final String orderId, productDetailsId, productImage, productName, totalAmount;
    public final TextView variantText, quantityText;

    public ReturnClickListener(OrdersDetailsActivity activity, String orderId, String productDetailsId, String productImage, String productName, TextView variantText, TextView quantityText, String totalAmount) {
        this.activity = activity;
        this.orderId = orderId;
        this.productDetailsId = productDetailsId;
        this.productImage = productImage;
        this.productName = productName;
        this.variantText = variantText;
        this.quantityText = quantityText;
        this.totalAmount = totalAmount;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.return_product)
                .setMessage(productName + " (" + variantText.getText() + ") x " + quantityText.getText() + "\n"
                        + activity.getString(R.string.rupee) + totalAmount)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("order_id", AppHelper.encryptString(orderId));
                    params.put("product_details_id", AppHelper.encryptString(productDetailsId));
                    // Trimmed so a quantity view showing " 2 " reaches the server as "2".
                    params.put("quantity", AppHelper.encryptString(quantityText.getText().toString().trim()));
                    new ApiRequest(activity, activity, ApiUrls.RETURN_ORDER, params, this, true).execute();
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Only an exact match with ResponseStatus.SUCCESS's string counts as success; any other
        // body gets the failure toast, and an error reply gets neither.
        if (!isError) {
            if (response.equals(ResponseStatus.SUCCESS.toString())) {
                AppHelper.showToast(activity, activity.getString(R.string.return_requested));
                activity.finishWithResult(Boolean.TRUE);
            } else {
                AppHelper.showToast(activity, activity.getString(R.string.failed_to_request_return));
            }
        }
    }
}
