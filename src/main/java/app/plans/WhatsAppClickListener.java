/*
 * Watches the wrong-recharge list's adapter. After a full change, an insert or a removal, it asks
 * the list's recycler view to re-check whether to show the list or its empty view.
 */
package app.plans;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.recharge.DTHWrongRechargeList;

/**
 * Any change to the wrong-recharge adapter shows the list or its empty view again.
 */
public final class WhatsAppClickListener extends RecyclerView.AdapterDataObserver {
    public final DTHWrongRechargeList list;

    public WhatsAppClickListener(DTHWrongRechargeList list) {
        this.list = list;
    }

    @Override
    public final void onChanged() {
        list.recyclerView.updateEmptyState();
    }

    /**
     * Range inserts and removals do not trigger onChanged, so each is overridden to keep the empty
     * view in step with page loads and removals.
     */
    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        list.recyclerView.updateEmptyState();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        list.recyclerView.updateEmptyState();
    }
}
