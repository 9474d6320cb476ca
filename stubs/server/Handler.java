// Stand-in server (replaces the app's HTTP API server): one endpoint's handler.
package server;

/**
 * Answers one endpoint. The returned value is the reply body: a String as it is, any other object
 * (JSONObject, JSONArray, number) by its toString(); a byte[] is sent as it is (images).
 */
public interface Handler {
    Object handle(Request request) throws Exception;
}
