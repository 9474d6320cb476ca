/*
 * Filters the member report adapter by name as the search text changes. The adapter's NameFilter
 * is created on the first change and kept on the adapter, so later changes reuse the same filter.
 */
package com.fennotro.reports;

import android.widget.SearchView;

public final class MemberReportQueryListener implements SearchView.OnQueryTextListener {
    public final MemberReport.MemberAdapter report;

    public MemberReportQueryListener(MemberReport.MemberAdapter report) {
        this.report = report;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        if (report.nameFilter == null) {
            report.nameFilter = report.new NameFilter();
        }
        report.nameFilter.filter(newText);

        // Returning false from both callbacks leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        return false;
    }
}
