/*
 * Reads a broadcast's extras as component names and stores the label and icon of the named app
 * into static fields of AddMoney.
 */
package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fennotro.wallet.AddMoney;

import java.util.Objects;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            for (String key : Objects.requireNonNull(intent.getExtras()).keySet()) {
                try {
                    // Every extra is cast to ComponentName. A value of another type, a null value
                    // or an unknown package throws, which the catch prints before going on to the
                    // next key. When several extras qualify, the last one read wins.
                    ComponentName componentInfo = (ComponentName) intent.getExtras().get(key);
                    PackageManager packageManager = context.getPackageManager();
                    ApplicationInfo applicationInformation = packageManager.getApplicationInfo(componentInfo.getPackageName(), PackageManager.GET_META_DATA);
                    AddMoney.upiAppName = (String) packageManager.getApplicationLabel(applicationInformation);
                    AddMoney.upiAppIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(componentInfo.getPackageName(), PackageManager.GET_META_DATA));
                } catch (Exception e) { e.printStackTrace(); }
            }
        }
    }
}
