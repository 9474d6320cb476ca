package payment;

/**
 * A screen that pays through a gateway session: given the app id, the order, the callback URL,
 * and the order's token and stage (the server's environment, upper case).
 */
public interface PaymentView {
    void startPayment(String appId, String orderId, String callbackUrl, String token, String stage);
}
