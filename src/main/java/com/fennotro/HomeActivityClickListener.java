/*
 * Click handler that asks HomeActivity's shared app-update manager to finish installing an update
 * that has already been downloaded.
 */
package com.fennotro;

import android.view.View;

public final class HomeActivityClickListener implements View.OnClickListener {

    public final HomeActivity homeActivity;

    public HomeActivityClickListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onClick(View v) {
        homeActivity.appUpdateManager.completeUpdate();
    }
}
