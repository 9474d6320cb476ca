// Stand-in for Paytm's SDK net banking payment request (not served by Maven Central).
package net.one97.paytm.nativesdk.dataSource.models;

/** Pay through a bank's net banking, named by its channel code. */
public class NetBankingRequestModel extends PaymentRequestModel {
    public final String channelCode;

    public NetBankingRequestModel(String paymentFlow, String channelCode) {
        super(paymentFlow);
        this.channelCode = channelCode;
    }
}
