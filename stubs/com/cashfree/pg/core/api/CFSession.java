// Stand-in for Cashfree's CFSession (the Cashfree SDK is not served by Maven Central): a payment session.
package com.cashfree.pg.core.api;

/** A Cashfree payment session; here only the order it pays is kept (the stand-in checkout needs no more). */
public class CFSession {
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    private final String orderId;

    private CFSession(CFSessionBuilder b) {
        orderId = b.orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {
        private String orderId = "";

        /**
         * Environment and session id are dropped here, unlike Cashfree.
         */
        public CFSessionBuilder setEnvironment(Environment environment) {
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionId) {
            return this;
        }

        public CFSessionBuilder setOrderId(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public CFSession build() {
            return new CFSession(this);
        }
    }
}
