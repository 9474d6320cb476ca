/*
 * Sends one cart quantity update to the server and hands the outcome back to a CartListener.
 * execute packs the encrypted details id and quantity into form parameters and passes them to
 * ApiRequest, with this object as the response listener. onResponse then shows a toast chosen by
 * the action code and calls the listener with a success flag and the same ids and quantity the
 * request was built with. The action field decides only the toast text, not what is sent.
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

public final class CartRequest implements ResponseListener {
   public Context context;
   public Activity activity;
   public String url;
   public String productId;
   public String productDetailsId;
   public String quantity;
   public CartListener listener;
   public Integer action;

   /**
    * onResponse compares these with compareTo to pick the toast; any other action value still
    * reaches the listener but shows no toast.
    */
   public static final Integer ADD_CODE = 4576;
   public static final Integer REMOVE_CODE = 3127;

   public CartRequest(Context context, Activity activity, String url, String productId, String productDetailsId, String quantity, CartListener listener, Integer action) {
      this.context = context;
      this.activity = activity;
      this.url = url;
      this.productId = productId;
      this.productDetailsId = productDetailsId;
      this.quantity = quantity;
      this.listener = listener;
      this.action = action;
   }

   public final void execute() {
      HashMap<String, String> params = new HashMap<>();
      // Only the details id and quantity go to the server; productId is never sent and is only
      // echoed back to the listener.
      params.put("product_details_id", AppHelper.encryptString(this.productDetailsId));
      params.put("quantity", AppHelper.encryptString(this.quantity));
      (new ApiRequest(this.context, this.activity, this.url, params, this, Boolean.valueOf(true))).execute();
   }

   @Override
   public final void onResponse(String response, boolean hasError) {
      // A reply flagged with an error gets neither a toast nor a callback, so the listener may
      // never hear back for this request.
      if (!hasError) {
         CartListener target;
         Boolean success;
         if (response.equals(ResponseStatus.SUCCESS.toString())) {
            if (this.action.compareTo(ADD_CODE) == 0) {
               Context toastContext = this.context;
               Resources resources = this.context.getResources();
               AppHelper.showToast(toastContext, resources.getString(R.string.added_to_cart_successfully));
            } else if (this.action.compareTo(REMOVE_CODE) == 0) {
               Context toastContext = this.context;
               Resources resources = this.context.getResources();
               AppHelper.showToast(toastContext, resources.getString(R.string.removed_from_cart_successfully));
            }

            target = this.listener;
            success = true;
         } else {
            // Replies that are neither the success nor the failure status text end here with no
            // toast and no callback.
            if (!response.equals(ResponseStatus.FAILURE.toString())) {
               return;
            }

            Context toastContext;
            Resources resources;
            if (this.action.compareTo(ADD_CODE) == 0) {
               toastContext = this.context;
               resources = this.context.getResources();
               AppHelper.showToast(toastContext, resources.getString(R.string.failed_to_add_to_cart));
            } else if (this.action.compareTo(REMOVE_CODE) == 0) {
               toastContext = this.context;
               resources = this.context.getResources();
               AppHelper.showToast(toastContext, resources.getString(R.string.failed_to_remove_from_cart));
            }

            target = this.listener;
            success = false;
         }

         // Both outcomes meet here; the listener gets the values this request was created with,
         // not anything read from the reply.
         target.onCartUpdated(success, this.productId, this.productDetailsId, this.quantity);
      }
   }
}
