/*
 * Filters the member adapter as the search text changes, creating the adapter's MemberFilter on
 * first use and reusing it afterwards; submitting does nothing more.
 */
package com.fennotro.other_services;

import android.widget.SearchView;

public final class FundTransferSearchListener implements SearchView.OnQueryTextListener {
    public final FundTransfer.MemberAdapter adapter;

    public FundTransferSearchListener(final FundTransfer.MemberAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String s) {
        if (this.adapter.filter == null) {
            this.adapter.filter = this.adapter.new MemberFilter();
        }
        this.adapter.filter.filter(s);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }
}
