/*
 * Closes the dialog it is handed and does nothing else; the host passed in must be an
 * ActionDialog, or the cast fails.
 */
package com.fennotro.money_transfer.aeps.eko;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class ConfirmCancelListener implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog)dialog).dismiss();
    }
}
