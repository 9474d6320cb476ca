package app.ui;

import com.fennotro.ecommerce.OrdersActivity;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.sr_plus.R;

import paging.PaginatedLoadingHolder;

/**
 * The loading row under the orders list: when it comes into view, the next page is asked for while
 * fewer orders are shown than the count the server gave.
 */
public final class PaginationController extends PaginatedLoadingHolder {
    public final OrdersActivity activity;

    public PaginationController(OrdersActivity activity, EmptyRecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Stops asking once the shown orders reach the server's count. A count of 0 never asks.
        if (activity.items.size() < activity.totalCount) {
            activity.loadOrders();
        }
    }
}
