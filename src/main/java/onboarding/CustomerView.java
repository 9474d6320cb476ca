package onboarding;

/**
 * Receives the onboarding details of the retailer (partner id, token and merchant code) and
 * opens the provider's onboarding with them.
 */
public interface CustomerView {
    /**
     * The three values come in this order: partner id, API key, merchant code.
     */
    void setCustomerDetails(String partnerId, String apiKey, String merchantCode);
}
