// Stand-in for Paytm's SDK payment request (not served by Maven Central).
package net.one97.paytm.nativesdk.dataSource.models;

/** How a Paytm transaction is to be paid. */
public abstract class PaymentRequestModel {
    public final String paymentFlow;

    protected PaymentRequestModel(String paymentFlow) {
        this.paymentFlow = paymentFlow;
    }
}
