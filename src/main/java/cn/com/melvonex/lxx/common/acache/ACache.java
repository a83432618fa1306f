/*
 * Stores strings as UTF-8 files in one folder, with one shared instance per folder path. put
 * writes a value, getAsString reads it back, and remove and clear delete files.
 */
package cn.com.melvonex.lxx.common.acache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A file-based key/value cache: one file per key under the cache folder.
 */
public class ACache {

    /**
     * Keyed by absolute path, so two File objects naming the same folder share one instance.
     */
    private static final Map<String, ACache> instances = new HashMap<String, ACache>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(File cacheDir) {
        ACache cache = instances.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(cacheDir);
            instances.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File fileOf(String key) {
        // The file name is the key's hashCode in decimal; for example, key "a" is stored as file
        // "97".
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        // Creates the folder on each write, so put works after clear or when the folder never
        // existed. An existing file for the key is overwritten.
        cacheDir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(fileOf(key));
            try {
                out.write(value.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A write failure is only printed: the caller gets no signal, and the value may be
            // missing or partial.
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        File file = fileOf(key);
        // Both a key with no file and a read error below give null.
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // read may return fewer bytes than asked for, so the loop keeps reading until the
                // buffer is full or the stream ends early.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                return new String(data, 0, read, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove(String key) {
        return fileOf(key).delete();
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
