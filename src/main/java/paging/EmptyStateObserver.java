/*
 * Keeps the coupon list's empty view in step with its adapter: each full change, insertion or
 * removal calls couponList.updateEmptyState on the UTI services screen.
 */
package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Refreshes the coupon list's empty view whenever the adapter's data changes.
 */
public final class EmptyStateObserver extends RecyclerView.AdapterDataObserver {
    public final UTIServices services;

    public EmptyStateObserver(UTIServices services) {
        this.services = services;
    }

    /**
     * Range changes and moves are not overridden, so RecyclerView's default no-op versions leave
     * the empty view as it is.
     */
    @Override
    public final void onChanged() {
        services.couponList.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        services.couponList.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        services.couponList.updateEmptyState();
    }
}
