// Stand-in for the list library's adapter (no registry serves it): rows of several types from one ItemList, with a paging footer.
package adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import paging.PaginatedLoadingHolder;

/**
 * Shows the items of an ItemList; each item is drawn by the first binder (RecyclerAdapterBase)
 * that accepts it. While a PaginatedLoadingHolder is set and more pages remain, a loading row
 * follows the items. In a grid, spanSizeLookup gives that row the full width.
 */
public class DataAdapter extends RecyclerView.Adapter<ViewHolderBase> {

    private static final int LOADING_ROW = Integer.MAX_VALUE;

    private final ArrayList<RecyclerAdapterBase> binders = new ArrayList<>();
    private ItemList<?> itemList = new ItemList<>();
    private PaginatedLoadingHolder loadingHolder;
    private int spanCount = 1;

    /** Span sizes for a GridLayoutManager: one column per item, all columns for the loading row. */
    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            return isLoadingRow(position) ? spanCount : 1;
        }
    };

    private void addBinderInternal(RecyclerAdapterBase binder) {
        binders.add(binder);
        notifyDataSetChanged();
    }

    private void setListInternal(ItemList<?> list) {
        itemList = list;
        list.adapter = this;
        notifyDataSetChanged();
    }

    private void setHolderInternal(PaginatedLoadingHolder holder) {
        loadingHolder = holder;
        holder.attach(this);
        notifyDataSetChanged();
    }

    public void addDelegate(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void addBinder(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void addItemType(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void registerBinder(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void setRecyclerAdapter(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void setFactory(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void setItemClickListener(RecyclerAdapterBase binder) {
        addBinderInternal(binder);
    }

    public void setItemList(ItemList<?> list) {
        setListInternal(list);
    }

    public void setItems(ItemList<?> list) {
        setListInternal(list);
    }

    public void addList(ItemList<?> list) {
        setListInternal(list);
    }

    public void addDataList(ItemList<?> list) {
        setListInternal(list);
    }

    public void addSection(ItemList<?> list) {
        setListInternal(list);
    }

    public void setLoadingHolder(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setLoadMoreListener(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setLoadingHelper(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setLoadMoreHelper(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setPaginationController(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setEndlessScrollListener(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setPaginator(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void addLoadingFooter(PaginatedLoadingHolder holder) {
        setHolderInternal(holder);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setGridSpan(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanLookup(int spanCount) {
        this.spanCount = spanCount;
    }

    private boolean isLoadingRow(int position) {
        return loadingHolder != null && loadingHolder.isShown() && position == itemList.size();
    }

    @Override
    public int getItemCount() {
        return itemList.size() + (loadingHolder != null && loadingHolder.isShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadingRow(position)) {
            return LOADING_ROW;
        }
        Object item = itemList.get(position);
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).isViewType(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No binder for item at " + position + ": " + item);
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_ROW) {
            return new ViewHolderBase<Void>(LayoutInflater.from(parent.getContext())
                    .inflate(loadingHolder.layoutRes, parent, false));
        }
        return binders.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        if (isLoadingRow(position)) {
            loadingHolder.onRowShown();
            return;
        }
        binders.get(getItemViewType(position)).bindViewHolder(holder, itemList.get(position));
    }
}
