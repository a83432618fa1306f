/*
 * Checks the group details screen from the creator's side: the member grid, inviting a student
 * from the picker, removing them, and renaming the group. The invite and removal each also land as
 * a tip message in the group conversation. The kept detailIntent is launched again after each
 * change to get a screen freshly loaded from the server. The last part shows the new name reaching
 * the chat's title and an attribute of a sent message. The grid helpers here are also used by the
 * member test.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.im.chooseperson.IMChoosePersonsActivity;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupDetailsOwnerTest extends AppTestBase {

    /**
     * The adapter stays null until the member load returns, so both the null check and the exact
     * count are needed.
     */
    static void waitForMembers(final ImChatRoomDetailActivity detail, final int cells) throws Exception {
        final GridView grid = (GridView) detail.findViewById(R.id.member_gridview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == cells;
            }
        });
    }

    /**
     * Builds a new view for the cell and returns its name label, without depending on the grid
     * having been laid out.
     */
    static TextView cell(ImChatRoomDetailActivity detail, int position) {
        GridView grid = (GridView) detail.findViewById(R.id.member_gridview);
        return (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_name);
    }

    /**
     * Clicks a freshly built cell view. What happens depends on the cell: members fill the first
     * positions and action cells follow them.
     */
    static void tapCell(ImChatRoomDetailActivity detail, int position) {
        GridView grid = (GridView) detail.findViewById(R.id.member_gridview);
        grid.getAdapter().getView(position, null, grid).performClick();
    }

    /**
     * Reads the last message's body and assumes it is a text message.
     */
    private static String lastText(String conversationId) {
        EMMessage last = EMClient.getInstance().chatManager().getConversation(conversationId).getLastMessage();
        return ((EMTextMessageBody) last.getBody()).getMessage();
    }

    @Test
    public void ownerSeesTheMembersInvitesRemovesAndRenames() throws Exception {
        ImTestSupport.serverGroup(server, "家校群", 0, "1001", "1002", "1003");
        MainActivity main = ImTestSupport.openMessagesTab("13800000001").get();
        ImTestSupport.receiveInGroup("img1", "g1", "家校群", "1002", "李老师", "大家好");
        shadowOf(getMainLooper()).idle();
        ListView conversations = ImTestSupport.conversationList(main);
        assertEquals("家校群", ChatTest.text(ChatTest.row(conversations, 0), R.id.im_user_name));
        conversations.performItemClick(null, 0, 0);
        Intent chatIntent = waitForStarted(main);
        ChatActivity chat = launch(chatIntent);
        click(chat, R.id.chat_detail);
        Intent detailIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals("g1", detailIntent.getStringExtra("appGroupId"));

        ImChatRoomDetailActivity detail = launch(detailIntent);
        // Three members take cells 0 to 2 and the owner's grid adds two more cells, making 5.
        // Tapping cell 3 below opens the invite picker.
        waitForMembers(detail, 5);
        assertEquals("家校群", ((TextView) detail.findViewById(R.id.chat_details_title)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.app_common_nodata).getVisibility());
        assertEquals("王老师", cell(detail, 0).getText().toString());
        // 解散群聊 instead of 退出群聊 shows this is the creator's view.
        assertEquals("解散群聊", ((TextView) detail.findViewById(R.id.delete_or_out)).getText().toString());

        tapCell(detail, 3);
        final IMChoosePersonsActivity picker = launch(waitForStarted(detail));
        final ListView tree = (ListView) picker.findViewById(R.id.treeview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tree.getAdapter().getCount() == 2; // the class and the seeded friends
            }
        });
        tree.performItemClick(null, 0, 0);
        assertEquals("2/5", ChatTest.text(ChatTest.row(tree, 0), R.id.item_num));
        assertEquals("学生", ChatTest.text(ChatTest.row(tree, 3), R.id.item_name));
        // Ticking the 学生 row invites 张小明, as the tip message checked below shows.
        GroupChatCreateTest.tick(tree, 3);
        click(picker, R.id.app_common_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.isFinishing();
            }
        });
        assertEquals("邀请成员成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王老师邀请张小明进入群聊", lastText("img1"));

        // The earlier screen still holds the old list, so the saved Intent is launched again to
        // reload the members.
        detail = launch(detailIntent);
        waitForMembers(detail, 6);
        assertEquals("张小明", cell(detail, 3).getText().toString());
        // With 6 cells, tapping the last one (5) and then 张小明 at 3 removes him. Advancing the
        // looper 300 ms runs the delayed work these taps post.
        tapCell(detail, 5);
        tapCell(detail, 3);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForMembers(detail, 5);
        assertEquals("张小明被移除出群聊", lastText("img1"));

        click(detail, R.id.groupName);
        final IMEidtGroupNameActivity rename = launch(waitForStarted(detail));
        type(rename, R.id.name_edit, "家校沟通群");
        click(rename, R.id.name_edit_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rename.isFinishing();
            }
        });
        detail = launch(detailIntent);
        // The rename is checked on a new details screen, because the one that started the rename
        // was built with the old name.
        waitForMembers(detail, 5);
        assertEquals("家校沟通群", ((TextView) detail.findViewById(R.id.chat_details_title)).getText().toString());

        // the group came from another phone: the rename still reaches the chat's title and what it sends
        chat = launch(chatIntent);
        assertEquals("家校沟通群", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        ListView messages = (ListView) chat.findViewById(R.id.chat_message_list);
        // The three messages are 大家好, the invite tip at row 1 and the removal tip.
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("王老师邀请张小明进入群聊", ChatTest.text(ChatTest.row(messages, 1), R.id.tips));
        type(chat, R.id.chat_input, "改名了");
        click(chat, R.id.chat_send_btn);
        // A sent group message carries the group name under EXTRA_GROUP_NAME, and after the rename
        // it is the new name.
        assertEquals("家校沟通群", EMClient.getInstance().chatManager().getConversation("img1").getLastMessage()
                .getStringAttribute(ConfigParams.EXTRA_GROUP_NAME));
    }
}
