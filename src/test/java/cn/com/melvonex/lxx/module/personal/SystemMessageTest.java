/*
 * Walks the system message list of account 13800000003, which the stub data gives two messages.
 * The test lists them, opens the older one and sees it marked read on the server, and checks that
 * a tap during the reload on resume opens nothing. It then deletes the newest by long press and
 * confirms the row is gone from the list and from the "sysMsgs" table. Each step relies on the
 * list state left by the one before, so the order of steps matters.
 */
package cn.com.melvonex.lxx.module.personal;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.personal.personmessage.PersonalMessageActivity;
import cn.com.melvonex.lxx.module.personal.personmessage.PersonalMessageDetailActivity;
import cn.com.melvonex.lxx.module.personal.personmessage.bean.Message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SystemMessageTest extends MeTabTestBase {

    @Test
    public void listOpenOneAndDeleteOne() throws Exception {
        MainActivity main = openMeTab("13800000003");
        final PersonalMessageActivity messages = open(main, R.id.pessonal_sys);
        final ListView list = (ListView) messages.findViewById(R.id.content_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter fills after the server replies, so the count is polled until both
                // messages are there.
                return list.getAdapter().getCount() == 2;
            }
        });
        // newest first
        assertEquals("孩子已关联", ((Message) list.getAdapter().getItem(0)).getTitle());

        // Row 1 is the older message, whose detail shows "欢迎使用乐学学" and whose store id is 501.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detailIntent = shadowOf(messages).getNextStartedActivity();
        final PersonalMessageDetailActivity detail = launch(detailIntent);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.message_title).equals("欢迎使用乐学学");
            }
        });
        assertEquals("您已成功加入一年级1班，可以查看班级通知和作业。", text(detail, R.id.message_convent));
        // Opening the detail is what marks message 501 as read in the store.
        assertEquals(1, server.store().find("sysMsgs", "id", "501").get("hasRead").getAsInt());

        // back on the list it reloads; a tap on a row meanwhile opens nothing
        messages.onResume();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(null, shadowOf(messages).getNextStartedActivity());
        // After the reload, row 1 shows the read flag the server now holds.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Message) list.getAdapter().getItem(1)).getHasRead() == 1;
            }
        });

        // The long-press listener is called directly with a null view on row 0, the newest message
        // (id 502), and the confirm dialog's yes button deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirmDialog(R.id.app_common_dialog_yes);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // One row is left, message 501, and 502 no longer exists in the store.
        assertEquals("欢迎使用乐学学", ((Message) list.getAdapter().getItem(0)).getTitle());
        assertEquals(null, server.store().find("sysMsgs", "id", "502"));
    }
}
