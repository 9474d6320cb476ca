package com.fennotro.profile;

import dialog.ActionDialog;
import ui.DialogHost;

/**
 * OK button of the server error dialog; it only closes the dialog.
 */
public final class ErrorOkAction implements ActionDialog.DialogActionListener {
    @Override
    public void onClick(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
