package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

/**
 * Handles a submitted search query for SearchActivity.
 */
public final class SearchQueryListener implements FloatingSearchView.l_2 {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(String query) {
        // An empty query calls d() on the search view instead of running a product search.
        if (query.equals("")) {
            activity.searchView.d();
        } else {
            SearchActivity.searchProducts(activity, query);
        }
    }
}
