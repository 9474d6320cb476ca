package com.fennotro;

import dialogbase.DialogHost;
import dialogs.ActionDialog;

public final class SimpleActionListener implements ActionDialog.DialogActionListener {
    @Override
    public final void onAction(DialogHost owner) {
        ((ActionDialog) owner).dismiss();
    }
}
