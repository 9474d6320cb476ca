/*
 * Dialog button action that only dismisses its dialog, casting the host to ActionDialog first.
 */
package com.fennotro.ecommerce;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class DismissListener implements ActionDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost dialogHost) {
        ((ActionDialog) dialogHost).dismiss();
    }
}
