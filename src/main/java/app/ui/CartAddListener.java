package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import app.click.InputHelper;
import app.store.CartRequest;
import core.ApiUrls;

/**
 * The plus button of a cart row: asks for one more of that variant; the cart reloads when the
 * server agrees. An unreadable count is taken as 0.
 */
public final class CartAddListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView countText, productIdText, productDetailsIdText;

    public CartAddListener(CartActivity activity, TextView countText, TextView productIdText, TextView productDetailsIdText) {
        this.activity = activity;
        this.countText = countText;
        this.productIdText = productIdText;
        this.productDetailsIdText = productDetailsIdText;
    }

    @Override
    public void onClick(View v) {
        int quantity;
        try {
            quantity = Integer.parseInt(countText.getText().toString().trim());
        } catch (Exception e) {
            quantity = 0;
        }
        // The count sent is the shown count plus one: "3" asks for 4, and an unreadable count asks
        // for 1.
        quantity++;
        // The total wanted is sent, not an increment. The shown count is left alone until the cart
        // reloads.
        new CartRequest(activity, activity, ApiUrls.UPDATE_CART_URL, InputHelper.getTrimmedText(productIdText),
                InputHelper.getTrimmedText(productDetailsIdText), String.valueOf(quantity), activity, CartRequest.ADD_CODE).execute();
    }
}
