/*
 * A filter whose filtering step yields null and whose publish step does nothing, leaving the
 * adapter's items unchanged.
 */
package com.fennotro.other_services;

import android.widget.Filter;

public class AccountTypeFilter extends Filter {

    @Override
    public FilterResults performFiltering(CharSequence constraint) {
        return null;
    }

    @Override
    public void publishResults(CharSequence constraint, FilterResults results) {

    }
}
