/*
 * Adds ten activities for class 101 next to the two fixture ones, then checks paging in two lists:
 * the class tab of ActiveListActivity, opened from the home grid, and ClassActiveActivity, started
 * directly. Each list first shows 10 rows, and one pull up at the end brings it to 12. A further
 * wait of two seconds of looper time shows that the count stays at 12, so the next page is added
 * only once.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.row;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tabList;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Class activities come 10 a page; a pull up at the end adds the next page once. The older
 * class-only list (ClassActiveActivity) has no starter in the app, so it is started directly.
 */
public class ActiveListPagingTest extends AppTestBase {

    @Test
    public void pullUpAddsTheNextPageOnceInTheClassTabAndTheOlderClassList() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // Ids 301 to 310 and names 活动1 to 活动10, all with the same times and creator, so only
            // the name tells the rows apart.
            server.store().insert("activities", Store.row("activityId", String.valueOf(300 + i), "type", 0,
                    "classIds", "101", "name", "活动" + i, "address", "操场", "activeDes", "", "activeNotice", "1",
                    "startTime", 4084304400000L, "endTime", 4084311600000L, "applyEndTime", 4083991200000L,
                    "createrUserId", "1001", "coverId", "", "cancelled", 0));
        }
        ActiveListActivity tabs = ActiveScreens.openFromHomeGrid("13800000001").get();
        // Tab 0 with 10 rows, the first page.
        ListView tab = tabList(tabs, 0, 10);
        pullUpAtTheEnd(tab, 12);
        // After paging, 活动10 is at row 0 and the fixture 班级读书会 closes the list at row 11.
        assertEquals("活动10", text(row(tab, 0), R.id.school_active_title));
        assertEquals("班级读书会", text(row(tab, 11), R.id.school_active_title));

        Activity older = ActiveScreens.start(new Intent(app(), ClassActiveActivity.class)).get();
        ListView list = (ListView) older.findViewById(R.id.content_view);
        waitForRows(list, 10);
        pullUpAtTheEnd(list, 12);
        // The older list shows the two fixture rows last, 亲子手工课 then 班级读书会, after the ten inserted
        // ones.
        assertEquals("亲子手工课", text(row(list, 10), R.id.school_active_title));
        assertEquals("班级读书会", text(row(list, 11), R.id.school_active_title));
    }

    /** Scrolls the list to its last row, pulls up past the footer and waits for this many rows. */
    private static void pullUpAtTheEnd(ListView list, int rows) throws Exception {
        // The list's parent is cast to PullToRefreshLayout, so the list must sit directly inside
        // one.
        pullUp((PullToRefreshLayout) list.getParent(), list);
        waitForRows(list, rows);
        // Letting two more seconds pass and counting again shows that no second load added rows
        // after the first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(rows, list.getAdapter().getCount());
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The parent layout must also be VISIBLE, so a matching count while the list's
                // container is hidden does not end the wait.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows
                        && ((View) list.getParent()).getVisibility() == View.VISIBLE;
            }
        });
    }
}
