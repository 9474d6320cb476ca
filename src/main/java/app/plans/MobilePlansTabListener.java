package app.plans;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.MobilePlansActivity;

/**
 * Tab click handler for the mobile-plans TabLayout.
 * Switches the ViewPager to the tab the user tapped.
 */
public final class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {

    public final MobilePlansActivity activity;

    public MobilePlansTabListener(MobilePlansActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Assumes tab positions match ViewPager page indices one to one.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // no-op
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // no-op
    }
}
