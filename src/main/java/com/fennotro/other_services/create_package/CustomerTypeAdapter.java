/*
 * Supplies the customer type strings to a dropdown, drawing each in the list_item layout's txt
 * view and returning a NoOpFilter so typed text does not filter the items.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.sr_plus.R;

import java.util.List;

public final class CustomerTypeAdapter extends ArrayAdapter<String> {
    public CustomerTypeAdapter(Context context, List<String> items) {
        super(context, R.layout.list_item, R.id.txt, items);
    }

    @Override
    public final Filter getFilter() {
        return new NoOpFilter();
    }
}
