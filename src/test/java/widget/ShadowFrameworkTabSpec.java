package widget;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Test stand-in that implements nothing, so that Android's own TabHost.TabSpec runs (see ShadowFrameworkTabHost). */
@Implements(TabHost.TabSpec.class)
public class ShadowFrameworkTabSpec {
}
