package com.fennotro.money_transfer.dmt;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Any change to the history adapter reloads the report view.
 */
public final class HistoryAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final DMTTransactionHistory1 history;

    public HistoryAdapterObserver(DMTTransactionHistory1 dmtTransactionHistory) {
        this.history = dmtTransactionHistory;
    }

    @Override
    public final void a() {
        history.reportView.reload();
    }

    @Override
    public final void b() {
        history.reportView.reload();
    }

    @Override
    public final void onItemRangeChanged(int i, int i2, Object obj) {
        // This calls b(), which reloads too, so the view reloads twice here.
        b();
        history.reportView.reload();
    }

    @Override
    public final void d(int i, int i2) {
        history.reportView.reload();
    }

    @Override
    public final void e(int i, int i2) {
        history.reportView.reload();
    }

    @Override
    public final void f(int i, int i2) {
        history.reportView.reload();
    }
}
