package core;

/**
 * KYC status of a customer as the server sends it. APPROVED and VALUE_TWO are the verified state
 * under the names some screens use, so they compare equal to VERIFIED's text.
 */
public enum KycStatus {
    PENDING("PENDING"),
    VERIFIED("VERIFIED"),
    APPROVED("VERIFIED"),
    VALUE_TWO("VERIFIED"),
    REJECTED("REJECTED");

    private final String text;

    KycStatus(String text) {
        this.text = text;
    }

    /**
     * APPROVED.toString() is "VERIFIED", but name() and == still tell the three constants apart.
     */
    @Override
    public String toString() {
        return text;
    }
}
