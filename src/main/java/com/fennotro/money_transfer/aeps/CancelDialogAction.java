package com.fennotro.money_transfer.aeps;

import dialog.ActionDialog;

import dialoginterface.DialogHost;

/**
 * Button listener that only closes the dialog it belongs to.
 */
public final class CancelDialogAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onClick(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
