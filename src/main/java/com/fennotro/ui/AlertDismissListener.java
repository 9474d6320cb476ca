/*
 * Click listener that closes the AlertDialog it was built with; any view it is attached to
 * dismisses that dialog when tapped.
 */
package com.fennotro.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class AlertDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public AlertDismissListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
