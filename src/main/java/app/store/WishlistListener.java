/*
 * Callback reporting a wishlist change's outcome with the product id and the add or remove type.
 */
package app.store;

public interface WishlistListener {
   void onWishlistChanged(Boolean success, String productId, Integer type);
}
