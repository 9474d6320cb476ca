/*
 * Runs the downline screen's static member search on each non-empty edit of the search text, so
 * the search runs while typing without waiting for a submit.
 */
package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public final class MemberDownlineQueryListener implements FloatingSearchView.OnQueryChangeListener {
    public final MemberDownline downline;

    public MemberDownlineQueryListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public final void onSearchTextChanged(String query) {
        // An empty query clears the suggestions and starts no member search.
        if (query.equals("")) {
            downline.searchView.clearSuggestions();
        } else {
            MemberDownline.searchMembers(downline, query);
        }
    }
}
