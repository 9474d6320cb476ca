/*
 * Handles the server reply carrying an order count for the orders screen. onResponse reads the
 * "count" field from the JSON body, writes it into the chip label that matches the screen's
 * current status filter, stores it as the screen's total and then asks the screen to load its
 * orders. The countView given to the constructor has to be an OrdersActivity, since it is cast to
 * one.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.fennotro.ecommerce.OrdersActivity;
import com.sr_plus.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.ResponseListener;

public final class OrderCountRequest implements ResponseListener {
   public Context context;
   public Activity activity;
   public OrderListView countView;
   public Integer type;

   public OrderCountRequest(Context context, Activity activity, OrderListView countView, Integer type) {
      this.context = context;
      this.activity = activity;
      this.countView = countView;
      this.type = type;
   }

   @Override
   public final void onResponse(String response, boolean hasError) {
      if (!hasError) {
         StringBuilder builder;
         // count stays 0 when the body is not valid JSON, lacks "count" or holds a non-integer
         // there, so the screen still loads with a total of zero.
         Integer count = 0;
         try {
            JSONObject json = new JSONObject(response);
            response = json.getString("count");

            try {
               count = Integer.parseInt(response);
            } catch (Exception e) {
               count = 0;
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         OrdersActivity orders = (OrdersActivity) this.countView;
         TextView chip;
         // For example, filter DELIVERED with count 5 labels the delivered chip with its text
         // followed by (5); a filter matching none of the three codes updates no chip but still
         // sets the total.
         if (orders.statusFilter.compareTo(OrderStatusCodes.PENDING) == 0) {
            chip = orders.pendingChip;
            builder = new StringBuilder();
            chip.setText(builder.append(orders.getResources().getString(R.string.pending)).append("(").append(count).append(")").toString());
         } else if (orders.statusFilter.compareTo(OrderStatusCodes.DELIVERED) == 0) {
            chip = orders.deliveredChip;
            builder = new StringBuilder();
            chip.setText(builder.append(orders.getResources().getString(R.string.delivered)).append("(").append(count).append(")").toString());
         } else if (orders.statusFilter.compareTo(OrderStatusCodes.CANCELLED) == 0) {
            chip = orders.cancelledChip;
            builder = new StringBuilder();
            chip.setText(builder.append(orders.getResources().getString(R.string.cancelled)).append("(").append(count).append(")").toString());
         }

         orders.totalCount = count;
         // loadOrders runs after totalCount is set, so it works with the new count.
         orders.loadOrders();
      }
   }
}
