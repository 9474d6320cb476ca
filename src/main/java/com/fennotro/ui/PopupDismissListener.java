/*
 * Dismisses the AlertDialog passed to its constructor whenever the view it is registered on is
 * tapped, closing that popup.
 */
package com.fennotro.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class PopupDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public PopupDismissListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
