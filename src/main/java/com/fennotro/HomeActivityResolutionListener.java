/*
 * Success callback for a Play Core app-update info request. When an update is available and may be
 * installed as an immediate update, it starts the update flow on HomeActivity through the
 * activity's shared appUpdateManager. The result of that flow comes back to HomeActivity's
 * activity-result handling with the request code passed as the last argument.
 */
package com.fennotro;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class HomeActivityResolutionListener implements OnSuccessListener<AppUpdateInfo> {

    public final HomeActivity homeActivity;

    public HomeActivityResolutionListener(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
    }

    @Override
    public final void onSuccess(AppUpdateInfo result) {
        AppUpdateInfo appInfo = result;
        // Start the update flow only when an update is available and the requested update type is allowed
        if (appInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                // The arguments are the update info, the update type, the activity that hosts the
                // flow and the request code.
                homeActivity.appUpdateManager.startUpdateFlowForResult(appInfo, 1, homeActivity, 2);
            } catch (IntentSender.SendIntentException e) {
                // If the flow cannot be launched, the error is only logged and the user sees no
                // prompt.
                e.printStackTrace();
            }
        }
    }
}
