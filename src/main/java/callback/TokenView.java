package callback;

/**
 * A screen that asks the server for a payment token: given the token from the reply.
 */
public interface TokenView {
    /**
     * Receives the token as text. Any check on it is left to the implementing screen.
     */
    void setToken(String token);
}
