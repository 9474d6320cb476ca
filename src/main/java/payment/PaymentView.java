package payment;

/**
 * A screen that pays through a gateway session: given the app id, the order and the third value
 * of the server's reply (callback URL or session id).
 */
public interface PaymentView {
    /**
     * The parameter named callbackUrl may hold a session id instead of a URL.
     */
    void startPayment(String appId, String orderId, String callbackUrl);
}
