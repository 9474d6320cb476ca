// Stand-in for Paytm's SDK wallet payment request (not served by Maven Central).
package net.one97.paytm.nativesdk.dataSource.models;

/** Pay from the payer's Paytm wallet. */
public class WalletRequestModel extends PaymentRequestModel {
    public WalletRequestModel(String paymentFlow) {
        super(paymentFlow);
    }
}
