/*
 * Closes the dialog it is given, which must be an ActionDialog or the cast throws.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class DismissDialogAction implements ActionDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
