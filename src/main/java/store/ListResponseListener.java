package store;

import app.core.ResponseListener;

/**
 * A screen that takes a list reply (the cart) in populateCart: the body, and true when the request failed.
 */
public interface ListResponseListener extends ResponseListener {
    void populateCart(String response, boolean isError);

    /**
     * Implementers get onResponse through this default. Overriding it would bypass populateCart.
     */
    @Override
    default void onResponse(String response, boolean isError) {
        populateCart(response, isError);
    }
}
