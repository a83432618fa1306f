package cn.com.melvonex.lxx.module.im;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter().getView(position, null, list);
    }

    private static void longPressMenu(ListView list, int position, int item) {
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
        Thread.sleep(5);
        ImTestSupport.receive("1003", "张妈妈", "老师好[哈哈]");
        ImTestSupport.receive("1003", "张妈妈", "请问作业是什么");
        shadowOf(getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("张妈妈", text(first, R.id.im_user_name));
        assertEquals("请问作业是什么", text(first, R.id.im_last_msg));
        assertEquals("2", text(first, R.id.im_unread_msg_tv));
        assertEquals("李老师", text(row(list, 1), R.id.im_user_name));
        assertEquals("1", text(row(list, 1), R.id.im_unread_msg_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_im_dot).getVisibility());

        longPressMenu(list, 1, R.id.msgToTop);
        assertEquals("李老师", text(row(list, 0), R.id.im_user_name));

        longPressMenu(list, 0, R.id.deleteConversation);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("张妈妈", text(row(list, 0), R.id.im_user_name));
        assertNull(com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("1002"));
    }
}
