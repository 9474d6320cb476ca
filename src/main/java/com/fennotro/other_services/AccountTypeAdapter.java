/*
 * Feeds a plain list of account-type strings into a drop-down row layout, but replaces the default
 * filter with AccountTypeFilter, so typed text never narrows the list.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import com.sr_plus.R;

import java.util.List;

public class AccountTypeAdapter extends ArrayAdapter<String> {

    public AccountTypeAdapter(@NonNull Context context, List<String> list) {
        super(context, R.layout.list_item, R.id.txt, list);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new AccountTypeFilter();
    }
}
