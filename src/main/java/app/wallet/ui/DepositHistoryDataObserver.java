package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

/**
 * Adaptör verisi her değiştiğinde {@link DepositHistory} ekranındaki listeyi bilgilendirir.
 */
public final class DepositHistoryDataObserver extends RecyclerView.AdapterDataObserver {

    /**
     * Every callback forwards to the list view's updateEmptyState so it can refresh after any change
     * to the adapter.
     */
    public final DepositHistory history;

    public DepositHistoryDataObserver(DepositHistory history) {
        this.history = history;
    }

    @Override
    public final void onChanged() {
        history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        // Calls the two-argument form and then notifies again, so this callback triggers
        // updateEmptyState twice.
        onItemRangeChanged(positionStart, itemCount);
        history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int itemRangeStart, int itemRangeEnd) {
        history.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeMoved(int itemRangeStart, int itemRangeEnd, int itemCount) {
        history.recyclerView.updateEmptyState();
    }
}
