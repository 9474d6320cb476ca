package app.wallet.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.wallet.DepositHistory;

/**
 * Adaptör verisi her değiştiğinde {@link DepositHistory} ekranındaki listeyi bilgilendirir.
 */
public final class DepositHistoryDataObserver extends RecyclerView.g {

    /**
     * Every callback forwards to the list view's onDataChanged so it can refresh after any change
     * to the adapter.
     */
    public final DepositHistory history;

    public DepositHistoryDataObserver(DepositHistory history) {
        this.history = history;
    }

    @Override
    public final void a() {
        history.recyclerView.onDataChanged();
    }

    @Override
    public final void b() {
        history.recyclerView.onDataChanged();
    }

    @Override
    public final void c(int positionStart, int itemCount, Object payload) {
        // Calls b() and then notifies again, so this callback triggers onDataChanged twice.
        b();
        history.recyclerView.onDataChanged();
    }

    @Override
    public final void d(int positionStart, int itemCount) {
        history.recyclerView.onDataChanged();
    }

    @Override
    public final void e(int itemRangeStart, int itemRangeEnd) {
        history.recyclerView.onDataChanged();
    }

    @Override
    public final void f(int itemRangeStart, int itemRangeEnd) {
        history.recyclerView.onDataChanged();
    }
}
