/*
 * Dialog button listener that only dismisses its ActionDialog; the transfer confirmation uses it
 * for the "no" button.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class CancelAction implements ActionDialog.DialogActionListener {

    CancelAction() {
    }

    @Override
    public void onAction(DialogHost host) {
        ((ActionDialog) host).dismiss();
    }

}
