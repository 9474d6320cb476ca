// Stand-in server (replaces the app's HTTP API server): one request as a handler sees it.
package server;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: the endpoint name (the ApiUrls constant name), the rest of the path after it, the
 * parameters from the query string and the form or multipart body (values the app encrypted with
 * AppHelper.encryptString are already decrypted), the uploaded files of a multipart body, the
 * headers, and the server's state.
 */
public final class Request {
    public final String method;
    public final String endpoint;
    /** Path after the endpoint name without the leading slash, "" when none (image file names). */
    public final String rest;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** Header names in lower case. */
    public final Map<String, String> headers = new HashMap<>();
    /** The body as text (a JSON body's top-level fields are in params too). */
    public String body = "";
    public final State state;

    public Request(String method, String endpoint, String rest, State state) {
        this.method = method;
        this.endpoint = endpoint;
        this.rest = rest;
        this.state = state;
    }

    /** The parameter, or "" when the request lacks it. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** The first of the names that the request has, or "". */
    public String any(String... names) {
        for (String n : names) {
            if (params.containsKey(n)) return p(n);
        }
        return "";
    }

    /** The parameter as a number, 0 when missing or not a number. */
    public double num(String name) {
        try {
            return Double.parseDouble(p(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The logged-in user the request comes from (see {@link State#caller}), or null. */
    public State.User user() {
        return state.caller(this);
    }
}
