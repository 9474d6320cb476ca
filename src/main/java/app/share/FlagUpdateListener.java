/*
 * Callback that receives the wallet, UPI, scan, Cashfree and auto-acknowledge flags together with
 * a support phone number in a single call.
 */
package app.share;

public interface FlagUpdateListener {
    void onFlagsUpdated(Boolean walletEnabled,
                        Boolean upiEnabled,
                        Boolean scanEnabled,
                        Boolean useCashfree,
                        String supportPhone,
                        Boolean autoAck);
}
