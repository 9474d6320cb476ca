/*
 * Dialog button listener that only closes the ActionDialog it receives, with no further action.
 */
package com.fennotro.other_services.create_package;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class CancelDialogAction implements ActionDialog.DialogActionListener{

    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog)dialog).dismiss();
    }
}
