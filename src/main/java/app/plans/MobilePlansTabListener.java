package app.plans;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

/**
 * Tab click handler for the mobile-plans TabLayout.
 * Switches the ViewPager to the tab the user tapped.
 */
public final class MobilePlansTabListener implements TabLayout.d_2 {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(TabLayout.g tab) {
        // Assumes tab positions match ViewPager page indices one to one.
        activity.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public final void a() {
        // no-op
    }

    @Override
    public final void b() {
        // no-op
    }
}
