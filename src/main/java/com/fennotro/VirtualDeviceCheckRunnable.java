/*
 * Runnable that, when run, asks the activity held by the given MainActivityCallback to show its
 * exit dialog with a fixed virtual-device message.
 */
package com.fennotro;

public final class VirtualDeviceCheckRunnable implements Runnable {

    public final MainActivityCallback holder;

    public VirtualDeviceCheckRunnable(MainActivityCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.activity.showExitDialog("Virtual Device detected. Application doesn't support virtual devices.");
    }
}
