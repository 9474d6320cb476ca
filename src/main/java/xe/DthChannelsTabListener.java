package xe;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;

/**
 * Moves the channels pager to the selected tab so tabs and pages stay in step; reselect and
 * unselect need no action.
 */
public final class DthChannelsTabListener implements TabLayout.d_2 {
    public final AdisDTHChannelsActivity activity;

    public DthChannelsTabListener(AdisDTHChannelsActivity adisDTHChannelsActivity) {
        this.activity = adisDTHChannelsActivity;
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void c(TabLayout.g tab) {
        // Field d is used as the tab's position, so tab order must match the pager page order.
        this.activity.viewPager.setCurrentItem(tab.d);
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void a() {
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void b() {
    }
}
