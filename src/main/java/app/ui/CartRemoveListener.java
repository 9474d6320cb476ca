/*
 * Reads the quantity shown in a cart row, lowers it by one, and sends the new quantity with the
 * row's product and variant ids to the update-cart endpoint. The request is tagged REMOVE_CODE for
 * the cart screen's response handling.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.fennotro.ecommerce.CartActivity;

import app.click.InputHelper;
import app.store.CartRequest;
import core.ApiUrls;

/**
 * The minus button of a cart row: asks for one less, never below 1 (the delete button takes a
 * row out of the cart).
 */
public final class CartRemoveListener implements View.OnClickListener {
    public final CartActivity activity;
    public final TextView countText, productIdText, productDetailsIdText;

    public CartRemoveListener(CartActivity activity, TextView countText, TextView productIdText, TextView productDetailsIdText) {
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
        // At 1, or with unreadable text read as 0, nothing is sent. For example, 3 sends 2, while
        // a row at 1 stays for the delete button.
        if (quantity > 1) {
            quantity--;
            new CartRequest(activity, activity, ApiUrls.UPDATE_CART_URL, InputHelper.getTrimmedText(productIdText),
                    InputHelper.getTrimmedText(productDetailsIdText), String.valueOf(quantity), activity, CartRequest.REMOVE_CODE).execute();
        }
    }
}
