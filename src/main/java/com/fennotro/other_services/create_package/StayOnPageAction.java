/*
 * Dismisses the dialog it is given; EditPackage uses it as the unsaved-changes dialog's No button.
 */
package com.fennotro.other_services.create_package;

import dialogs.BaseDialog;

import dialogbase.DialogHost;

public final class StayOnPageAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}
