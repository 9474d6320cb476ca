package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

/**
 * This file implements the DialogActionListener interface and handles the dismissal of an ActionDialog.
 */
public final class DialogDismissListenerB implements ActionDialog.DialogActionListener {
    /**
     * Closes the dialog that invoked this action.
     */
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
