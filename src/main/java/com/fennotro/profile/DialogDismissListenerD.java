package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

/**
 * This file implements the DialogActionListener interface and defines an action to dismiss the dialog.
 */
public final class DialogDismissListenerD implements ActionDialog.DialogActionListener {

    /**
     * Closes the dialog that invoked this action.
     */
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
