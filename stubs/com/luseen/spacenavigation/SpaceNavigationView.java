// Stand-in for SpaceNavigationView (no registry serves it): a bottom bar whose state survives recreation.
package com.luseen.spacenavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * A horizontal bottom bar. onSaveInstanceState puts the selected item, the centre button icon,
 * the background colour, the badge settings and the bar's offset into the activity's state.
 */
public class SpaceNavigationView extends LinearLayout {

    private int currentSelectedItem = -1;
    private int centreButtonIcon;
    private int spaceBackgroundColor;
    private boolean badgeFullText;
    private final HashMap<Integer, Object> badgeSaveInstanceHashMap = new HashMap<>();
    private final HashMap<Integer, Object> changedItemAndIconHashMap = new HashMap<>();

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Nothing here sets these fields, so defaults are always saved, unlike the library.
        outState.putInt("currentItem", currentSelectedItem);
        outState.putInt("centreButtonIconKey", centreButtonIcon);
        outState.putInt("backgroundColorKey", spaceBackgroundColor);
        outState.putBoolean("badgeFullTextKey", badgeFullText);
        outState.putFloat("visibilty", getTranslationY());
        if (badgeSaveInstanceHashMap.size() > 0) {
            outState.putSerializable("badgeItem", badgeSaveInstanceHashMap);
        }
        if (changedItemAndIconHashMap.size() > 0) {
            outState.putSerializable("changedIconAndText", changedItemAndIconHashMap);
        }
    }
}
