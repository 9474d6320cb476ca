package gateway;

/**
 * A screen that pays through the Paytm gateway: given the order and the token the server made.
 */
public interface PaymentGatewayView {
    void startPaytmPayment(String orderId, String mid, String txnToken, String callbackUrl);
}
