/*
 * Closes the host it receives as an ActionDialog; the No button of the transfer confirmation uses
 * it.
 */
package com.fennotro.money_transfer.dmt;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class DismissListener implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost host) {
        ((ActionDialog) host).dismiss();
    }
}
