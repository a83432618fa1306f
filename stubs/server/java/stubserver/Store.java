/*
 * Stand-in for the app's backend data (test side): the stand-in server keeps everything in memory,
 * loaded from stubs/server/seed.json. Data lives in named tables of JSON objects (the seed's
 * top-level arrays: schools, classes, users, members, children, ...); a part that needs more adds
 * its own array to the seed or creates a table at run time. What one call stores, later calls read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Store {

    /** Default seed location, relative to the repo root (where Maven and the README run). */
    public static final String SEED_PATH = "stubs/server/seed.json";

    private final JsonObject data;
    private int lastId = 10000;

    public Store(JsonObject seed) {
        this.data = seed;
    }

    /** Goes back to a fresh copy of the seed (tests start each case from it). */
    public synchronized void reload() {
        JsonObject fresh = load().data;
        for (String key : new ArrayList<>(data.keySet())) {
            data.remove(key);
        }
        for (String key : fresh.keySet()) {
            data.add(key, fresh.get(key));
        }
        lastId = 10000;
    }

    /** Seed from system property stub.seed, else stubs/server/seed.json, else seed.json on the class path. */
    public static Store load() {
        try {
            String path = System.getProperty("stub.seed");
            if (path == null && new File(SEED_PATH).isFile()) {
                path = SEED_PATH;
            }
            String json;
            if (path != null) {
                json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            } else {
                InputStream in = Store.class.getResourceAsStream("/seed.json");
                if (in == null) {
                    throw new IOException("seed.json not found (set -Dstub.seed=<file>)");
                }
                json = new String(readAll(in), StandardCharsets.UTF_8);
            }
            return new Store(JsonParser.parseString(json).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("cannot load the stand-in server's seed", e);
        }
    }

    /** The rows of a table; an unknown table is created empty. */
    public synchronized JsonArray table(String name) {
        JsonElement t = data.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            data.add(name, t);
        }
        return t.getAsJsonArray();
    }

    /** A single object stored under a name (e.g. appVersion), or null. */
    public synchronized JsonObject object(String name) {
        JsonElement o = data.get(name);
        return o != null && o.isJsonObject() ? o.getAsJsonObject() : null;
    }

    /** First row whose fields equal the given key/value pairs, or null. */
    public synchronized JsonObject find(String table, String... keyValues) {
        List<JsonObject> rows = findAll(table, keyValues);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All rows whose fields equal the given key/value pairs (compared as text). */
    public synchronized List<JsonObject> findAll(String table, String... keyValues) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (!keyValues[i + 1].equals(str(row, keyValues[i]))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public synchronized void remove(String table, JsonObject row) {
        table(table).remove(row);
    }

    /** A new id, unique within this server's run. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** A row built from key/value pairs. */
    public static JsonObject row(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) keyValues[i], (Number) v);
            } else {
                o.addProperty((String) keyValues[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    /** A field as text ("" when absent or null). */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A field as int (0 when absent or null). */
    public static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
