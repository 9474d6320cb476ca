/*
 * Dialog button listener that only dismisses the dialog it receives, casting it to ActionDialog.
 */
package com.fennotro.money_transfer;

import dialogbase.DialogHost;

import dialogs.ActionDialog;

public final class CancelAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
