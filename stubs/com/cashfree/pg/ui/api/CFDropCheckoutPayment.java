// Stand-in for Cashfree's CFDropCheckoutPayment (the Cashfree SDK is not served by Maven Central): a checkout of one session.
package com.cashfree.pg.ui.api;

import com.cashfree.pg.core.api.CFSession;

/** Cashfree's ready-made checkout for a payment session. */
public class CFDropCheckoutPayment {
    private final CFSession session;

    private CFDropCheckoutPayment(CFSession session) {
        this.session = session;
    }

    public CFSession getCfSession() {
        return session;
    }

    public static class CFDropCheckoutPaymentBuilder {
        private CFSession session;

        public CFDropCheckoutPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFDropCheckoutPayment build() {
            return new CFDropCheckoutPayment(session);
        }
    }
}
