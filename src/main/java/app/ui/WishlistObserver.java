/*
 * Keeps the wishlist's empty state in step with its adapter. Every data change callback, whether a
 * full change or a ranged insert, move, removal or update, asks the activity's product list to
 * recheck whether it is empty. It must be registered on the list's adapter to receive these calls.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

public final class WishlistObserver extends RecyclerView.AdapterDataObserver {
    public final WishlistActivity activity;

    public WishlistObserver(WishlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged() {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeChanged(int fromPosition, int toPosition, Object element) {
        // onItemRangeChanged(int, int) already runs the empty check, so here it runs twice; that is harmless because the
        // check has no other side effects.
        onItemRangeChanged(fromPosition, toPosition);
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeInserted(int fromPosition, int toPosition) {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        activity.productList.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int fromPosition, int toPosition) {
        // The position arguments are never read, so every callback triggers the same full recheck
        // whatever range changed.
        activity.productList.updateEmptyState();
    }
}
