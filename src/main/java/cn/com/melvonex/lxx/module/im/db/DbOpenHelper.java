/*
 * Opens a SQLite file named after the IM user stored in DemoHelper and creates its four tables on
 * first open. The single instance is created lazily and fixes the file name at construction, so
 * switching users needs closeDB first. DBManager reaches the database only through getInstance, so
 * its first call after closeDB opens the new user's file.
 */
package cn.com.melvonex.lxx.module.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.melvonex.lxx.module.im.util.DemoHelper;

/**
 * The IM database of the current user: pinned conversations, do-not-disturb, groups and the
 * newest circle ids.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so the tables exist only as onCreate builds them in a new file.
     */
    private static final int DATABASE_VERSION = 1;
    private static DbOpenHelper instance;

    private static final String CIRCLE_TABLE_CREATE = "CREATE TABLE " + CircleIdDao.TABLE_NAME + " ("
            + CircleIdDao.COLUMN_NAME_USER_ID + " TEXT, "
            + CircleIdDao.COLUMN_NAME_CLASS_ID + " TEXT, "
            + CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID + " TEXT, "
            + CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID + " TEXT)";
    private static final String TO_TOP_TABLE_CREATE = "CREATE TABLE " + ConversationToTopDao.TABLE_NAME + " ("
            + ConversationToTopDao.CONVERSATION_ID + " TEXT PRIMARY KEY, "
            + ConversationToTopDao.MSG_TO_TOP + " TEXT, "
            + ConversationToTopDao.TIME + " TEXT)";
    /**
     * Composite key: one conversation id can have one row per chat type.
     */
    private static final String DISTURB_TABLE_CREATE = "CREATE TABLE " + UserDisturbDao.TABLE_NAME + " ("
            + UserDisturbDao.CONVERSATION_ID + " TEXT, "
            + UserDisturbDao.DISTURB_STATUS + " INTEGER, "
            + UserDisturbDao.CHAT_TYPE + " INTEGER, "
            + "PRIMARY KEY (" + UserDisturbDao.CONVERSATION_ID + ", " + UserDisturbDao.CHAT_TYPE + "))";
    /**
     * Keyed on the IM group id; the server group id can repeat.
     */
    private static final String GROUP_TABLE_CREATE = "CREATE TABLE " + GroupDao.TABLE_NAME + " ("
            + GroupDao.GROUP_NAME_ID + " TEXT, "
            + GroupDao.IM_GROUP_NAME_ID + " TEXT PRIMARY KEY, "
            + GroupDao.GROUP_NAME_NICK + " TEXT, "
            + GroupDao.GROUP_NAME_AVATAR + " TEXT)";

    private DbOpenHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public synchronized static DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from holding an activity.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        // For user "u100" this gives "u100_im.db".
        return DemoHelper.getInstance().getCurrentUserName() + "_im.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CIRCLE_TABLE_CREATE);
        db.execSQL(TO_TOP_TABLE_CREATE);
        db.execSQL(DISTURB_TABLE_CREATE);
        db.execSQL(GROUP_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Closes the database; the next getInstance opens the current user's.
     */
    public synchronized void closeDB() {
        close();
        // Clearing the field after close makes the next getInstance build a new helper, which
        // reads the current user name again.
        instance = null;
    }
}
