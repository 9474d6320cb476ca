/*
 * Receives menu item clicks from the floating search bar of a SearchActivity.
 */
package app.ui;

import android.view.MenuItem;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchMenuListener implements FloatingSearchView.OnMenuItemClickListener {
    public final SearchActivity activity;

    public SearchMenuListener(SearchActivity activity) {
        this.activity = activity;
    }

    /**
     * Selections have no effect because the body is empty.
     */
    @Override
    public void onActionMenuItemSelected(MenuItem item) {
    }
}
