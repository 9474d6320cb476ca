package com.fennotro.ecommerce.data;

import android.os.Parcel;
import android.os.Parcelable.Creator;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search suggestion: the id and name of a product, category, sub-category or brand, and which
 * of those it is (type, sent back with the id when the suggestion is picked).
 */
public class SearchFilter implements SearchSuggestion {
    private final String id;
    private final String name;
    private final String type;

    public SearchFilter(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public SearchFilter(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public static final Creator<SearchFilter> CREATOR = new Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel in) {
            return new SearchFilter(in);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getBody() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }
}
