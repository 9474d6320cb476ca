/*
 * Dialog action that just closes the host dialog, which it casts to ActionDialog.
 */
package com.fennotro.money_transfer.dmt.eko;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class DismissAction implements ActionDialog.DialogActionListener
{
    @Override
    public void onAction(final DialogHost dialogHost) {
        ((ActionDialog)dialogHost).dismiss();
    }
}
