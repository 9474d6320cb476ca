package com.fennotro.money_transfer;

import dialogbase.DialogHost;

import dialogs.ActionDialog;

/**
 * Dialog action that only dismisses the dialog.
 */
public final class CancelAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
