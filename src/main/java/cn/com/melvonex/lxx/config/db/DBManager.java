/*
 * Keeps two SQLite tables behind one lazily created singleton. One table maps an md key to a local
 * path; the other holds a class circle ID and a parent circle ID per user and class. Every public
 * method is synchronized on the single instance, so database work from different threads runs one
 * call at a time. Writing circle IDs first ensures a row exists through queryIsExist, then updates
 * only the columns whose arguments are non-null.
 */
package cn.com.melvonex.lxx.config.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.melvonex.lxx.BaseApplication;

/**
 * 管理传文件的数据库(md与path对应情况)及圈子最新ID
 */
public class DBManager {
    private DbOpenHelper dbHelper;
    private static DBManager dbMgr = null;

    private DBManager() {
        dbHelper = DbOpenHelper.getInstance(BaseApplication.getContext());
    }

    /**
     * Lazily creates the single instance; the method is synchronized so two first callers cannot
     * each build one.
     */
    public synchronized static DBManager getInstance() {
        if (dbMgr == null) {
            dbMgr = new DBManager();
        }
        return dbMgr;
    }

    public synchronized void saveCircleId(String userId, String classId, String classCircleId, String parentCircleId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql_updateClassCircleId = "update " + CircleIdDao.TABLE_NAME + " set " + CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID + "=?" +
                " where " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=?" +
                " and " + CircleIdDao.COLUMN_NAME_USER_ID + "=?";
        String sql_updateParentCircleId = "update " + CircleIdDao.TABLE_NAME + " set " + CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID + "=?" +
                " where " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=?" +
                " and " + CircleIdDao.COLUMN_NAME_USER_ID + "=?";
        String sql_updateBoth = "update " + CircleIdDao.TABLE_NAME + " set " + CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID + "=?, " + CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID + "=?" +
                " where " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=?" +
                " and " + CircleIdDao.COLUMN_NAME_USER_ID + "=?";
        if (db.isOpen()) {
            // queryIsExist inserts a "0","0" row when none exists, so the update below always
            // finds a row to write.
            queryIsExist(userId, classId);
            // Only the non-null side is written, so passing null for one ID keeps its stored
            // value; with both null the row is created if missing but otherwise left unchanged.
            if (classCircleId != null && parentCircleId == null) {
                db.execSQL(sql_updateClassCircleId, new Object[]{classCircleId, classId, userId});
            } else if (classCircleId == null && parentCircleId != null) {
                db.execSQL(sql_updateParentCircleId, new Object[]{parentCircleId, classId, userId});
            } else if (classCircleId != null && parentCircleId != null) {
                db.execSQL(sql_updateBoth, new Object[]{classCircleId, parentCircleId, classId, userId});
            }
        }
    }

    public synchronized boolean queryIsExist(String userId, String classId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from " + CircleIdDao.TABLE_NAME + " where " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=? and " + CircleIdDao.COLUMN_NAME_USER_ID + "=?";
        String sql_Create = "insert into " + CircleIdDao.TABLE_NAME + "(" + CircleIdDao.COLUMN_NAME_USER_ID +
                "," + CircleIdDao.COLUMN_NAME_CLASS_ID +
                "," + CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID +
                "," + CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID + ")" + " values(?,?,?,?)";
        // Bind order is classId then userId, matching the where clause; String.valueOf turns a
        // null ID into the text "null", which is then matched literally.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(classId), String.valueOf(userId)});
        boolean isExist = false;
        // isExist becomes true only when column 0 equals userId and column 1 equals classId, so
        // the result depends on the table's column order as well as on the where clause.
        while (cursor.moveToNext()) {
            String u_id = cursor.getString(0);
            String c_id = cursor.getString(1);
            if (u_id.equals(userId) && c_id.equals(classId)) {
                isExist = true;
            }
        }
        cursor.close();
        // A missing row is created with "0" for both circle IDs; the return value still reports
        // false, meaning the row did not exist before this call.
        if (!isExist) {
            if (db.isOpen()) {
                db.execSQL(sql_Create, new String[]{userId, classId, "0", "0"});
            }
        }
        return isExist;
    }

    public synchronized String getCircleIds(String userId, String classId) {
        String classCircleId;
        String parentCircleId;
        String result = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from " + CircleIdDao.TABLE_NAME + " where " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=? and " + CircleIdDao.COLUMN_NAME_USER_ID + "=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(classId), String.valueOf(userId)});
        // If several rows match, the last one read wins; with no match the empty string is
        // returned. For example, columns 2 and 3 holding 12 and 0 give "12,0".
        while (cursor.moveToNext()) {
            classCircleId = cursor.getString(2);
            parentCircleId = cursor.getString(3);
            result = classCircleId + "," + parentCircleId;
        }
        cursor.close();
        return result;
    }

    /**
     * 保存方法
     */
    public synchronized void savaFile(String md, String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("md", md);
        values.put("path", path);
        if (db.isOpen()) {
            // Inserts without first looking up the md; when several rows share an md, selectFile
            // returns the path of the last one it reads.
            db.insert(FileDao.TABLE_NAME, null, values);
        }
    }

    /**
     * 查询方法
     */
    public synchronized String selectFile(String md) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from " + FileDao.TABLE_NAME + " where " + "md" + " = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(md)});
        String result = null;
        while (cursor.moveToNext()) {
            String md_sql = cursor.getString(cursor.getColumnIndex("md"));
            if (md_sql.equals(md)) {
                result = cursor.getString(cursor.getColumnIndex("path"));
            }
        }
        if (result != null) {
            // A found path is logged at info level under the tag "yellow"; a miss logs nothing and
            // returns null.
            Log.i("yellow", result);
        }
        cursor.close();
        return result;
    }

    /**
     * 删除方法
     */
    public synchronized void delFile(String md) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes every row with that md, and does nothing when none match or the database is
            // not open.
            db.delete(FileDao.TABLE_NAME, FileDao.COLUMN_MDF + " = ?", new String[]{md});
        }
    }
}
