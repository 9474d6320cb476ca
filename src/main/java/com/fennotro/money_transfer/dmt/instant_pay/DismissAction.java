/*
 * Closes the dialog whose button fired it by casting the host to ActionDialog; it serves as the
 * transfer confirmation's No button.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class DismissAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
