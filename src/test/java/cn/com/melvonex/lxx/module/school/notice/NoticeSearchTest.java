/*
 * Drives the notice search screen for a teacher and for a parent, each reaching it from their own
 * notice list's search button. Each test logs in through NoticeScreens.openFromHomeGrid, taps
 * search, checks the "type" extra on the started intent and launches NoticeSearchActivity from it.
 * Every query then goes through the private search helper. The helper types the words, taps 搜索 and
 * waits until the result list holds a new adapter object. Rows are read with NoticeScreens.row and
 * text, and the parent test reads the signing result back from the server's receipts table with
 * signStatus.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.notice.search.NoticeSearchActivity;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.row;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.signStatus;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NoticeSearchTest extends AppTestBase {

    /** Types the words and taps 搜索; waits for the answer (results or the not-found toast). */
    private static void search(final NoticeSearchActivity search, String words) throws Exception {
        // Clears earlier toasts so that getTextOfLatestToast after this search can only return a
        // toast this search raised.
        ShadowToast.reset();
        type(search, R.id.school_search_edit, words);
        // The start button must read 搜索 at this point; if it shows anything else, the helper fails
        // here rather than at a later, less clear assertion.
        assertEquals("搜索", ((TextView) search.findViewById(R.id.school_search_start)).getText().toString());
        final ListView results = (ListView) search.findViewById(R.id.content_view);
        // Remembers the identity of the current adapter, or -1 when there is none. A search that
        // returns the same row count as the last one (3, then 3 again) can then still be told
        // apart from the previous answer.
        final int before = results.getAdapter() == null ? -1 : System.identityHashCode(results.getAdapter());
        click(search, R.id.school_search_start);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Completion means the list holds a different adapter object, so a search that
                // finds nothing must also install a new adapter for this wait to end.
                return results.getAdapter() != null && System.identityHashCode(results.getAdapter()) != before;
            }
        });
    }

    /**
     * Inflates the month grid's cell at index tag with no recycled view and clicks its text, which
     * reaches the click handler the adapter sets on that cell. Below, 4 narrows the range so the
     * 2020 notices drop out, and 0 brings all three back.
     */
    private static void pickRange(NoticeSearchActivity search, int tag) {
        GridView tags = (GridView) search.findViewById(R.id.school_search_month_gridview);
        tags.getAdapter().getView(tag, null, tags).findViewById(R.id.school_search_tag_text).performClick();
    }

    @Test
    public void teacherSearchesSentNoticesByTextAndDateRange() throws Exception {
        // 13800000001 opens the sent-notice list, whose search button must be visible.
        NoticeListActivity list = launch(NoticeScreens.openFromHomeGrid("13800000001"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.notice_list_search).getVisibility());
        click(list, R.id.notice_list_search);
        Intent open = waitForStarted(list);
        // Type 0 marks a search over sent notices; the parent test expects 1 for received notices.
        assertEquals(0, open.getIntExtra("type", -1));
        NoticeSearchActivity search = launch(open);
        ListView results = (ListView) search.findViewById(R.id.content_view);

        search(search, "通知");
        // 通知 matches all three sent notices, while 运动会 below narrows the result to one row.
        assertEquals(3, results.getAdapter().getCount());
        search(search, "运动会");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("运动会通知", text(row(results, 0), R.id.notice_send_title));
        // The sent row shows signed and unsigned receiver counts, here one of each.
        assertEquals("已签收（1）", text(row(results, 0), R.id.notice_send_sign));
        assertEquals("未签收（1）", text(row(results, 0), R.id.notice_send_unsign));

        // the signed count opens the notice itself
        row(results, 0).findViewById(R.id.notice_send_sign).performClick();
        // Tapping the signed count starts NoticeParentDetailActivity, and the title fills in only
        // after its data arrives, hence the wait.
        final NoticeParentDetailActivity detail = launch(waitForStarted(search));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "运动会通知".equals(((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
            }
        });

        // all three were sent in 2020: none within a year
        pickRange(search, 4);
        // Uses the same words that found three rows before, so the not-found toast can only come
        // from the date range.
        search(search, "通知");
        assertEquals("抱歉，未查到相关通知。", ShadowToast.getTextOfLatestToast());
        // When nothing is found, the results container is hidden; range 0 below makes it visible
        // again with all three rows.
        assertEquals(View.GONE, search.findViewById(R.id.refresh_view).getVisibility());
        pickRange(search, 0);
        search(search, "通知");
        assertEquals(View.VISIBLE, search.findViewById(R.id.refresh_view).getVisibility());
        assertEquals(3, results.getAdapter().getCount());
    }

    @Test
    public void parentSearchesReceivedNoticesAndSignsFromTheResult() throws Exception {
        // 13800000003 is a parent, who gets the received-notice list with its own search button
        // id.
        NoticeParentListActivity list = launch(NoticeScreens.openFromHomeGrid("13800000003"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.notice_parent_list_search).getVisibility());
        click(list, R.id.notice_parent_list_search);
        Intent open = waitForStarted(list);
        assertEquals(1, open.getIntExtra("type", -1));
        NoticeSearchActivity search = launch(open);
        final ListView results = (ListView) search.findViewById(R.id.content_view);

        // 家长会 matches the one notice (9002) this parent received.
        search(search, "家长会");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("家长会通知", text(row(results, 0), R.id.notice_send_title));
        assertEquals("王老师老师", text(row(results, 0), R.id.notice_receive_src));
        assertEquals("发送对象：一年级1班家长;", text(row(results, 0), R.id.notice_receiversName));
        assertEquals("点击确认收到", text(row(results, 0), R.id.notice_receive_sign));
        // Taps 点击确认收到 on a freshly drawn row, then waits until a redrawn row reads 已签收, meaning
        // the signing request came back.
        row(results, 0).findViewById(R.id.notice_receive_sign).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已签收".equals(text(row(results, 0), R.id.notice_receive_sign));
            }
        });
        // The receipt for notice 9002 and this parent's account now has signStatus 1 in the server
        // store.
        assertEquals(1, signStatus(server.store(), "9002", "13800000003"));

        // a newer unsigned notice: its row, redrawn for the signed one, no longer signs it
        JsonObject newer = server.store().find("notices", "id", "9002").deepCopy();
        newer.addProperty("id", "9004");
        // The later createdTime is why the copy comes first in the results: row 0 is unsigned 9004
        // and row 1 is signed 9002.
        newer.addProperty("createdTime", "2020-11-03 16:00");
        server.store().insert("notices", newer);
        // An unsigned receipt (signStatus 0) for user 1003 makes the copy appear as not yet
        // signed.
        server.store().insert("receipts", Store.row("msgId", "9004", "userId", "1003", "signStatus", 0, "signDate", ""));
        search(search, "家长会");
        View drawn = results.getAdapter().getView(0, null, results);
        assertEquals("点击确认收到", text(drawn, R.id.notice_receive_sign));
        // Passes row 0's view back as the recycled view for row 1. The adapter must reset the
        // label to 已签收 and remove the click listener it set for the unsigned row; otherwise
        // tapping the signed row would sign 9004.
        drawn = results.getAdapter().getView(1, drawn, results);
        assertEquals("已签收", text(drawn, R.id.notice_receive_sign));
        assertFalse(drawn.findViewById(R.id.notice_receive_sign).hasOnClickListeners());
    }
}
