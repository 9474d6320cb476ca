package com.fennotro.other_services.create_package;

import android.widget.Filter;

// Returns no results so the dropdown always shows the full list
public final class NoOpFilter extends Filter {

    /**
     * A null result leaves the adapter's items unfiltered.
     */
    @Override
    public final FilterResults performFiltering(CharSequence constraint) { return null; }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {}
}
