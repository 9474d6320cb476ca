package com.fennotro;

/**
 * Same as ExitAppPrimaryAction: close the dialog, then exit.
 */
public final class ExitAppSecondaryAction implements pf.c_2.a_2 {
    @Override
    public final void a(qf.a_2 h) {
        ((pf.c_2) h).a();
        System.exit(0);
    }
}
