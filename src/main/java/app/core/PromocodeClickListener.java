package app.core;

/**
 * A screen that pays by UPI intent: given whether the link is a deep link and the UPI link.
 */
public interface PromocodeClickListener {
    /**
     * upiString is the full UPI link, and isDeepLink tells how it is to be opened.
     */
    void openUpiIntent(Boolean isDeepLink, String upiString);
}
