package widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test stand-in that implements nothing, so that Android's own TabHost runs: Robolectric's TabHost
 * shadow keeps the tabs in a list of its own and never gives the TabWidget their headers, which the
 * screens look up (getTabWidget().getChildAt(i)). Named for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowFrameworkTabHost extends ShadowViewGroup {
}
