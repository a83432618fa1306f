/*
 * Reads and updates a conversation's do-not-disturb setting by delegating to the DBManager
 * singleton. A record is found by the chat partner or group id together with the chat type. The
 * constants name the table and its columns.
 */
package cn.com.melvonex.lxx.module.im.db;

public class UserDisturbDao {

	public static final String TABLE_NAME = "disturb_info_table";

	public static final String CONVERSATION_ID = "conversation_id";
	public static final String DISTURB_STATUS = "disturb_status";
	public static final String CHAT_TYPE = "chat_type";

	/**
	 * 获取userDisturbBean
	 *
	 * @param to_chat_user_id 单聊的用户id/群聊的群id
	 * @param chat_type       聊天室的类型
	 */
	public UserDisturbBean getUserDisturbBean(String to_chat_user_id, int chat_type) {
        return DBManager.getInstance().getUserDisturb(to_chat_user_id, chat_type);
	}

	/**
	 * The whole bean goes to DBManager, so all of its fields should be set first.
	 */
	public void updateDisturbBean(UserDisturbBean userDisturbBean) {
        DBManager.getInstance().updateUserDisturb(userDisturbBean);
	}
}
