/*
 * Dismisses the dialog it is given and nothing else; EditPackage uses it as the update
 * confirmation's No button.
 */
package com.fennotro.other_services.create_package;

import dialogs.BaseDialog;

import dialogbase.DialogHost;

public final class CancelUpdateAction implements BaseDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
    }
}
