package paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;
import com.sr_plus.R;

/**
 * Loading row for the UTI coupon history; it asks the screen for the next page only while more
 * records remain.
 */
public final class LoadMoreHelper extends PaginatedLoadingHolder {
    public final UTIServices services;

    public LoadMoreHelper(UTIServices services, RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_loading);
        this.services = services;
    }

    @Override
    public final void onLoadMore() {
        // Paging stops once the loaded rows reach totalCount. While totalCount is still 0, this
        // row never asks for a page.
        if (services.items.size() < services.totalCount) {
            services.loadHistory();
        }
    }
}
