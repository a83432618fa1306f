/*
 * Stores and reads the newest class-circle and parent-circle ids for a user and class. Each method
 * hands its arguments straight to the DBManager singleton, which does the database work. The
 * constants name the table and its columns.
 */
package cn.com.melvonex.lxx.module.im.db;

import android.content.Context;

public class CircleIdDao{
	public static final String TABLE_NAME = "CIRCLE_NEWEST_ID";
	public static final String COLUMN_NAME_USER_ID = "userId";
	public static final String COLUMN_NAME_CLASS_ID = "classId";
	public static final String COLUMN_NAME_CLASSCIRCLE_ID = "classCircleId";
	public static final String COLUMN_NAME_PARENTCIRCLE_ID = "parentCircleId";

    public CircleIdDao(Context context) {

    }

    /**
     * All four ids go to DBManager unchanged.
     */
    public void saveCircleId(String userId, String classId, String classCircleId, String parentCircleId) {
        DBManager.getInstance().saveCircleId(userId, classId, classCircleId, parentCircleId);
    }

    /**
     * 根据userId和classId获取最新的classCircleId和parentCircleId
     */
    public String getCircleId(String userId, String classId) {
        // Both circle ids come back as one String, in the format DBManager builds.
        return DBManager.getInstance().getCircleIds(userId, classId);
    }
}
