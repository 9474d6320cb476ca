/*
 * Dialog action that casts the host to ActionDialog and only dismisses it.
 */
package app.ui.listeners;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

public final class DismissOnlyCallback implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
