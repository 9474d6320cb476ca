package com.fennotro.money_transfer.dmt.netlink;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

/**
 * "No" action for the confirm dialog: it only dismisses the dialog and starts nothing.
 */
public final class CancelAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((ActionDialog) host).dismiss();
    }
}
