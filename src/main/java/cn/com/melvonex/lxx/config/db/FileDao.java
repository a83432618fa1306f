/*
 * Thin wrapper over DBManager for the md-to-path table; the constructor's Context is not used.
 */
package cn.com.melvonex.lxx.config.db;

import android.content.Context;

public class FileDao {
    public static final String TABLE_NAME = "files";
    public static final String COLUMN_MDF = "md";
    public static final String COLUMN_PATH = "path";

    public FileDao(Context context) {

    }

    //取，存，删
    public void saveContact(String md, String path) {
        DBManager.getInstance().savaFile(md, path);
    }

    public String slectfile(String md) {

        // A null md returns null here without touching the database.
        if (md == null) {
            return null;
        }
        return DBManager.getInstance().selectFile(md);
    }

    public void delFile(String md) {
        DBManager.getInstance().delFile(md);
    }
}
