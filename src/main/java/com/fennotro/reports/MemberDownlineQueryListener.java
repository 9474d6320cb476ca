package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

/**
 * Handles query changes in the downline search box.
 */
public final class MemberDownlineQueryListener implements FloatingSearchView.l_2 {
    public final MemberDownline downline;

    public MemberDownlineQueryListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public final void a(String query) {
        // An empty query goes to searchView.d() and starts no member search.
        if (query.equals("")) {
            downline.searchView.d();
        } else {
            MemberDownline.searchMembers(downline, query);
        }
    }
}
