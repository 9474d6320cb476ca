/*
 * Keeps the channels activity's pager in step with its tab bar: selecting a tab moves
 * activity.viewPager to the page at the same index. Unselect and reselect do nothing, so tapping
 * the current tab leaves the page unchanged.
 */
package com.fennotro.recharge.adisrecharge;

import com.google.android.material.tabs.TabLayout;

public final class DthChannelsTabListener implements TabLayout.OnTabSelectedListener {
    public final AdisDTHChannelsActivity activity;

    public DthChannelsTabListener(AdisDTHChannelsActivity adisDTHChannelsActivity) {
        this.activity = adisDTHChannelsActivity;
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
