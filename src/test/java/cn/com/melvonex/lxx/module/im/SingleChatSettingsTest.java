/*
 * Drives one private chat from the messages tab to its settings screen. It pins and mutes the
 * chat, searches its history and jumps to the one match, then clears the history and checks that
 * the search finds nothing. Messages arrive through ImTestSupport.receive. Each screen is reached
 * by clicking and then launching the Intent the previous activity started, so the screens must be
 * opened in this order. The settings activity stays open for the rest of the test and is clicked
 * again for search and for clearing.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;

import org.junit.Test;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.im.db.UserDisturbDao;
import cn.com.melvonex.lxx.module.main.MainActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SingleChatSettingsTest extends AppTestBase {

    @Test
    public void chatSettingsPinMuteFindAMessageAndClearTheHistory() throws Exception {
        ActivityController<MainActivity> controller = ImTestSupport.openMessagesTab("13800000001");
        // Three messages from 1003 follow one from 1002, so 1003 is the most recent chat and sits
        // in row 0 even before pinning. Its messages are, in order, index 0, 1 and 2, which the
        // search checks below rely on.
        ImTestSupport.receive("1002", "李老师", "周五开家长会");
        ImTestSupport.receive("1003", "张妈妈", "作业写完了");
        ImTestSupport.receive("1003", "张妈妈", "明天孩子请假一天");
        ImTestSupport.receive("1003", "张妈妈", "谢谢老师");
        // Idling the main looper runs any work the receives posted before the conversation list is
        // read.
        shadowOf(getMainLooper()).idle();
        ListView conversations = ImTestSupport.conversationList(controller.get());
        assertEquals("张妈妈", ChatTest.text(ChatTest.row(conversations, 0), R.id.im_user_name));
        conversations.performItemClick(null, 0, 0);
        ChatActivity chat = launch(waitForStarted(controller.get()));
        click(chat, R.id.chat_detail);
        ImSingleChatDetailActivity settings = launch(waitForStarted(chat));

        click(settings, R.id.msg_to_top);
        click(settings, R.id.shield_msg_switch);
        // After the mute switch, the local disturb record for user 1003 holds a status of 0.
        assertEquals(0, new UserDisturbDao().getUserDisturbBean("1003", 0).getDisturb_status());
        // Pausing and resuming the main screen makes it show the list again, and the pinned chat
        // must still be first.
        controller.pause().resume();
        assertEquals("张妈妈", ChatTest.text(ChatTest.row(conversations, 0), R.id.im_user_name));
        // A newer message from another user would otherwise put that chat on top; the pin must
        // keep 1003 in row 0.
        ImTestSupport.receive("1002", "李老师", "收到请回复");
        shadowOf(getMainLooper()).idle();
        assertEquals("张妈妈", ChatTest.text(ChatTest.row(conversations, 0), R.id.im_user_name));

        click(settings, R.id.search_chat_record);
        ImSearchChatRecordActivity search = launch(waitForStarted(settings));
        // Only the second of the three messages contains this word, so exactly one hit comes back.
        type(search, R.id.record_search, "请假");
        ListView found = (ListView) search.findViewById(R.id.record_search_result);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("张妈妈", ChatTest.text(ChatTest.row(found, 0), R.id.im_user_name));
        assertEquals("明天孩子请假一天", ChatTest.text(ChatTest.row(found, 0), R.id.msg_content));
        found.performItemClick(null, 0, 0);
        Intent jump = waitForStarted(search);
        // msgPosition is the message's index in the conversation: 1 here, because the match is the
        // second of three messages.
        assertEquals(1, jump.getIntExtra("msgPosition", -1));
        ChatActivity atMessage = launch(jump);
        // The chat opened at the message still lists all three messages of the conversation.
        assertEquals(3, ((ListView) atMessage.findViewById(R.id.chat_message_list)).getAdapter().getCount());

        click(settings, R.id.clear_chat_record);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only pressing btn_ok in the confirm dialog clears the history, after which the chat
        // manager returns no conversation for 1003.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertNull(EMClient.getInstance().chatManager().getConversation("1003"));
        click(settings, R.id.search_chat_record);
        search = launch(waitForStarted(settings));
        type(search, R.id.record_search, "请假");
        // With the history gone, the same query reports its empty result by toast.
        assertEquals("没有找到相应记录！", ShadowToast.getTextOfLatestToast());
    }
}
