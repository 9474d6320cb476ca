package com.fennotro;

import devicecheck.DeviceChecker;

/**
 * Routes the emulator check result. A virtual device goes to VirtualDeviceCheckRunnable; otherwise
 * the app status checks run.
 */
public final class MainActivityCallback implements DeviceChecker.Listener {
    public final MainActivity activity;

    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean isVirtualDevice) {
        // Reported from the check's own thread; the dialog and the start checks run on the UI thread.
        if (isVirtualDevice) {
            activity.runOnUiThread(new VirtualDeviceCheckRunnable(this));
        } else {
            activity.runOnUiThread(() -> MainActivity.initAndCheckAppStatus(activity));
        }
    }
}
