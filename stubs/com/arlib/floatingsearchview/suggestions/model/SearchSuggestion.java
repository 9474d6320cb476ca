// Stand-in for the floating search view library's suggestion type (no usable registry build): one suggestion row.
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

/**
 * A suggestion offered under a FloatingSearchView; getBody is the text shown.
 */
public interface SearchSuggestion extends Parcelable {
    String getBody();
}
