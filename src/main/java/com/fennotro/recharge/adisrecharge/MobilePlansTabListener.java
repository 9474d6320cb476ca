/*
 * Keeps the mobile plans activity's pager in step with its tab bar: selecting a tab moves
 * activity.viewPager to the page at that tab's index. Unselect and reselect do nothing, so tapping
 * the current tab keeps the page.
 */
package com.fennotro.recharge.adisrecharge;

import com.google.android.material.tabs.TabLayout;

public final class MobilePlansTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisMobilePlansActivity activity;

    public MobilePlansTabListener(AdisMobilePlansActivity adisMobilePlansActivity) {
        this.activity = adisMobilePlansActivity;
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
