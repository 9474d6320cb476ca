package app.listeners;

/**
 * Receives the UTI (PAN service) registration state: status code, PSA id and two status texts.
 */
public interface UserDataListener {
    /**
     * All four values arrive as text, and status is a code, not a message.
     */
    void onRegistrationStatus(String status, String psaId, String first, String second);
}
