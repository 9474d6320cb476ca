/*
 * Button listener that dismisses its ActionDialog host and then ends the process with exit status
 * 0.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class ExitAppPrimaryAction implements ActionDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost h) {
        ((ActionDialog) h).dismiss();
        System.exit(0);
    }
}
