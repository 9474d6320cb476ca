// Stand-in for the list library's paging footer (no registry serves it): a loading row that asks for the next page.
package paging;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import adapter.DataAdapter;

/**
 * The loading row shown under a DataAdapter's items until the last page has arrived. When the row
 * comes into view, onLoadMore asks for the next page once; a page-loaded call lets it ask again,
 * an all-loaded call removes the row for good.
 */
public abstract class PaginatedLoadingHolder {

    public final RecyclerView recyclerView;
    public final int layoutRes;
    private boolean loading;
    private boolean allLoaded;
    private DataAdapter adapter;

    public PaginatedLoadingHolder(RecyclerView recyclerView, int layoutRes) {
        this.recyclerView = recyclerView;
        this.layoutRes = layoutRes;
    }

    /** Asks for the next page. */
    public abstract void onLoadMore();

    public void attach(DataAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isShown() {
        return !allLoaded;
    }

    /** Called when the loading row is bound, i.e. the end of the list came into view. */
    public void onRowShown() {
        if (loading || allLoaded) {
            return;
        }
        loading = true;
        // Asked after the current bind, not during the list's layout.
        new Handler(Looper.getMainLooper()).post(this::onLoadMore);
    }

    private void pageLoaded() {
        loading = false;
    }

    private void lastPageLoaded() {
        loading = false;
        if (!allLoaded) {
            allLoaded = true;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // A page arrived: the next one may be asked for.
    public void setLoaded() {
        pageLoaded();
    }

    public void markPageLoaded() {
        pageLoaded();
    }

    public void onPageLoaded() {
        pageLoaded();
    }

    public void resetLoading() {
        pageLoaded();
    }

    public void resetPaging() {
        pageLoaded();
    }

    public void showLoading() {
        pageLoaded();
    }

    // The last page arrived: the loading row goes away.
    public void setAllLoaded() {
        lastPageLoaded();
    }

    public void markAllLoaded() {
        lastPageLoaded();
    }

    public void onAllLoaded() {
        lastPageLoaded();
    }

    public void disableLoadMore() {
        lastPageLoaded();
    }

    public void setLastPage() {
        lastPageLoaded();
    }

    public void markEnd() {
        lastPageLoaded();
    }

    public void showEnd() {
        lastPageLoaded();
    }

    public void hideLoading() {
        lastPageLoaded();
    }
}
