// Stand-in for FloatingSearchView (the served build needs the old support library): a search box with a suggestion list.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * A back button, a query field and a progress spinner in a row, with the suggestions listed under
 * them. Typing reports the query, the keyboard's search key and a picked suggestion report a
 * search, the back button reports a home action.
 */
public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    private final EditText queryField;
    private final ProgressBar progress;
    private final LinearLayout suggestions;
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnHomeActionClickListener homeActionClickListener;
    private boolean settingText;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        ImageButton home = new ImageButton(context);
        home.setImageResource(android.R.drawable.ic_menu_revert);
        home.setOnClickListener(v -> {
            if (homeActionClickListener != null) {
                homeActionClickListener.onHomeClicked();
            }
        });
        queryField = new EditText(context);
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setHint(android.R.string.search_go);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        bar.addView(home, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        suggestions = new LinearLayout(context);
        suggestions.setOrientation(VERTICAL);
        addView(suggestions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!settingText && queryChangeListener != null) {
                    queryChangeListener.onSearchTextChanged(s.toString());
                }
            }
        });
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                searchListener.onSearchAction(getQuery());
                return true;
            }
            return false;
        });
    }

    public String getQuery() {
        return queryField.getText().toString();
    }

    /** Puts text in the query field without reporting it as typed. */
    public void setSearchText(CharSequence text) {
        settingText = true;
        queryField.setText(text);
        settingText = false;
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    /**
     * The listener is dropped here, so no menu item selection is ever reported. The real
     * FloatingSearchView keeps it and calls onActionMenuItemSelected when an item of its action
     * menu is clicked.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    }

    /** Replaces the suggestions shown under the field; picking one reports it to the search listener. */
    public void swapSuggestions(List<? extends SearchSuggestion> newSuggestions) {
        suggestions.removeAllViews();
        for (SearchSuggestion suggestion : newSuggestions) {
            TextView row = new TextView(getContext());
            row.setText(suggestion.getBody());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(v -> {
                if (searchListener != null) {
                    searchListener.onSuggestionClicked(suggestion);
                }
            });
            suggestions.addView(row);
        }
        suggestions.setVisibility(VISIBLE);
    }

    public void clearSuggestions() {
        suggestions.removeAllViews();
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    public void setSearchFocused(boolean focused) {
        if (focused) {
            queryField.requestFocus();
            suggestions.setVisibility(VISIBLE);
        } else {
            clearSearchFocus();
        }
    }

    /** Leaves the field and folds the suggestions away. */
    public void clearSearchFocus() {
        queryField.clearFocus();
        suggestions.setVisibility(GONE);
    }
}
