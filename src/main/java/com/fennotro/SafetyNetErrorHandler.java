/*
 * Runs when the SafetyNet attestation call fails: it logs the failure and falls back to local root
 * checks. A test-keys build tag, an existing file at one of a fixed list of su paths, or output
 * from which su marks the device rooted and brings up the exit dialog. Otherwise it configures the
 * shared DeviceChecker and runs a DeviceCheckTask on a new thread. That task reports to
 * MainActivityCallback, which on the UI thread either runs VirtualDeviceCheckRunnable or continues
 * start-up through MainActivity.initAndCheckAppStatus.
 */
package com.fennotro;

import app.click.InputHelper;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;

import com.google.android.gms.common.api.ApiException;

import devicecheck.DeviceCheckTask;
import devicecheck.DeviceChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import com.google.android.gms.tasks.OnFailureListener;

public final class SafetyNetErrorHandler implements OnFailureListener {
    public final MainActivity activity;

    public SafetyNetErrorHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        String message;
        String tag;
        // Play services failures carry a status code, logged by name together with the status
        // message as Error: <code name>: <message>.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            message = InputHelper.buildStringBuilder("Error: ")
                    .append(CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()))
                    .append(": ").append(apiException.getStatusMessage()).toString();
            tag = "SafetyNetApiException";
        } else {
            message = InputHelper.buildStringBuilder("ERROR! ")
                    .append(e.getMessage()).toString();
            tag = "SafetyNetError";
        }
        Log.d(tag, message);
        MainActivity activity = this.activity;
        int state = MainActivity.INITIAL_STATE;
        // Rooted if built with test-keys, a known su binary exists, or "which su" finds one
        boolean rooted = false;
        String tags = Build.TAGS;
        // A test-keys build counts as rooted, and the file and which checks are then skipped.
        if (tags != null && tags.contains("test-keys")) {
            rooted = true;
        }
        if (!rooted) {
            String[] paths = {
                    "/system/app/Superuser.apk",
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su",
                    "/su/bin/su"};
            int i = 0;
            while(true) {
                // The bound 10 equals the number of entries in paths; the loop stops at the first
                // path that exists.
                if (i >= 10) {
                    rooted = false;
                    break;
                }
                String path = paths[i];
                if (new File(path).exists()) {
                    rooted = true;
                    break;
                }
                i++;
            }
            if (!rooted) {
                Process process = null;
                try {
                    // Any line printed by which su means it found a binary; no output, or any
                    // exception while running it, leaves rooted false.
                    process = Runtime.getRuntime().exec(
                            new String[]{"/system/xbin/which", "su"});
                    BufferedReader bufferedReader =
                            new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                    if (bufferedReader.readLine() == null) {
                        rooted = false;
                    } else {
                        rooted = true;
                    }
                } catch (Throwable ignored) {
                } finally {
                    if (process != null) {
                        // The child process is destroyed whether or not reading succeeded.
                        process.destroy();
                    }
                }
            }
        }

        if (rooted) {
            activity.showExitDialog("Your device is rooted. Application does not support rooted devices.");
        } else {
            // DeviceChecker.instance is created once and reused on later failures; its enabled and
            // debug flags are set again each time.
            if (DeviceChecker.instance == null) {
                DeviceChecker.instance = new DeviceChecker(activity);
            }
            DeviceChecker checker = DeviceChecker.instance;
            checker.enabled = true;
            checker.debug = false;
            DeviceChecker.Listener callback = new MainActivityCallback(activity);
            // The check runs off the UI thread; MainActivityCallback moves its result back with
            // runOnUiThread.
            Thread thread = new Thread(new DeviceCheckTask(checker, callback));
            thread.start();
        }
    }
}
