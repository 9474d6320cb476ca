// Stand-in for Paytm's SDK card payment request (not served by Maven Central).
package net.one97.paytm.nativesdk.dataSource.models;

/** Pay by a new debit or credit card (its type, number, CVV and expiry). */
public class CardRequestModel extends PaymentRequestModel {
    public final String cardType, cardNumber;

    public CardRequestModel(String cardType, String paymentFlow, String newCardNumber, String savedCardId, String cardCvv,
                            String cardExpiry, String bankCode, String channelCode, String authMode, String emiPlanId, boolean shouldSaveCard) {
        super(paymentFlow);
        this.cardType = cardType;
        this.cardNumber = newCardNumber;
    }
}
