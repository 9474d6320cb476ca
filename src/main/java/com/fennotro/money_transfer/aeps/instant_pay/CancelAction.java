package com.fennotro.money_transfer.aeps.instant_pay;

import app.dialog.ActionDialog;

import app.dialog.host.DialogHost;

public final class CancelAction implements ActionDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
