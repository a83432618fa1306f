/*
 * Checks that club lists load in pages through pull-up gestures. The first test seeds 15 join
 * requests to club 2002 in three states. It checks that the pending ones fill one page and then a
 * partial one, and that a further pull only shows the all-loaded toast. It then switches to all
 * records, where the handled requests come last. The second test seeds 11 activities, makes the
 * second page fail once by corrupting a stored field, and checks that the retry adds each row
 * once.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActivities;
import cn.com.melvonex.lxx.module.school.club.newmember.NewMembersApplyActivity;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.club.ClubScreens.open;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.row;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.rows;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.text;
import static org.junit.Assert.assertEquals;

/** The club lists come in pages of 10: a pull at the end adds the next page once. */
public class ClubPagingTest extends AppTestBase {

    @Test
    public void joinRequestsPageOnAndAllRecordsToo() throws Exception {
        // 12 waiting requests to 书法社 (newest first: 张三11 .. 张三0), 2 agreed and 1 refused before them
        Store store = server.store();
        // Users 0 to 2 get the second name and users 3 to 14 the first name, numbered 0 to 11.
        // applyStatus is 2 for i=0, 1 for i=1 and 2, and 0 for the other 12. Adding 10 to i keeps
        // the mobile number's suffix two digits: 10 for i=0 and 24 for i=14.
        for (int i = 0; i < 15; i++) {
            String userId = String.valueOf(3000 + i);
            store.insert("users", Store.row("userId", userId, "mobileNo", "139000000" + (10 + i), "password", "123456",
                    "userName", (i < 3 ? "李四" : "张三") + (i < 3 ? i : i - 3), "photo", "", "userMotto", "", "classId", "101"));
            store.insert("clubApplies", Store.row("applyId", String.valueOf(5000 + i), "associationId", "2002", "userId", userId,
                    "remark", "想学书法", "createdTime", "2020-10-01 08:00", "applyStatus", i == 0 ? 2 : i < 3 ? 1 : 0));
        }
        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid("13800000002");
        // The manager account has three joined rows, and row 1 is club 2002, whose requests are
        // opened.
        NewMembersApplyActivity requests = open(clubs, row(rows(clubs, R.id.club_joined_list, 3), 1).findViewById(R.id.appley_layout));
        PullToRefreshLayout layout = (PullToRefreshLayout) requests.findViewById(R.id.refresh_view);
        // The first page has 10 rows, newest first, so row 0 is i=14.
        ListView list = rows(requests, R.id.content_view, 10);
        assertEquals("张三11", text(row(list, 0), R.id.user_name));

        // The second page adds the last two pending requests. Row 9 is i=5 and row 11 is i=3.
        pullUp(layout, list);
        rows(requests, R.id.content_view, 12);
        assertEquals("张三2", text(row(list, 9), R.id.user_name));
        assertEquals("张三0", text(row(list, 11), R.id.user_name));
        // A third pull finds nothing more: it only shows the toast and leaves the count at 12.
        pullUp(layout, list);
        assertEquals("已加载全部数据", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.getAdapter().getCount());

        // all records: the handled ones come on the second page
        click(requests, R.id.checkAllRecord);
        final ListView all = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return all.getAdapter().getCount() == 10 && "张三11".equals(text(row(all, 0), R.id.user_name));
            }
        });
        // Page two adds the five handled requests. Row 14 is user i=0, with status 2, shown as
        // refused; status 1 is shown as agreed.
        pullUp(layout, list);
        rows(requests, R.id.content_view, 15);
        assertEquals("已同意", text(row(list, 13), R.id.status));
        assertEquals("李四0", text(row(list, 14), R.id.user_name));
        assertEquals("已拒绝", text(row(list, 14), R.id.status));
    }

    @Test
    public void activitiesPageOnWithoutRepeatingRows() throws Exception {
        Store store = server.store();
        // Eleven activities, ids 2300 to 2310, all with the same times, are added to club 2001.
        // With the existing activity there are 12, and the first page shows the last one inserted
        // first.
        for (int i = 0; i < 11; i++) {
            store.insert("clubActivities", Store.row("activityId", String.valueOf(2300 + i), "associationId", "2001", "uuid", "",
                    "name", "训练" + i, "address", "操场", "activeDes", "", "activeNotice", "1", "startTime", 4100086400000L,
                    "endTime", 4100094000000L, "applyEndTime", 4100000000000L, "createrUserId", "1001", "coverId", ""));
        }
        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid("13800000004");
        ClubActivities activities = open(clubs, row(rows(clubs, R.id.club_joined_list, 2), 0).findViewById(R.id.club_activity));
        ListView list = rows(activities, R.id.content_view, 10);
        assertEquals("训练10", text(row(list, 0), R.id.school_active_title));

        // the second page fails once (a server error); the next pull asks for it again
        JsonObject match = store.find("clubActivities", "name", "周末友谊赛");
        JsonElement start = match.get("startTime");
        match.addProperty("startTime", "x");
        PullToRefreshLayout layout = (PullToRefreshLayout) activities.findViewById(R.id.refresh_view);
        pullUp(layout, list);
        // answered() is called before the field is restored, so the failing request is served
        // while the bad value is still in place.
        answered();
        match.add("startTime", start);
        pullUp(layout, list);
        // The list reaches 12 rows and not more, so the retried page adds its two rows once.
        rows(activities, R.id.content_view, 12);
        assertEquals("训练0", text(row(list, 10), R.id.school_active_title));
        assertEquals("周末友谊赛", text(row(list, 11), R.id.school_active_title));
        // Clicking the last row starts the detail screen with the existing activity's id, 2201.
        list.performItemClick(row(list, 11), 11, 11);
        Intent detail = waitForStarted(activities);
        assertEquals("2201", detail.getStringExtra("activeId"));
    }
}
