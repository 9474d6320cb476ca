/*
 * Supplies more transaction history on demand: when the loading holder asks for more, it fetches
 * the next page only while fewer rows are loaded than the server's total count.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

import com.sr_plus.R;

import paging.PaginatedLoadingHolder;

public final class EndlessScrollListener extends PaginatedLoadingHolder {
    public final DMTTransactionHistory1 history;

    public EndlessScrollListener(DMTTransactionHistory1 dmtTransactionHistory, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.history = dmtTransactionHistory;
    }

    @Override
    public final void onLoadMore() {
        // With 20 of 45 loaded, a fetch runs; at 45 of 45, nothing happens.
        if (history.items.getItemCount() < history.totalCount) {
            history.fetchTransactions();
        }
    }
}
