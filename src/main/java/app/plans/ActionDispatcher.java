/*
 * Casts the dialog handed to this listener to ActionDialog and calls its perform method directly.
 */
package app.plans;

import dialogs.ActionDialog;
import dialogbase.DialogHost;

/**
 * Runs an {@link ActionDialog}'s perform callback.
 */
public final class ActionDispatcher implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).perform();
    }
}
