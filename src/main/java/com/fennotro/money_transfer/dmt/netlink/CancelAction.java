package com.fennotro.money_transfer.dmt.netlink;

import pf.c_2;

import qf.a_2;

/**
 * "No" action for the confirm dialog: it only calls a() on the host and starts nothing.
 */
public final class CancelAction implements c_2.a_2 {
    @Override
    public final void a(a_2 host) {
        ((c_2) host).a();
    }
}
