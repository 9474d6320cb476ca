/*
 * Handles picks and submits in the floating search bar. A picked suggestion becomes the active
 * filter and product loading starts over, while a submitted query runs the same search as typing.
 */
package app.ui;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.SearchFilter;

import adapter.ItemList;
import app.store.ProductCountRequest;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public final class SearchSuggestionListener implements FloatingSearchView.OnSearchListener {
    public final SearchActivity activity;

    public SearchSuggestionListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuggestionClicked(SearchSuggestion item) {
        // The suggestion must be a SearchFilter, or this cast throws ClassCastException.
        activity.filter = (SearchFilter) item;
        // Counts and list are reset and the shimmer is shown before the count request, so the new
        // results load from zero.
        activity.loadedCount = 0;
        activity.totalCount = 0;
        activity.products = new ItemList<>();
        activity.productList.setVisibility(View.GONE);
        activity.shimmerView.setVisibility(View.VISIBLE);
        new ProductCountRequest(activity, activity, activity.filter.getType(), activity.filter.getId(), activity, Boolean.FALSE).execute();
        activity.searchView.clearSearchFocus();
    }

    @Override
    public final void onSearchAction(String query) {
        SearchActivity.searchProducts(activity, query);
    }
}
