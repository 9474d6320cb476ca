package xe;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;

/**
 * Keeps the plans pager in step with the chosen tab; other tab events are ignored.
 */
public final class DthPlansTabListener implements TabLayout.d_2 {
    public final AdisDTHPlansActivity activity;

    public DthPlansTabListener(AdisDTHPlansActivity adisDTHPlansActivity) {
        this.activity = adisDTHPlansActivity;
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void c(TabLayout.g tab) {
        // Uses the tab's field d as the page index, so tab and page order must match.
        this.activity.viewPager.setCurrentItem(tab.d);
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void a() {
    }

    @Override // com.google.android.material.tabs.TabLayout.d_2
    public final void b() {
    }
}
