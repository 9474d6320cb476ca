// Stand-in for Cashfree's CFSession (the Cashfree SDK is not served by Maven Central): its environments only.
package com.cashfree.pg.core.api;

/** A Cashfree payment session; here only the environment it runs in. */
public class CFSession {
    public enum Environment {
        SANDBOX,
        PRODUCTION
    }
}
