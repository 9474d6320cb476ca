/*
 * Dismiss button action that casts the dialog host to ActionDialog and runs its performAction.
 */
package com.fennotro.profile;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class DismissClickListener implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).performAction();
    }
}
