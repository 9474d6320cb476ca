package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.WishlistActivity;

/**
 * Data observer for the wishlist adapter; every change notification re-checks whether the list is
 * empty, so the empty view stays in step.
 */
public final class WishlistObserver extends RecyclerView.g {
    public final WishlistActivity activity;

    public WishlistObserver(WishlistActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a() {
        activity.productList.checkIfEmpty();
    }

    @Override
    public final void b() {
        activity.productList.checkIfEmpty();
    }

    @Override
    public final void c(int fromPosition, int toPosition, Object element) {
        // b() already runs the empty check, so here it runs twice; that is harmless because the
        // check has no other side effects.
        b();
        activity.productList.checkIfEmpty();
    }

    @Override
    public final void d(int fromPosition, int toPosition) {
        activity.productList.checkIfEmpty();
    }

    @Override
    public final void e(int fromPosition, int toPosition) {
        activity.productList.checkIfEmpty();
    }

    @Override
    public final void f(int fromPosition, int toPosition) {
        activity.productList.checkIfEmpty();
    }
}
