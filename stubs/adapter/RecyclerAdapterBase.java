// Stand-in for the list library's row binder (no registry serves it): one kind of row inside a DataAdapter.
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the rows of one item type. A DataAdapter asks each of its binders in turn
 * whether it shows an item (isViewType) and lets the first that does create and bind the row.
 */
public abstract class RecyclerAdapterBase {

    public abstract boolean isViewType(Object item);

    public abstract ViewHolderBase createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(ViewHolderBase holder, Object item);

    public View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }
}
