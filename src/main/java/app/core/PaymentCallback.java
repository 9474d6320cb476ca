package app.core;

/**
 * Told how an activation (payment) request ended: whether it went through, and the status text.
 */
public interface PaymentCallback {
    /**
     * success gives the outcome and status gives the text for it.
     */
    void onPaymentResponse(boolean success, String status);
}
