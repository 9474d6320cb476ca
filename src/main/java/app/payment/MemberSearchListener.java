package app.payment;

/**
 * A screen that opens a gateway's checkout: given the payment methods the server allows for the
 * order (net banking, cards, UPI, wallets), the order or wallet names, and credit cards.
 */
public interface MemberSearchListener {
    /**
     * Each Boolean enables one payment method, and orderOrWallets carries the order or wallet
     * names.
     */
    void onPaymentOptions(Boolean netBanking, Boolean cards, Boolean upi, Boolean wallet, String orderOrWallets, Boolean creditCard);
}
