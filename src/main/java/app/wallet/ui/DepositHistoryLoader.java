/*
 * Supplies the deposit history list's paging footer, inflated from item_loading, and asks the
 * history screen for its next page when more rows are needed.
 */
package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;
import com.sr_plus.R;

import paging.PaginatedLoadingHolder;

public final class DepositHistoryLoader extends PaginatedLoadingHolder {

    /** Sayfalama kontrolü için geçmiş ekranına referans. */
    public final DepositHistory history;

    public DepositHistoryLoader(DepositHistory depositHistory, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.history = depositHistory;
    }

    @Override
    public final void onLoadMore() {
        // Requests nothing once the loaded rows reach totalCount, for example 20 of 20.
        if (history.items.getItemCount() < history.totalCount) {
            history.loadDepositPage();
        }
    }
}
