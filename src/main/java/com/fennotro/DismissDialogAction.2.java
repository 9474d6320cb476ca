package com.fennotro;

import dialog.ActionDialog;
import host.DialogHost;

public final class DismissDialogAction implements ActionDialog.DialogActionListener {
    @Override
    public void onAction(DialogHost host) {
        ActionDialog dialog = (ActionDialog) host;
        dialog.dismiss();
    }
}
