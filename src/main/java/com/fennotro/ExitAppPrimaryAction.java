package com.fennotro;

/**
 * Closes the dialog, then ends the whole process.
 */
public final class ExitAppPrimaryAction implements pf.c_2.a_2 {

    @Override
    public final void a(qf.a_2 h) {
        ((pf.c_2) h).a();
        System.exit(0);
    }
}
