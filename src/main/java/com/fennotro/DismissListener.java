package com.fennotro;

/**
 * Dialog button action that only closes the dialog.
 */
public final class DismissListener implements pf.c_2.a_2 {

    @Override
    public void a(qf.a_2 dialog) {
        ((pf.c_2) dialog).a();
    }
}
