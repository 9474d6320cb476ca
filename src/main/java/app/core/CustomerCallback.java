package app.core;

/**
 * Receives the customer found for a transfer: id, full name, display id, business name, photo file.
 */
public interface CustomerCallback {
    /**
     * profileImage is the photo's file name, and every value arrives as text.
     */
    void onCustomerFound(String retailerId, String retailerName, String displayId, String businessName, String profileImage);
}
