/*
 * Serves a fixed list of files as the device's photo store, registered under the MediaStore
 * authority so image queries reach it. `install` replaces the shared static list and then
 * registers the provider, so the list must be filled before the app queries. `query` builds one
 * row per listed path, in list order. The other operations return null or 0.
 */
package cn.com.melvonex.lxx;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's photo store for tests: the image picker lists these files, in the order given
 * (newest first).
 */
public class DevicePhotos extends ContentProvider {

    /**
     * Static, so it is shared by every instance Robolectric creates and keeps its contents until
     * the next `install` clears it.
     */
    private static final List<String> paths = new ArrayList<>();

    /** Makes the photo store hold exactly these files. */
    public static void install(String... files) {
        paths.clear();
        paths.addAll(Arrays.asList(files));
        // Registration comes after the list is filled, so the first query already sees the new
        // files.
        Robolectric.setupContentProvider(DevicePhotos.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The caller's projection becomes the cursor's columns. Each row below is positional, so
        // the projection must name exactly seven columns in the order name, path, size, width,
        // height, MIME type, date; otherwise MatrixCursor.addRow rejects the row.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < paths.size(); i++) {
            File file = new File(paths.get(i));
            // A path with no file behind it still gets a row, with a size of 0 from File.length.
            // The last value makes dates fall with the index: with three files, the dates are 100,
            // 99 and 98, so the first path given reads as newest.
            cursor.addRow(new Object[]{file.getName(), file.getAbsolutePath(), file.length(), 40, 30,
                    file.getName().endsWith(".png") ? "image/png" : "image/jpeg", 100L - i});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
