package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.OrdersActivity;

/**
 * Keeps the orders list's empty view in step with the list, and brings the first rows into view
 * when a new list is put in.
 */
public final class ScrollOnInsertObserver extends RecyclerView.AdapterDataObserver {
    public final OrdersActivity activity;

    public ScrollOnInsertObserver(OrdersActivity activity) {
        this.activity = activity;
    }

    /**
     * Whole-list changes such as notifyDataSetChanged report no range and land here, so the empty
     * view is refreshed too.
     */
    @Override
    public void onChanged() {
        activity.ordersRecyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        activity.ordersRecyclerView.updateEmptyState();
        // Only an insert at the top scrolls, so rows added lower down leave the user's place
        // alone.
        if (positionStart == 0) {
            activity.ordersRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        activity.ordersRecyclerView.updateEmptyState();
    }
}
