/*
 * A plain serializable holder for one conversation's do-not-disturb record. It carries the
 * conversation id, the disturb status and the chat type. DBManager returns and accepts it through
 * UserDisturbDao.
 */
package cn.com.melvonex.lxx.module.im.db;

import java.io.Serializable;

public class UserDisturbBean implements Serializable {
	private String conversation_id;
	/**
	 * Unset int fields default to 0, so a new bean reports status 0 and chat type 0.
	 */
	private int disturb_status;
	private int chat_type;

	public int getChat_type() {
		return chat_type;
	}

	public void setChat_type(int chat_type) {
		this.chat_type = chat_type;
	}

	public String getConversation_id() {
		return conversation_id;
	}

	public void setConversation_id(String conversation_id) {
		this.conversation_id = conversation_id;
	}

	public int getDisturb_status() {
		return disturb_status;
	}

	public void setDisturb_status(int disturb_status) {
		this.disturb_status = disturb_status;
	}

	@Override
	public String toString() {
		// Prints all three fields for logging.
		return "UserDisturbBean{" +
				"conversation_id='" + conversation_id + '\'' +
				", disturb_status=" + disturb_status +
				", chat_type=" + chat_type +
				'}';
	}
}
