/*
 * Provides one process-wide SQLite helper that creates two all-text tables on first open:
 * file-to-path records and per-user circle ids. The helper is built from the application context,
 * so it never keeps an activity alive.
 */
package cn.com.melvonex.lxx.config.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database: downloaded files (md → local path) and the newest circle ids.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lxx.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The shared instance. getInstance is synchronized, so concurrent first calls build only one
     * helper.
     */
    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public synchronized static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs only when the database file does not exist yet. Neither table has a key or constraint,
     * so duplicate rows are accepted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FileDao.TABLE_NAME + " (" + FileDao.COLUMN_MDF + " TEXT, " + FileDao.COLUMN_PATH + " TEXT)");
        // DBManager reads these columns by index, so their order stays userId, classId, classCircleId, parentCircleId.
        db.execSQL("CREATE TABLE " + CircleIdDao.TABLE_NAME + " (" + CircleIdDao.COLUMN_NAME_USER_ID + " TEXT, "
                + CircleIdDao.COLUMN_NAME_CLASS_ID + " TEXT, " + CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID + " TEXT, "
                + CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
