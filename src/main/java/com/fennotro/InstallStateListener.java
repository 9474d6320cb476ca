/*
 * Forwards Play install-state updates to HomeActivity: status 11 puts up its restart snackbar, and
 * status 2 reads the byte counters.
 */
package com.fennotro;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

public final class InstallStateListener implements InstallStateUpdatedListener {

    /**
     * Activity whose container hosts the snackbar; checkInAppUpdate registers this listener and
     * onPause removes it.
     */
    private final HomeActivity activity;

    public InstallStateListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(InstallState update) {
        InstallState state = (InstallState) update;
        if (state.installStatus() == 2) {
            // Got progress information
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytesToDownload = state.totalBytesToDownload();
        } else if (state.installStatus() == 11) {
            // Download finished, offer a restart
            HomeActivity.showUpdateSnackbar(activity);
        }
    }
}
