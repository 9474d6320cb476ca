/*
 * Dismisses the ActionDialog hosting this button, then ends the process via System.exit(0),
 * exactly like ExitAppPrimaryAction.
 */
package com.fennotro;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class ExitAppSecondaryAction implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost h) {
        ((ActionDialog) h).dismiss();
        System.exit(0);
    }
}
