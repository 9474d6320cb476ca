// Stand-in for Cashfree's CFErrorResponse (the Cashfree SDK is not served by Maven Central).
package com.cashfree.pg.core.api.utils;

/** Why a Cashfree payment failed. */
public class CFErrorResponse {
    private final String message;

    public CFErrorResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
