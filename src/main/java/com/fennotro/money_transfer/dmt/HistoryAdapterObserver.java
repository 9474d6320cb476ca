/*
 * Watches the history adapter and, after every kind of change, asks the history screen's report
 * view to refresh its empty state, so the empty placeholder follows the list's contents.
 */
package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

public final class HistoryAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final DMTTransactionHistory1 history;

    public HistoryAdapterObserver(DMTTransactionHistory1 dmtTransactionHistory) {
        this.history = dmtTransactionHistory;
    }

    @Override
    public final void onChanged() {
        // onChanged covers whole-list refreshes where no range is known.
        history.reportView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int i, int i2) {
        history.reportView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int i, int i2, Object obj) {
        // This calls the two-argument form, which reloads too, so the view reloads twice here.
        onItemRangeChanged(i, i2);
        history.reportView.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int i, int i2) {
        history.reportView.updateEmptyState();
    }

    @Override
    public final void onItemRangeMoved(int i, int i2, int i3) {
        history.reportView.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int i, int i2) {
        history.reportView.updateEmptyState();
    }
}
