package com.fennotro.money_transfer.aeps;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

/* Closes the confirmation dialog without further action */
public final class CancelAction implements ActionDialog.DialogActionListener {
    /**
     * Closes the dialog, which must be an ActionDialog or the cast fails.
     */
    @Override
    public void onAction(DialogHost dialog) { ((ActionDialog) dialog).dismiss(); }
}
