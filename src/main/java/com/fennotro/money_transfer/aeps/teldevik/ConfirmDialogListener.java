/*
 * Dialog button action that closes the action dialog it was pressed in by casting and dismissing
 * it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

public final class ConfirmDialogListener implements dialogs.ActionDialog.DialogActionListener {

    @Override
    public final void onAction(dialogbase.DialogHost dialog) {
        ((dialogs.ActionDialog) dialog).dismiss();
    }
}
