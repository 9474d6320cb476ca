/*
 * Closes the dialog an action fires on, casting the DialogHost to ActionDialog first.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class DismissListener implements ActionDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
