/*
 * Closes the action dialog that hosts it, used as the cancel button on the decryption-error
 * dialog.
 */
package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class DecryptErrorCancelAction implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
