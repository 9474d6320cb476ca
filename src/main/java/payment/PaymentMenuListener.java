package payment;

/**
 * Receives the payment options the server allows for a payment (see {@link PaymentOptionsRequest}):
 * which ways to pay are on (wallet, net banking, debit card, UPI, credit card, Paytm), the gateway's
 * currency, payment id, order id and app name, whether the gateway runs in test mode, and its access
 * key.
 */
public interface PaymentMenuListener {
    /**
     * The flags are never null when they come from PaymentOptionsRequest. A string is empty when
     * the reply lacks its key.
     */
    void showPaymentMenu(Boolean wallet, Boolean netbanking, Boolean debitCard, Boolean upi, Boolean creditCard, Boolean paytm,
                         String currency, String payId, String orderId, String appName, Boolean testMode, String accessKey);
}
