/*
 * Opens the URL held by HomeFragmentNew's AlertImageTask in whatever app handles a VIEW intent,
 * then closes the dialog that showed it.
 */
package com.fennotro.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class UriOpenClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public final HomeFragmentNew.AlertImageTask itemHolder;

    public UriOpenClickListener(HomeFragmentNew.AlertImageTask itemHolder, AlertDialog alertDialog) {
        this.itemHolder = itemHolder;
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            this.itemHolder.homeFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(this.itemHolder.imageUrl)));
            // Dismissal comes after startActivity, so if starting the activity throws, the
            // exception is caught and printed and the dialog stays open.
            this.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
