package com.fennotro;

import android.content.IntentSender;

public final class HomeActivityResolutionListener implements i8.c_2 {

    public final HomeActivity homeActivity;

    public HomeActivityResolutionListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onSuccess(Object result) {
        y7.a_2 appInfo = (y7.a_2) result;
        // Start the update flow only when an update is available and the requested update type is allowed
        if (appInfo.a == 2 && appInfo.a(y7.c_2.c(1)) != null) {
            try {
                // Request code 2 identifies the update flow's result in the activity.
                homeActivity.appUpdateManager.a(appInfo, 1, homeActivity, 2);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}
