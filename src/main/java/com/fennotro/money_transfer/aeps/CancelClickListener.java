/*
 * Closes the ActionDialog that invokes it; the transfer confirmation uses it as its No button.
 */
package com.fennotro.money_transfer.aeps;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class CancelClickListener implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }

}
