package app.plans;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;
import com.sr_plus.R;

import paging.PaginatedLoadingHolder;

/**
 * Loading row of the wrong-recharge list: asks for the next page when the end of the list comes
 * into view, until every request the server counted has been loaded.
 */
public final class Paginator extends PaginatedLoadingHolder {
    public final DTHWrongRechargeList list;

    public Paginator(DTHWrongRechargeList list, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.list = list;
    }

    @Override
    public final void onLoadMore() {
        // Asks only while fewer items are loaded than the server's total. Once they match,
        // reaching the loading row does nothing.
        if (list.loadedCount < list.totalCount) {
            list.fetchItems();
        }
    }
}
