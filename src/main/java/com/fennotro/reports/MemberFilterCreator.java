package com.fennotro.reports;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator that rebuilds member search entries from the parcel data they wrote.
 */
public final class MemberFilterCreator implements Parcelable.Creator<MemberDownline.MemberFilter> {
    @Override
    public MemberDownline.MemberFilter createFromParcel(Parcel in) {
        return new MemberDownline.MemberFilter(in);
    }

    @Override
    public MemberDownline.MemberFilter[] newArray(int size) {
        return new MemberDownline.MemberFilter[size];
    }
}
