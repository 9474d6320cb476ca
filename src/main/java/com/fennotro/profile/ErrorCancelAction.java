/*
 * Closes the action dialog that hosts it, used as the cancel button on the server-error dialog.
 */
package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class ErrorCancelAction implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
