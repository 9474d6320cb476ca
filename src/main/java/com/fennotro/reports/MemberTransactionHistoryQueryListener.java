/*
 * Filters the transaction history adapter as the search text changes. The HistoryFilter is created
 * lazily on the first change and stored in the adapter's filter field, so every later change
 * reuses it. Neither callback consumes the event.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public final class MemberTransactionHistoryQueryListener implements SearchView.OnQueryTextListener {
    public final MemberTransactionHistory.HistoryAdapter history;

    public MemberTransactionHistoryQueryListener(MemberTransactionHistory.HistoryAdapter history) {
        this.history = history;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        if (history.filter == null) {
            history.filter = history.new HistoryFilter();
        }
        history.filter.filter(newText);

        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
