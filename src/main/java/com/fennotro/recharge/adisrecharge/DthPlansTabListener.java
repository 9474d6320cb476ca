/*
 * Keeps the DTH plans activity's pager in step with its tab bar: selecting a tab moves
 * activity.viewPager to the page at that tab's index. Unselect and reselect are ignored, so
 * tapping the current tab changes nothing.
 */
package com.fennotro.recharge.adisrecharge;

import com.google.android.material.tabs.TabLayout;

public final class DthPlansTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisDTHPlansActivity activity;

    public DthPlansTabListener(AdisDTHPlansActivity adisDTHPlansActivity) {
        this.activity = adisDTHPlansActivity;
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabSelected(TabLayout.Tab tab) {
        this.activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
