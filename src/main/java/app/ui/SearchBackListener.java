/*
 * Routes the search bar's home button to the activity's back handling, so tapping it acts like
 * pressing the system back key.
 */
package app.ui;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fennotro.ecommerce.SearchActivity;

public final class SearchBackListener implements FloatingSearchView.OnHomeActionClickListener {
    public final SearchActivity activity;

    public SearchBackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onHomeClicked() {
        activity.onBackPressed();
    }
}
