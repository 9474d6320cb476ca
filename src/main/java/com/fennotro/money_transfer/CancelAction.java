package com.fennotro.money_transfer;

import pf.c_2;

/**
 * Shared dialog action that only closes the dialog.
 */
class CancelAction implements c_2.a_2 {

    @Override
    public void a(qf.a_2 dialog) {
        ((c_2) dialog).a();
    }
}
