package com.fennotro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import dialogbase.DialogHost;
import dialogs.ActionDialog;

/**
 * "Update" action of the Play services dialog on the launcher: closes the dialog and opens the
 * store page of Google Play services.
 */
public final class OrderStatus implements ActionDialog.DialogActionListener {

    public final Activity activity;

    public OrderStatus(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
        // Starting the market: link throws when no app handles it. The catch keeps the tap from
        // crashing the launcher.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
