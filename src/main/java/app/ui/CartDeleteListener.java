package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import app.click.InputHelper;
import app.store.CartRequest;
import core.ApiUrls;

/**
 * The delete button of a cart row: sets that variant's quantity to 0, which takes it out of the
 * cart.
 */
public final class CartDeleteListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView productDetailsIdText;

    public CartDeleteListener(CartActivity activity, TextView productDetailsIdText) {
        this.activity = activity;
        this.productDetailsIdText = productDetailsIdText;
    }

    @Override
    public void onClick(View v) {
        // The product id is empty, so only the variant id names the row. A quantity of "0" removes
        // it.
        new CartRequest(activity, activity, ApiUrls.UPDATE_CART_URL, "", InputHelper.getTrimmedText(productDetailsIdText),
                "0", activity, CartRequest.REMOVE_CODE).execute();
    }
}
