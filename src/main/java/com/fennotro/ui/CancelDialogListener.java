/*
 * Closes its stored AlertDialog when the view it listens to is clicked, so a cancel-style button
 * can dismiss that dialog.
 */
package com.fennotro.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelDialogListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public CancelDialogListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
