/*
 * Callback that delivers the whole payment configuration in one call: which payment modes are on
 * (cash, card, UPI, wallet, AEPS, pending), several gateway key and API strings, and whether the
 * live key is used.
 */
package app.share;

public interface PaymentMenuListener {
    void onConfigUpdated(Boolean payCash,
                         Boolean payCard,
                         Boolean payUpi,
                         Boolean payWallet,
                         Boolean payAeps,
                         Boolean payPending,
                         String liveKey,
                         String testKey,
                         String aepsApi,
                         String cashfreeKey,
                         Boolean useLiveKey,
                         String razorpayKey);
}
