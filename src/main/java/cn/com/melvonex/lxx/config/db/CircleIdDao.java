/*
 * Stores per-user, per-class circle IDs under fixed table and column names. The constants are also
 * read by config.db.DBManager to build its SQL, so renaming one changes the queries there too.
 */
package cn.com.melvonex.lxx.config.db;

import android.content.Context;

/**
 * Delegates to cn.com.melvonex.lxx.module.im.db.DBManager, not the DBManager in this package. The
 * Context argument is ignored.
 */
public class CircleIdDao {
    public static final String TABLE_NAME = "CIRCLE_NEWEST_ID";
    public static final String COLUMN_NAME_CLASS_ID = "classId";
    public static final String COLUMN_NAME_USER_ID = "userId";
    public static final String COLUMN_NAME_CLASSCIRCLE_ID = "classCircleId";
    public static final String COLUMN_NAME_PARENTCIRCLE_ID = "parentCircleId";

    public CircleIdDao(Context context) {

    }

  public void saveCircleId(String userId, String classId, String classCircleId, String parentCircleId){
    cn.com.melvonex.lxx.module.im.db.DBManager.getInstance().saveCircleId(userId, classId, classCircleId, parentCircleId);
  }

    /**
     * The lookup calls getCircleIds, with a plural name, on the other DBManager and returns its
     * string unchanged.
     */
    public String getCircleId(String userId, String classId) {
        return cn.com.melvonex.lxx.module.im.db.DBManager.getInstance().getCircleIds(userId, classId);
    }
}
