// Stand-in for Cashfree's CFSession (the Cashfree SDK is not served by Maven Central): a payment session.
package com.cashfree.pg.core.api;

/** A Cashfree payment session: the environment, the payment session id and the order it pays. */
public class CFSession {
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }

    private final Environment environment;
    private final String paymentSessionId, orderId;

    private CFSession(CFSessionBuilder b) {
        environment = b.environment;
        paymentSessionId = b.paymentSessionId;
        orderId = b.orderId;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getPaymentSessionID() {
        return paymentSessionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class CFSessionBuilder {
        private Environment environment = Environment.SANDBOX;
        private String paymentSessionId = "", orderId = "";

        public CFSessionBuilder setEnvironment(Environment environment) {
            this.environment = environment;
            return this;
        }

        public CFSessionBuilder setPaymentSessionID(String paymentSessionId) {
            this.paymentSessionId = paymentSessionId;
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
