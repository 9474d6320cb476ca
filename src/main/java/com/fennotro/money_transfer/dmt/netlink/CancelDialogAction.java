/*
 * A dialog button listener that only dismisses its dialog, casting the host to ActionDialog.
 */
package com.fennotro.money_transfer.dmt.netlink;

import dialogs.ActionDialog;

import dialogbase.DialogHost;

public final class CancelDialogAction implements ActionDialog.DialogActionListener
{
    @Override
    public final void onAction(DialogHost dialog)
    {
        ((ActionDialog)dialog).dismiss();
    }
}
