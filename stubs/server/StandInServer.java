// Stand-in server (replaces the app's HTTP API server): the JDK HTTP server on 127.0.0.1, in-process.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The stand-in of the app's API server. A request's path is "/" + the ApiUrls constant's name
 * (plus "/file" for image prefixes); {@link Routes} maps each name to its handler. Parameters come
 * from the query string and a form, multipart or JSON body; values the app encrypted are decrypted
 * first. An image path that no route serves gets a placeholder picture. Started once per class loader by {@link #start()} on a free port of 127.0.0.1.
 */
public final class StandInServer {

    private static StandInServer current;
    /** Answer to an image path (prefix constant + "/file.png") that no route serves: 1x1 grey. */
    private static final byte[] PLACEHOLDER_PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGM4AAAAwgDBUl5XUQAAAABJRU5ErkJggg==");

    private final HttpServer http;
    private final State state = new State();
    private final Map<String, Handler> routes = Routes.build();
    private final AtomicInteger started = new AtomicInteger(), answered = new AtomicInteger();
    /** Endpoint names in the order they were called. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** The running server, started on a free port at the first call. */
    public static synchronized StandInServer start() {
        return start(0);
    }

    /** The running server, started on the given port (0: a free one) at the first call. */
    public static synchronized StandInServer start(int port) {
        if (current == null) {
            try {
                current = new StandInServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server: " + e, e);
            }
        }
        return current;
    }

    public static State state() {
        return start().state;
    }

    /** Base URL to give ApiUrls.init, ending with a slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /**
     * What a gateway or bank does when a payment is made: posts its notice (a form) to the address
     * the merchant gave it, here this server's endpoint. Answers the reply body, "" when it fails.
     */
    public static String notice(String endpoint, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(start().url() + endpoint).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Requests received, and answered, since the server started. */
    public int started() {
        return started.get();
    }

    public int answered() {
        return answered.get();
    }

    private void serve(HttpExchange ex) throws IOException {
        started.incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            int slash = path.indexOf('/');
            String endpoint = slash < 0 ? path : path.substring(0, slash);
            Request r = new Request(ex.getRequestMethod(), endpoint,
                    slash < 0 ? "" : URLDecoder.decode(path.substring(slash + 1), "UTF-8"), state);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseForm(ex.getRequestURI().getRawQuery(), r);
            byte[] body = readAll(ex.getRequestBody());
            String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
            if (type.startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else {
                r.body = new String(body, StandardCharsets.UTF_8);
                if (r.body.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(r.body);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String k = it.next();
                        r.params.put(k, String.valueOf(json.get(k)));
                    }
                } else if (!type.contains("xml")) {
                    parseForm(r.body, r);
                }
            }
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                e.setValue(Crypto.decrypt(e.getValue()));
            }
            calls.add(endpoint);
            Handler h = routes.get(endpoint);
            if (h == null && r.rest.matches("(?i).*\\.(png|jpe?g|gif|webp)")) {
                send(ex, 200, PLACEHOLDER_PNG);
                return;
            }
            if (h == null) {
                System.err.println("stand-in server: no route for " + endpoint);
                send(ex, 404, "NOT_FOUND".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object out = h.handle(r);
            send(ex, 200, out instanceof byte[] ? (byte[]) out
                    : String.valueOf(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "SERVER_ERROR".getBytes(StandardCharsets.UTF_8));
        } finally {
            answered.incrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Request r) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String type, Request r) {
        String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4).replaceFirst("\r\n$", "");
            String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals(head)) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.put(name, bytes);
            } else {
                r.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
