/*
 * Reads, updates and inserts the pin-to-top record of a conversation, keyed by conversation id.
 * All storage is done by the DBManager singleton. The constants name the table and its columns.
 */
package cn.com.melvonex.lxx.module.im.db;

public class ConversationToTopDao {

	public static final String TABLE_NAME = "msg_to_top_table";

	public static final String CONVERSATION_ID = "conversation_id";
	public static final String MSG_TO_TOP = "msg_to_top";
	public static final String TIME = "time";

	public MsgToTopBean getMsgToTop(String conversationId) {
        return DBManager.getInstance().getMsgToTopBean(conversationId);
	}

	/**
	 * The int result is whatever DBManager's update returns, passed back unchanged.
	 */
	public int updateMsgToTop(MsgToTopBean msgToTopBean) {
        return DBManager.getInstance().updateMsgToTop(msgToTopBean);
	}

	/**
	 * The long result comes straight from DBManager's insert.
	 */
	public long insertMsgToTop(MsgToTopBean msgToTopBean) {
        return DBManager.getInstance().insertMsgToTop(msgToTopBean);
	}
}
