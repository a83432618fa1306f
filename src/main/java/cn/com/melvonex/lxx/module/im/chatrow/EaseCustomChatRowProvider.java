/*
 * Contract for extra chat row kinds: how many there are, which kind a message is, and the row
 * built for it.
 */
package cn.com.melvonex.lxx.module.im.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
	int getCustomChatRowTypeCount();
	int getCustomChatRowType(EMMessage message);
	EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
