/*
 * Dismisses the confirmation dialog without acting, as the "No" button of the settlement screen.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class CancelAction implements ActionDialog.DialogActionListener {

    @Override
    public void onAction(DialogHost dialog) {
        ((ActionDialog) dialog).dismiss();
    }
}
