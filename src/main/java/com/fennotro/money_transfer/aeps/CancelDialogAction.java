/*
 * Dialog action that only dismisses its ActionDialog, used for cancel buttons on confirmation
 * dialogs.
 */
package com.fennotro.money_transfer.aeps;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class CancelDialogAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
