/*
 * Singleton over the current user's IM database. Every public method is synchronized on the one
 * instance and fetches the writable database through DbOpenHelper, so calls run one at a time
 * against whichever user's file the helper has open. Readers close their cursor and return null,
 * or an empty string, when no row matches. saveCircleId, updateUserDisturb, updateGroupInfo and
 * saveGroupInfo each leave at most one row per key, either by checking for an existing row first
 * or by using SQLite REPLACE on the table's primary key.
 */
package cn.com.melvonex.lxx.module.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.melvonex.lxx.BaseApplication;

/**
 * All reads and writes of the current user's IM database.
 */
public class DBManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no null check; it keeps no
     * database handle of its own.
     */
    private static DBManager dbMgr = new DBManager();

    private DBManager() {
    }

    public synchronized static DBManager getInstance() {
        return dbMgr;
    }

    private SQLiteDatabase db() {
        // Not cached, because DbOpenHelper.closeDB drops the helper. The next call here then
        // builds a helper named after the user current at that moment and opens that file.
        return DbOpenHelper.getInstance(BaseApplication.getContext()).getWritableDatabase();
    }

    /**
     * Closes the database so that the next call opens the (new) current user's.
     */
    public synchronized void closeDB() {
        DbOpenHelper.getInstance(BaseApplication.getContext()).closeDB();
    }

    /**
     * Keeps the newest circle ids of a user's class; a null id leaves that column unchanged.
     */
    public synchronized void saveCircleId(String userId, String classId, String classCircleId, String parentCircleId) {
        SQLiteDatabase db = db();
        String where = CircleIdDao.COLUMN_NAME_USER_ID + "=? and " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=?";
        String[] args = new String[]{userId, classId};
        ContentValues values = new ContentValues();
        if (classCircleId != null) {
            values.put(CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID, classCircleId);
        }
        if (parentCircleId != null) {
            values.put(CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID, parentCircleId);
        }
        // Existence is checked with a query because the circle table has no primary key that
        // REPLACE could match on.
        Cursor cursor = db.query(CircleIdDao.TABLE_NAME, null, where, args, null, null, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (exists) {
            // With both ids null, values is empty and no update is issued.
            if (values.size() > 0) {
                db.update(CircleIdDao.TABLE_NAME, values, where, args);
            }
        } else {
            values.put(CircleIdDao.COLUMN_NAME_USER_ID, userId);
            values.put(CircleIdDao.COLUMN_NAME_CLASS_ID, classId);
            // A new row stores "0" for an id that is not given: saveCircleId(u, c, "17", null)
            // inserts classCircleId "17" and parentCircleId "0".
            if (classCircleId == null) {
                values.put(CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID, "0");
            }
            if (parentCircleId == null) {
                values.put(CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID, "0");
            }
            db.insert(CircleIdDao.TABLE_NAME, null, values);
        }
    }

    /**
     * "classCircleId,parentCircleId", or "" when nothing is kept.
     */
    public synchronized String getCircleIds(String userId, String classId) {
        Cursor cursor = db().query(CircleIdDao.TABLE_NAME,
                new String[]{CircleIdDao.COLUMN_NAME_CLASSCIRCLE_ID, CircleIdDao.COLUMN_NAME_PARENTCIRCLE_ID},
                CircleIdDao.COLUMN_NAME_USER_ID + "=? and " + CircleIdDao.COLUMN_NAME_CLASS_ID + "=?",
                new String[]{userId, classId}, null, null, null);
        String result = "";
        if (cursor.moveToFirst()) {
            // For the row above this gives "17,0".
            result = cursor.getString(0) + "," + cursor.getString(1);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when the conversation has no row; conversation_id is the primary key, so at
     * most one row matches.
     */
    public synchronized MsgToTopBean getMsgToTopBean(String conversationId) {
        Cursor cursor = db().query(ConversationToTopDao.TABLE_NAME, null,
                ConversationToTopDao.CONVERSATION_ID + "=?", new String[]{conversationId}, null, null, null);
        MsgToTopBean bean = null;
        if (cursor.moveToFirst()) {
            bean = new MsgToTopBean();
            bean.setConversationId(cursor.getString(cursor.getColumnIndex(ConversationToTopDao.CONVERSATION_ID)));
            bean.setIsToTop(cursor.getString(cursor.getColumnIndex(ConversationToTopDao.MSG_TO_TOP)));
            bean.setTime(cursor.getString(cursor.getColumnIndex(ConversationToTopDao.TIME)));
        }
        cursor.close();
        return bean;
    }

    private ContentValues toTopValues(MsgToTopBean bean) {
        ContentValues values = new ContentValues();
        values.put(ConversationToTopDao.CONVERSATION_ID, bean.getConversationId());
        values.put(ConversationToTopDao.MSG_TO_TOP, bean.getIsToTop());
        values.put(ConversationToTopDao.TIME, bean.getTime());
        return values;
    }

    /**
     * Returns the number of rows changed; 0 means the conversation has no row yet, and only
     * insertMsgToTop creates one.
     */
    public synchronized int updateMsgToTop(MsgToTopBean bean) {
        return db().update(ConversationToTopDao.TABLE_NAME, toTopValues(bean),
                ConversationToTopDao.CONVERSATION_ID + "=?", new String[]{bean.getConversationId()});
    }

    /**
     * This is a plain insert. If the conversation already has a row, the primary key rejects it
     * and SQLiteDatabase.insert returns -1 instead of throwing.
     */
    public synchronized long insertMsgToTop(MsgToTopBean bean) {
        return db().insert(ConversationToTopDao.TABLE_NAME, null, toTopValues(bean));
    }

    /**
     * chatType is bound as text against an INTEGER column; SQLite applies the column's affinity,
     * so "1" matches 1.
     */
    public synchronized UserDisturbBean getUserDisturb(String conversationId, int chatType) {
        Cursor cursor = db().query(UserDisturbDao.TABLE_NAME, null,
                UserDisturbDao.CONVERSATION_ID + "=? and " + UserDisturbDao.CHAT_TYPE + "=?",
                new String[]{conversationId, String.valueOf(chatType)}, null, null, null);
        UserDisturbBean bean = null;
        if (cursor.moveToFirst()) {
            bean = new UserDisturbBean();
            // The id and chat type come from the arguments; only the status is read from the row.
            bean.setConversation_id(conversationId);
            bean.setDisturb_status(cursor.getInt(cursor.getColumnIndex(UserDisturbDao.DISTURB_STATUS)));
            bean.setChat_type(chatType);
        }
        cursor.close();
        return bean;
    }

    /**
     * Inserts the record or replaces the one kept for the same conversation and chat type.
     */
    public synchronized void updateUserDisturb(UserDisturbBean bean) {
        ContentValues values = new ContentValues();
        values.put(UserDisturbDao.CONVERSATION_ID, bean.getConversation_id());
        values.put(UserDisturbDao.DISTURB_STATUS, bean.getDisturb_status());
        values.put(UserDisturbDao.CHAT_TYPE, bean.getChat_type());
        // REPLACE removes any row with the same (conversation_id, chat_type) key before inserting,
        // so a second call for the pair overwrites it.
        db().replace(UserDisturbDao.TABLE_NAME, null, values);
    }

    /**
     * Looks up by IM group id, the table's primary key, and returns null when that group is not
     * kept.
     */
    public synchronized GroupInfoBean getGroupInfo(String easeGroupId) {
        Cursor cursor = db().query(GroupDao.TABLE_NAME, null,
                GroupDao.IM_GROUP_NAME_ID + "=?", new String[]{easeGroupId}, null, null, null);
        GroupInfoBean bean = null;
        if (cursor.moveToFirst()) {
            bean = new GroupInfoBean();
            bean.setGroupId(cursor.getString(cursor.getColumnIndex(GroupDao.GROUP_NAME_ID)));
            bean.setEasemobId(cursor.getString(cursor.getColumnIndex(GroupDao.IM_GROUP_NAME_ID)));
            bean.setGroupName(cursor.getString(cursor.getColumnIndex(GroupDao.GROUP_NAME_NICK)));
            bean.setLogo(cursor.getString(cursor.getColumnIndex(GroupDao.GROUP_NAME_AVATAR)));
        }
        cursor.close();
        return bean;
    }

    public synchronized void deleteGroupInfo(String groupId) {
        // Matches on the server group id, which is not a key, so every row carrying that id is
        // deleted.
        db().delete(GroupDao.TABLE_NAME, GroupDao.GROUP_NAME_ID + "=?", new String[]{groupId});
    }

    public synchronized void clearGroupInfo() {
        db().delete(GroupDao.TABLE_NAME, null, null);
    }

    /**
     * Renames a group and sets its logo, found by its IM group id; a group created on another
     * device has no row yet, so it is saved.
     */
    public synchronized void updateGroupInfo(GroupInfoBean bean) {
        ContentValues values = new ContentValues();
        values.put(GroupDao.GROUP_NAME_NICK, bean.getGroupName());
        values.put(GroupDao.GROUP_NAME_AVATAR, bean.getLogo());
        // update returns the number of rows changed. When that is 0, there is no row for this IM
        // id, and saveGroupInfo writes the whole bean, including its server groupId.
        if (db().update(GroupDao.TABLE_NAME, values, GroupDao.IM_GROUP_NAME_ID + "=?", new String[]{bean.getEasemobId()}) == 0) {
            saveGroupInfo(bean);
        }
    }

    public synchronized void saveGroupInfo(GroupInfoBean bean) {
        ContentValues values = new ContentValues();
        values.put(GroupDao.GROUP_NAME_ID, bean.getGroupId());
        values.put(GroupDao.IM_GROUP_NAME_ID, bean.getEasemobId());
        values.put(GroupDao.GROUP_NAME_NICK, bean.getGroupName());
        values.put(GroupDao.GROUP_NAME_AVATAR, bean.getLogo());
        // REPLACE on the IM group id key overwrites any earlier row for that group in full.
        db().replace(GroupDao.TABLE_NAME, null, values);
    }
}
