package com.fennotro.reports;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennotro.ecommerce.data.SearchFilter;

/**
 * Parcel creator that rebuilds entries as SearchFilter from the same parcel data.
 */
public final class MemberFilterCreator implements Parcelable.Creator<SearchFilter> {
    @Override
    public SearchFilter createFromParcel(Parcel in) {
        return new SearchFilter(in);
    }

    @Override
    public SearchFilter[] newArray(int size) {
        return new SearchFilter[size];
    }
}
