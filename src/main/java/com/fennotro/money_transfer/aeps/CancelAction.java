package com.fennotro.money_transfer.aeps;

import dialog.ActionDialog;

import interfaces.DialogHost;

/* Closes the confirmation dialog without further action */
public final class CancelAction implements ActionDialog.DialogActionListener {
    /**
     * Closes the dialog, which must be an ActionDialog or the cast fails.
     */
    @Override
    public void dismissDialog(DialogHost dialog) { ((ActionDialog) dialog).dismiss(); }
}
