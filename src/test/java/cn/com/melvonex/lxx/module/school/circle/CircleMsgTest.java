/*
 * One end-to-end Robolectric scenario for the circle's message screen. A teacher login comments on
 * the post shown in the parent tab; the post's owner then logs in, sees the new-message notice,
 * opens the message list and pages into its history. The unread list and the history list are two
 * ListViews on the same activity. Their rows are read through their adapters with cell, and each
 * list is polled with waitFor until it has loaded.
 */
package cn.com.melvonex.lxx.module.school.circle;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CircleMsgTest extends CircleScreens {

    /**
     * Draws the row at position through the list's adapter, so when the adapter is a
     * HeaderViewListAdapter, positions count its footer too; then reads the text of the view with
     * the given id.
     */
    private static String cell(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void posterReadsTheNewPraiseAndCommentsThenTheHistory() throws Exception {
        // the head teacher comments on the parent's post (赵老师 has praised it already)
        CircleListActivity teacher = openCircle("13800000001");
        // Switches to the parent tab, whose feed is expected to show exactly one post.
        teacher.findViewById(R.id.circle_parent_tab).performClick();
        final ListViewLoadMore parentFeed = feed(teacher, "parentFragment", 1);
        row(parentFeed, 0).findViewById(R.id.circle_discuss).performClick();
        // The comment bar and send button are looked up inside the parent fragment's own view, not
        // on the activity.
        View bar = teacher.getSupportFragmentManager().findFragmentByTag("parentFragment").getView();
        ((EditText) bar.findViewById(R.id.circleEt)).setText("孩子们都很喜欢");
        bar.findViewById(R.id.sendTv).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posts(parentFeed).getDatas().get(0).getDiscuss().getData().size() == 1;
            }
        });

        CircleListActivity parent = openCircle("13800000003");
        assertEquals(View.VISIBLE, parent.findViewById(R.id.circle_msg_notice_rl).getVisibility());
        // Two new messages: the earlier praise and the comment just sent.
        assertEquals("2条新消息", text(parent.getWindow().getDecorView(), R.id.circle_msg_notice));
        parent.findViewById(R.id.circle_msg_notice).performClick();
        assertEquals(View.GONE, parent.findViewById(R.id.circle_msg_notice_rl).getVisibility());
        // Robolectric only records the started activity, so the recorded intent is launched by
        // hand.
        final CircleMsgListActivity msgs = launch(shadowOf(parent).getNextStartedActivity());

        final ListView unread = (ListView) msgs.findViewById(R.id.circle_msg_new_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows means two messages plus the footer; the footer turns the adapter into
                // a HeaderViewListAdapter, which is why its type is checked along with the count.
                return unread.getAdapter() instanceof HeaderViewListAdapter && unread.getAdapter().getCount() == 3;
            }
        });
        // The newest message, the comment, comes first, and its row also shows the commented
        // post's text.
        assertEquals("王老师", cell(unread, 0, R.id.circle_msg_name));
        assertEquals("孩子们都很喜欢", cell(unread, 0, R.id.circle_msg_content));
        assertEquals("周末带孩子去了科技馆，收获满满。", cell(unread, 0, R.id.circle_msg_circle_content));
        assertEquals("赵老师", cell(unread, 1, R.id.circle_msg_name));
        // Opening the messages resets the owner's homeCircleCount on the server to 0.
        assertEquals(0, Store.num(server.store().find("redDots", "userId", "1003"), "homeCircleCount"));

        // the footer: 点击查看更多消息
        View more = unread.getAdapter().getView(2, null, unread);
        // Position 2 is the footer itself, a TextView.
        assertEquals("点击查看更多消息", ((TextView) more).getText().toString());
        more.performClick();
        final ListViewLoadMore history = (ListViewLoadMore) msgs.findViewById(R.id.circle_msg_load_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = history.getAdapter();
                // Counts through the wrapped adapter so that header and footer rows are left out;
                // two history items are expected.
                return adapter != null && ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() == 2;
            }
        });
        // The history list takes the unread list's place on screen.
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, unread.getVisibility());
        assertEquals("王老师", cell(history, 0, R.id.circle_msg_name));
        assertEquals("赵老师", cell(history, 1, R.id.circle_msg_name));
    }
}
