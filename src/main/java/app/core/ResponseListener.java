package app.core;

/**
 * Receives the reply of an {@link ApiRequest} on the main thread: the body as text, and true
 * when the request failed (no connection, timeout, HTTP error) instead of bringing a reply.
 */
public interface ResponseListener {
    /**
     * Check isError before treating response as a server reply.
     */
    void onResponse(String response, boolean isError);
}
