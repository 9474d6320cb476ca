package com.fennotro.money_transfer.dmt.go_processing;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/** Dismisses the given dialog when the view is clicked. */
public final class DismissOnClickListener implements View.OnClickListener {

    /**
     * Stored at creation; each click dismisses this same dialog.
     */
    public final AlertDialog dialog;

    public DismissOnClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
