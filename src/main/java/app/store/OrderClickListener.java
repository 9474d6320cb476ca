/*
 * Binds each OrderItem to an order_view row showing number, date, localised status and total.
 * Tapping the row opens the order's details for a result, which the host activity receives under
 * request code 9876.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennotro.ecommerce.OrdersDetailsActivity;
import com.sr_plus.R;

import adapter.RecyclerAdapterBase;
import adapter.ViewHolderBase;

/**
 * Rows of the orders list: number, date, status and total of each order; a tap opens the order's
 * details (request code 9876, whose RESULT_OK means the order was cancelled).
 */
public final class OrderClickListener extends RecyclerAdapterBase {
    public final Context context;
    public final Activity activity;

    public OrderClickListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public boolean isViewType(Object item) {
        return item instanceof OrderItem;
    }

    @Override
    public ViewHolderBase createViewHolder(ViewGroup parent) {
        return new ViewHolderBase<OrderItem>(inflate(parent, R.layout.order_view));
    }

    @Override
    public void bindViewHolder(ViewHolderBase holder, Object item) {
        // The click listener is replaced on every bind, so a recycled row always opens the order
        // it now shows, not one it showed before.
        final OrderItem order = (OrderItem) item;
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvOrderID)).setText(order.orderNumber);
        ((TextView) row.findViewById(R.id.tvOrderDate)).setText(order.orderDate);
        ((TextView) row.findViewById(R.id.tvStatus)).setText(OrderStatus.getStatusText(context, order.orderStatus));
        ((TextView) row.findViewById(R.id.tvOrderAmount)).setText(order.totalAmount);
        row.setOnClickListener(v -> {
            Intent intent = new Intent(activity, OrdersDetailsActivity.class);
            intent.putExtra("OrderID", order.orderId);
            // The screen is started on the activity, not the context, so the result returns to it.
            // The activity must match code 9876 in onActivityResult to learn of a cancellation.
            activity.startActivityForResult(intent, 9876);
        });
    }
}
