/*
 * A RecyclerView that trades visibility with a separate empty view, depending on whether its
 * adapter has items. setAdapter moves one shared observer from the old adapter to the new one, and
 * change, insert and remove events all call updateEmptyState. setEmptyView and setAdapter can be
 * called in either order, because each one re-runs the check.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {

    public View emptyView;

    /**
     * Only these three callbacks are overridden; range changes and moves keep the item count the
     * same, so they cannot change the empty state.
     */
    public final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public final void onChanged() { updateEmptyState(); }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) { updateEmptyState(); }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) { updateEmptyState(); }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the empty view instead of the list while the adapter has no items
    public final void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            boolean isEmpty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
            setVisibility(isEmpty ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching from the previous adapter stops its later data changes from toggling this view
        // after it has been replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
