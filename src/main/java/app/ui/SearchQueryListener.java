/*
 * Handles each text change in the floating search bar by clearing the suggestions or starting a
 * product search for the new text.
 */
package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchQueryListener implements FloatingSearchView.OnQueryChangeListener {
    public final SearchActivity activity;

    public SearchQueryListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSearchTextChanged(String query) {
        // An empty query clears the suggestions instead of running a product search.
        if (query.equals("")) {
            activity.searchView.clearSuggestions();
        } else {
            // Runs on every change, so each typed character starts its own search.
            SearchActivity.searchProducts(activity, query);
        }
    }
}
