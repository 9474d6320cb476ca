// Stand-in server (replaces the app's HTTP API server): the lists it serves, from data files.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads stubs/server/data/NAME.json (operators, banks, plans, ...). The folder is found from the
 * working directory (the project root under Maven), or set by the system property server.data.
 */
public final class Data {

    static File dir() {
        String set = System.getProperty("server.data");
        if (set != null) return new File(set);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data");
            if (f.isDirectory()) return f;
        }
        return new File("stubs/server/data");
    }

    public static String text(String name) {
        try {
            return new String(Files.readAllBytes(new File(dir(), name + ".json").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: no data file " + name + ".json", e);
        }
    }

    public static JSONArray array(String name) throws JSONException {
        return new JSONArray(text(name));
    }

    public static JSONObject object(String name) throws JSONException {
        return new JSONObject(text(name));
    }
}
