package xe;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;

/**
 * Moves the mobile plans pager to the chosen tab; reselect and unselect do nothing.
 */
public final class MobilePlansTabListener implements TabLayout.d_2 {
    public final AdisMobilePlansActivity activity;

    public MobilePlansTabListener(AdisMobilePlansActivity adisMobilePlansActivity) {
        this.activity = adisMobilePlansActivity;
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void c(TabLayout.g tab) {
        // Field d is used as the page index, so tab order must follow page order.
        this.activity.viewPager.setCurrentItem(tab.d);
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void a() {
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void b() {
    }
}
