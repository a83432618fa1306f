/*
 * Takes a plain group member through the details screen of a group whose creator is 1001. The
 * member pins, mutes, searches history, blocks messages, clears history and leaves. Each switch is
 * checked against the local DAO, the IM client or the server's member table. Leaving is then
 * passed back to the chat as the details screen's result, which closes the chat too.
 */
package cn.com.melvonex.lxx.module.im;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.im.db.ConversationToTopDao;
import cn.com.melvonex.lxx.module.im.db.UserDisturbDao;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupDetailsMemberTest extends AppTestBase {

    @Test
    public void memberPinsMutesBlocksClearsAndLeavesTheGroup() throws Exception {
        // 1001 comes first and so becomes the creator; user 1002 logs in below as an ordinary
        // member.
        ImTestSupport.serverGroup(server, "家校群", 0, "1001", "1002", "1003");
        MainActivity main = ImTestSupport.openMessagesTab("13800000002").get();
        ImTestSupport.receiveInGroup("img1", "g1", "家校群", "1001", "王老师", "明天春游");
        shadowOf(getMainLooper()).idle();
        ListView conversations = ImTestSupport.conversationList(main);
        conversations.performItemClick(null, 0, 0);
        final ChatActivity chat = launch(waitForStarted(main));
        click(chat, R.id.chat_detail);
        // The details screen is started for a result. Its Intent is kept so the same result can be
        // delivered to the chat at the end.
        Intent detailIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        final ImChatRoomDetailActivity detail = launch(detailIntent);
        // The member sees 3 cells for the three members, while the owner test expects 5 for the
        // same group.
        GroupDetailsOwnerTest.waitForMembers(detail, 3);
        assertEquals("退出群聊", ((TextView) detail.findViewById(R.id.delete_or_out)).getText().toString());
        // A non-creator gets 退出群聊 on the button and no group-name row.
        assertEquals(View.GONE, detail.findViewById(R.id.groupName).getVisibility());

        click(detail, R.id.msg_to_top);
        // Pinning stores isToTop "1" locally under the IM id img1, not the app group id g1.
        assertEquals("1", new ConversationToTopDao().getMsgToTop("img1").getIsToTop());
        click(detail, R.id.group_info_disturb);
        // Switching do-not-disturb saves status 0 for img1.
        assertEquals(0, new UserDisturbDao().getUserDisturbBean("img1", 1).getDisturb_status());

        click(detail, R.id.search_chat_record);
        SearchChatRoomRecordActivity search = launch(waitForStarted(detail));
        type(search, R.id.record_search, "春游");
        ListView found = (ListView) search.findViewById(R.id.record_search_result);
        assertEquals("王老师", ChatTest.text(ChatTest.row(found, 0), R.id.im_user_name));
        found.performItemClick(null, 0, 0);
        Intent jump = waitForStarted(search);
        assertEquals(2, jump.getIntExtra("chatType", 0));
        assertEquals("家校群", jump.getStringExtra("toName"));
        // msgPosition 0 is the index of the found message, which is the only message in the
        // conversation.
        assertEquals(0, jump.getIntExtra("msgPosition", -1));

        click(detail, R.id.shield_msg_switch);
        // Blocking hides the do-not-disturb row. The block reaches the IM group asynchronously,
        // hence the wait.
        assertEquals(View.GONE, detail.findViewById(R.id.group_msg_disturb_layout).getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return EMClient.getInstance().groupManager().getGroupFromServer("img1").isMsgBlocked();
            }
        });
        ImTestSupport.receiveInGroup("img1", "g1", "家校群", "1001", "王老师", "这条被屏蔽");
        // The message sent while blocked is not stored, so the count stays at 1.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("img1").getAllMsgCount());

        click(detail, R.id.clear_chat_record);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // History is cleared only after OK in the confirm dialog.
        confirm.findViewById(R.id.btn_ok).performClick();
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("img1").getAllMsgCount());

        click(detail, R.id.delete_or_out);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // Leaving drops the local conversation and user 1002's server member row.
        assertNull(EMClient.getInstance().chatManager().getConversation("img1"));
        assertNull(server.store().find("imGroupMembers", "groupId", "g1", "userId", "1002"));
        // Passing the details screen's result code back makes the chat finish as well.
        shadowOf(chat).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertTrue(chat.isFinishing());
    }
}
