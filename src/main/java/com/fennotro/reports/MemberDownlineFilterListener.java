/*
 * Drives the downline screen's floating search bar. Clicking a suggestion stores it as the
 * screen's member filter, swaps the list for the shimmer and starts an ApiResponseHandler request
 * for that member's id. It then unfocuses the bar and shows the suggestion's text in it. A
 * submitted query goes to the screen's static member search.
 */
package com.fennotro.reports;

import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;

import app.tracker.ApiResponseHandler;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public final class MemberDownlineFilterListener implements FloatingSearchView.OnSearchListener {
    public final MemberDownline downline;

    public MemberDownlineFilterListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public final void onSuggestionClicked(SearchSuggestion searchable) {
        // The cast requires every suggestion shown in this bar to be a MemberFilter.
        downline.memberFilter = (MemberDownline.MemberFilter) searchable;
        // They swap the list for the shimmer while the load runs.
        downline.listView.setVisibility(View.GONE);
        downline.shimmerLayout.setVisibility(View.VISIBLE);
        new ApiResponseHandler(downline, downline, downline.memberFilter.getId(), downline, 4).execute();
        downline.searchView.clearSearchFocus();
        downline.searchView.setSearchText(searchable.toString());
    }

    @Override
    public final void onSearchAction(String query) {
        MemberDownline.searchMembers(downline, query);
    }
}
