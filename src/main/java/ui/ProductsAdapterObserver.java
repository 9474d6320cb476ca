package ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.ecommerce.ProductsActivity;

/**
 * Keeps the products screen's list shown (and its shimmer hidden) while it has products, and the
 * shimmer shown when it has none.
 */
public final class ProductsAdapterObserver extends RecyclerView.AdapterDataObserver {
    public final ProductsActivity activity;

    public ProductsAdapterObserver(ProductsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        // Uses the adapter's total count, not the changed range, so any change leaves the list and
        // the shimmer in the right state.
        boolean empty = activity.productAdapter.getItemCount() == 0;
        activity.productsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.shimmerView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Range changes and moves keep the count the same, so they need no update.
     */
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
