package callback;

/**
 * A screen that asks the server for a virtual payment address: given the reply.
 */
public interface VpaListener {
    /**
     * The reply is passed whole as a string, and the implementer parses it.
     */
    void onVpaReceived(String response);
}
