/*
 * Dismisses the dialog it is given by casting the host to ActionDialog first.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class CancelAction implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
