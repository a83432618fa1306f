/*
 * Caches group details and keeps them current. A group can be read by id, updated, saved, deleted
 * singly or all cleared at once. Each call goes directly to the DBManager singleton, so this class
 * holds no state of its own. The constants name the table and its columns.
 */
package cn.com.melvonex.lxx.module.im.db;

public class GroupDao {

	public static final String TABLE_NAME = "group_info_table";

	public static final String GROUP_NAME_ID = "group_id";
	public static final String IM_GROUP_NAME_ID = "im_group_id";
	public static final String GROUP_NAME_NICK = "group_name";
	public static final String GROUP_NAME_AVATAR = "group_avatar";

	public GroupInfoBean getGroupInfo(String easeGroupId) {
        return DBManager.getInstance().getGroupInfo(easeGroupId);
	}

	/**
	 * Removes one group's entry, unlike clearGroupInfo below.
	 */
	public void deleteGroupInfo(String group_id) {
        DBManager.getInstance().deleteGroupInfo(group_id);
	}

	/**
	 * Takes no id, so it acts on every group entry in one call.
	 */
	public void clearGroupInfo() {
        DBManager.getInstance().clearGroupInfo();
	}

	public void updateGroupInfo(GroupInfoBean groupInfoBean) {
        DBManager.getInstance().updateGroupInfo(groupInfoBean);
	}

	public void saveGroupInfo(GroupInfoBean groupInfoBean) {
        DBManager.getInstance().saveGroupInfo(groupInfoBean);
	}

}
