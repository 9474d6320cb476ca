package com.fennotro;

public final class DismissDialogAction implements pf.c_2.a_2 {

    @Override
    public void a(qf.a_2 dialog) {
        ((pf.c_2) dialog).a();
    }
}
