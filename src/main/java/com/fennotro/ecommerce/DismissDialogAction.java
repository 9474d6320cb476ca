/*
 * Casts the host to ActionDialog and dismisses it, serving as the plain cancel action for
 * confirmation dialogs.
 */
package com.fennotro.ecommerce;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class DismissDialogAction implements ActionDialog.DialogActionListener {

    @Override
    public final void onAction(DialogHost host) {
        ActionDialog actionDialog = (ActionDialog) host;
        actionDialog.dismiss();
    }
}
