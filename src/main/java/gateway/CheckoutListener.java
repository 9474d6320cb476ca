package gateway;

/**
 * A screen that opens the gateway's checkout: given the payment methods the server allows.
 */
public interface CheckoutListener {
    /**
     * Boxed Booleans: a null flag throws when unboxed in a condition.
     */
    void onPaymentOptions(Boolean card, Boolean netBanking, Boolean wallet, Boolean upi, String orderId, Boolean success);
}
