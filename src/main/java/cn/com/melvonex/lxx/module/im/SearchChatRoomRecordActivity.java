/*
 * Reuses the inherited record search for a group chat and changes only where a tapped result
 * leads. onCreate reads the group's name, avatar, app group ID and chat ID from the intent. The
 * override then opens ChatActivity as a group chat with those group details, instead of the
 * matched message's sender.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.os.Bundle;

import cn.com.melvonex.lxx.module.im.bean.SearchChatRecordItemBean;

public class SearchChatRoomRecordActivity extends ImSearchChatRecordActivity {
    private String groupName, groupAvator, groupId, easemobId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupName = getIntent().getStringExtra("groupName");
        groupAvator = getIntent().getStringExtra("groupAvator");
        groupId = getIntent().getStringExtra("appGroupId");
        // This is the same "chatId" extra the parent stores in chatId; the search itself still
        // runs on the parent's field.
        easemobId = getIntent().getStringExtra("chatId");
    }

    @Override
    protected void jumpToChatActivity(SearchChatRecordItemBean searchChatRecordItemBean) {
        Intent intent = new Intent(this, ChatActivity.class);
        // chatType 2 opens the chat as a group chat, and "toName" and "toPhoto" carry the group's
        // details rather than the sender's.
        intent.putExtra("chatType", 2);
        intent.putExtra("toUserId", easemobId);
        intent.putExtra("toName", groupName);
        intent.putExtra("toPhoto", groupAvator);
        intent.putExtra("appGroupId", groupId);
        intent.putExtra("msgPosition", searchChatRecordItemBean.getPosition());
        startActivity(intent);
    }


}
