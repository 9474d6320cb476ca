// Stand-in for the list library's item list (no registry serves it): the items a DataAdapter shows.
package adapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The items of a DataAdapter, in order. Adding appends (a later page goes after the rows already
 * held); changes are reported to the adapter showing the list unless suppressNotifications is set.
 */
public class ItemList<T> {

    public final ArrayList<T> items = new ArrayList<>();
    /** One entry per item, kept at the same index as the item. */
    public final ArrayList<Object> itemMetadata = new ArrayList<>();
    public boolean suppressNotifications;

    DataAdapter adapter;

    public void addAll(Collection<? extends T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        for (int i = 0; i < newItems.size(); i++) {
            itemMetadata.add(null);
        }
        if (!suppressNotifications && adapter != null && !newItems.isEmpty()) {
            adapter.notifyItemRangeInserted(start, newItems.size());
        }
    }

    public void addItems(Collection<? extends T> newItems) {
        addAll(newItems);
    }

    public void setItems(Collection<? extends T> newItems) {
        addAll(newItems);
    }

    public T get(int index) {
        return items.get(index);
    }

    public void set(int index, T item) {
        items.set(index, item);
        if (!suppressNotifications && adapter != null) {
            adapter.notifyItemChanged(index);
        }
    }

    public void notifyRemoved(int position, int count) {
        if (adapter != null) {
            adapter.notifyItemRangeRemoved(position, count);
        }
    }

    public int size() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    public int count() {
        return items.size();
    }

    public int itemCount() {
        return items.size();
    }

    public int getSize() {
        return items.size();
    }

    public int getItemCount() {
        return items.size();
    }
}
