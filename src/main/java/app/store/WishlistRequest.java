/*
 * Sends one wishlist add or remove for a product and reports the outcome to a WishlistListener.
 * execute encrypts the product id and the type code into form parameters and posts them through
 * ApiRequest, with this object as the response listener. onResponse turns the reply into a toast
 * and a listener call carrying the original product id and type. Beyond plain success and failure,
 * two more reply codes get their own failure messages.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.sr_plus.R;

import java.util.HashMap;

import app.core.ApiRequest;
import app.core.AppHelper;
import app.core.ResponseListener;
import app.core.ResponseStatus;

public final class WishlistRequest implements ResponseListener {
   public Context context;
   public Activity activity;
   public String url;
   public String productId;
   public WishlistListener listener;
   public Integer type;

   /**
    * Sent to the server as the text "1" or "2" and passed back to the listener unchanged;
    * ProductListAdapter compares the returned value with TYPE_ADD by identity.
    */
   public final static Integer TYPE_ADD = 1;
   public final static Integer TYPE_REMOVE = 2;


   public WishlistRequest(Context context, Activity activity, String url, String productId, WishlistListener listener, Integer type) {
      this.context = context;
      this.activity = activity;
      this.url = url;
      this.productId = productId;
      this.listener = listener;
      this.type = type;
   }

   public final void execute() {
      HashMap<String, String> params = new HashMap<>();
      params.put("product_id", AppHelper.encryptString(this.productId));
      // The type goes out as its decimal text, encrypted like the id.
      params.put("type", AppHelper.encryptString(this.type.toString()));
      (new ApiRequest(this.context, this.activity, this.url, params, this, true)).execute();
   }

   @Override
   public final void onResponse(String response, boolean hasError) {
      // A reply flagged with an error gets neither a toast nor a callback.
      if (!hasError) {
         WishlistListener target;
         Boolean success;
         if (response.equals(ResponseStatus.SUCCESS.toString())) {
            Context toastContext;
            Resources resources;
            // A type other than the two codes still reports success but shows no toast.
            if (this.type.compareTo(TYPE_ADD) == 0) {
               toastContext = this.context;
               resources = this.context.getResources();
               AppHelper.showToast(toastContext, resources.getString(R.string.added_to_wishlist_successfully));
            } else if (this.type.compareTo(TYPE_REMOVE) == 0) {
               toastContext = this.context;
               resources = this.context.getResources();
               AppHelper.showToast(toastContext, resources.getString(R.string.removed_from_wishlist_successfully));
            }

            target = this.listener;
            success = true;
         } else {
            Context toastContext;
            Resources resources;
            if (response.equals(ResponseStatus.FAILURE.toString())) {
               if (this.type.compareTo(TYPE_ADD) == 0) {
                  toastContext = this.context;
                  resources = this.context.getResources();
                  AppHelper.showToast(toastContext, resources.getString(R.string.failed_to_add_to_wishlist));
               } else if (this.type.compareTo(TYPE_REMOVE) == 0) {
                  toastContext = this.context;
                  resources = this.context.getResources();
                  AppHelper.showToast(toastContext, resources.getString(R.string.failed_to_remove_from_wishlist));
               }
            } else {
               // These two reply codes still count as failures but show their own messages; any
               // other reply returns with no toast and no callback.
               if (response.equals("3")) {
                  toastContext = this.context;
                  resources = this.context.getResources();
                  AppHelper.showToast(toastContext, resources.getString(R.string.already_in_wishlist));
               } else {
                  if (!response.equals("4")) {
                     return;
                  }

                  toastContext = this.context;
                  resources = this.context.getResources();
                  AppHelper.showToast(toastContext, resources.getString(R.string.invalid_type));
               }
            }

            // Every failure kind reaches the listener with success false; the product row's
            // callback ignores it, so its icons stay as they were.
            target = this.listener;
            success = false;
         }

         target.onWishlistChanged(success, this.productId, this.type);
      }
   }
}
