package com.fennotro.money_transfer.aeps.teldevik;

/**
 * Closes the dialog when its OK button is pressed.
 */
public final class ConfirmDialogListener implements pf.c_2.a_2 {

    @Override
    public final void a(qf.a_2 dialog) {
        ((pf.c_2) dialog).a();
    }
}
