/*
 * Closes the AlertDialog passed in at construction whenever the view this listener is attached to
 * is clicked. The same dialog is dismissed on every click.
 */
package com.fennotro.recharge.adisrecharge;

import android.view.View;

public final class DialogCancelClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogCancelClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
