/*
 * Makes the home button on the downline screen's search bar behave like the back button by calling
 * the screen's onBackPressed.
 */
package com.fennotro.reports;

import com.arlib.floatingsearchview.FloatingSearchView;

public final class MemberDownlineNavigationListener implements FloatingSearchView.OnHomeActionClickListener {
    public final MemberDownline downline;

    public MemberDownlineNavigationListener(MemberDownline downline) {
        this.downline = downline;
    }

    @Override
    public final void onHomeClicked() {
        downline.onBackPressed();
    }
}
