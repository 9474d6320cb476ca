/*
 * Callback through which a cart update reports its outcome and the item it changed.
 */
package app.store;

public interface CartListener {
   void onCartUpdated(Boolean success, String productId, String productDetailsId, String quantity);
}
