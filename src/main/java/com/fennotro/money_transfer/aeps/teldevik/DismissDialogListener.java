/*
 * Dialog button action that closes its action dialog; it behaves the same as
 * ConfirmDialogListener.
 */
package com.fennotro.money_transfer.aeps.teldevik;

public final class DismissDialogListener implements dialogs.ActionDialog.DialogActionListener {

    @Override
    public final void onAction(dialogbase.DialogHost dialog) {
        ((dialogs.ActionDialog) dialog).dismiss();
    }
}
