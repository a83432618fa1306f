/*
 * Checks the conversation list on the messages tab. Covered are newest-first order, unread badges
 * and the tab dot, pinning and deleting from the long-press menu, a date for an old message, and a
 * CMD message removing a friend's conversation. Messages arrive through the IM client's
 * receiveMessage, and the main looper is idled before the list is read. The row helper lays the
 * list out and builds fresh views, so each read reflects the adapter's current data.
 */
package cn.com.melvonex.lxx.module.im;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTabTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The fixed 1080×1920 layout lets a row view be built without the list having been drawn.
     */
    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getView(position, null, list);
    }

    private static void longPressMenu(ListView list, int position, int item) {
        // Calls the long-press listener directly with a fresh row, then clicks the chosen item in
        // the AlertDialog it showed. Idling afterwards lets the list refresh.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        menu.getWindow().findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void conversationsShowNewestFirstWithUnreadCountsAndCanBePinnedAndDeleted() throws Exception {
        MainActivity main = ImTestSupport.openMessagesTab("13800000001").get();
        ListView list = ImTestSupport.conversationList(main);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_im_dot).getVisibility());

        ImTestSupport.receive("1002", "李老师", "明天开会");
        // The 5 ms gap gives 张妈妈's messages later times than 李老师's, so her conversation sorts
        // first.
        Thread.sleep(5);
        ImTestSupport.receive("1003", "张妈妈", "老师好[哈哈]");
        ImTestSupport.receive("1003", "张妈妈", "请问作业是什么");
        shadowOf(getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("张妈妈", text(first, R.id.im_user_name));
        assertEquals("请问作业是什么", text(first, R.id.im_last_msg));
        // 1003 sent two unread messages and 1002 one.
        assertEquals("2", text(first, R.id.im_unread_msg_tv));
        assertEquals("李老师", text(row(list, 1), R.id.im_user_name));
        assertEquals("1", text(row(list, 1), R.id.im_unread_msg_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_im_dot).getVisibility());

        // Pinning 李老师 at row 1 moves that conversation above the newer one.
        longPressMenu(list, 1, R.id.msgToTop);
        assertEquals("李老师", text(row(list, 0), R.id.im_user_name));

        // Deleting the pinned row 0 also removes the conversation from the IM client.
        longPressMenu(list, 0, R.id.deleteConversation);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张妈妈", text(row(list, 0), R.id.im_user_name));
        assertNull(EMClient.getInstance().chatManager().getConversation("1002"));
    }

    @Test
    public void aMessageFiftyDaysOldShowsItsDate() throws Exception {
        MainActivity main = ImTestSupport.openMessagesTab("13800000001").get();
        // 50 × 24 × 60 × 60 × 1000 = 4,320,000,000 ms is beyond the int range. The 50L makes the
        // product a long so it does not overflow.
        long fiftyDaysAgo = System.currentTimeMillis() - 50L * 24 * 60 * 60 * 1000;
        EMMessage old = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        old.setFrom("1002");
        old.setMsgTime(fiftyDaysAgo);
        old.addBody(new EMTextMessageBody("学期总结"));
        old.setAttribute("fromName", "李老师");
        old.setAttribute("fromUserId", "1002");
        old.setAttribute("fromPhoto", "");
        EMClient.getInstance().chatManager().receiveMessage(old);
        shadowOf(getMainLooper()).idle();

        View row = row(ImTestSupport.conversationList(main), 0);
        // The expected MM-dd text is built from the same timestamp, so the check holds on any day.
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(fiftyDaysAgo)), text(row, R.id.im_msg_time));
    }

    @Test
    public void aFriendWhoDeletedMeLeavesTheList() throws Exception {
        MainActivity main = ImTestSupport.openMessagesTab("13800000001").get();
        ImTestSupport.receive("1002", "李老师", "明天开会");
        ImTestSupport.receive("1003", "张妈妈", "老师好");
        shadowOf(getMainLooper()).idle();
        ListView list = ImTestSupport.conversationList(main);
        assertEquals(2, list.getAdapter().getCount());

        // A CMD message from 1003 whose body is 1003 makes the list drop that conversation and
        // leaves 李老师.
        EMMessage deleted = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        deleted.setFrom("1003");
        deleted.addBody(new EMCmdMessageBody("1003"));
        EMClient.getInstance().chatManager().receiveMessage(deleted);
        shadowOf(getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李老师", text(row(list, 0), R.id.im_user_name));
    }
}
