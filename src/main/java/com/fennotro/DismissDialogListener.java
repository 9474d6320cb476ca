/*
 * Action listener that closes the dialog it is handed, casting the DialogHost to ActionDialog
 * before calling close.
 */
package com.fennotro;

import dialogbase.DialogHost;
import dialogs.ActionDialog;

public final class DismissDialogListener implements ActionDialog.DialogActionListener{

    @Override
    public final void onAction(DialogHost dh) {
        ((ActionDialog) dh).close();
    }
}
