/*
 * Follows a head teacher from the homework list into one homework's detail. It checks the checked
 * and unchecked tabs, the two-reminder limit, and the list's progress after returning. The detail
 * is opened offline and brought back through its retry panel. Its tabs live in a ViewPager whose
 * FragmentPagerAdapter fragments each hold the list that page reads. One parent's receipt is
 * edited in the store after the list has loaded, so the detail shows one person checked while the
 * list row still shows none.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.row;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkCheckTest extends AppTestBase {

    /**
     * Reads the inner ListView from the fragment the adapter gives for the position. Page 1 is
     * read only after setCurrentItem(1) and an idle.
     */
    private static ListView page(ViewPager pager, int position) {
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return (ListView) page.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    /** Taps the remind button and confirms if asked; gives the dialog's text. */
    private static String remind(HomeworkDetailFragmentActivity detail) {
        click(detail, R.id.app_common_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String question = text(dialog.getWindow().getDecorView(), R.id.app_common_dialog_title);
        // Only a confirmation dialog has a no button, and it gets yes. The limit message has none,
        // so its text is only read.
        if (dialog.getWindow().findViewById(R.id.app_common_dialog_no) != null) {
            dialog.getWindow().findViewById(R.id.app_common_dialog_yes).performClick();
        }
        return question;
    }

    @Test
    public void teacherSeesWhoCheckedAndRemindsTheOthersTwiceAtMost() throws Exception {
        Intent open = HomeworkScreens.openFromHomeGrid("13800000001");
        NewHomeWorkListActivity list = launch(open);
        ListView rows = (ListView) list.findViewById(R.id.content_view);
        HomeworkScreens.waitForRows(rows, 4);
        assertEquals("语文作业", text(row(rows, 0), R.id.homework_title));
        assertEquals("检查：0/3", text(row(rows, 0), R.id.homework_person));

        // meanwhile the parent confirms it
        JsonObject receipt = server.store().find("jobSigns", "jobId", "9501", "userId", "1003");
        // The object returned by find is edited in place, and the detail's later load shows one
        // person checked.
        receipt.addProperty("signStatus", 1);
        receipt.addProperty("signDate", "2020-11-05 19:30");

        tapRow(rows, 0);
        Intent detailIntent = waitForStarted(list);
        assertEquals(HomeworkDetailFragmentActivity.class.getName(), detailIntent.getComponent().getClassName());
        // opened offline: back online, two quick taps on the retry panel (a finger reaches it only while it shows)
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network is off only while the detail launches, so it starts offline and shows its
        // retry panel; then the network is restored.
        shadowOf(network).setActiveNetworkInfo(null);
        final HomeworkDetailFragmentActivity detail = launch(detailIntent);
        shadowOf(network).setActiveNetworkInfo(online);
        View retry = detail.findViewById(R.id.app_common_net);
        // Each tap is guarded by isShown, so once the first tap hides the panel the second does
        // nothing. The single file row checked later shows the homework was loaded once.
        for (int i = 0; i < 2; i++) {
            if (retry.isShown()) {
                retry.performClick();
            }
        }
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager);
        // The pager's adapter is set only once the detail's data has loaded, so the tabs are read
        // after this wait.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        assertEquals("语文作业", text(detail.getWindow().getDecorView(), R.id.homework_title));
        assertEquals("已检查（1）", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("未检查（2）", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("张妈妈", text(row(page(pager, 0), 0), R.id.notice_sign_name));
        assertEquals("2020-11-05 19:30", text(row(page(pager, 0), 0), R.id.notice_sign_time));
        // The remind button is hidden on the checked tab and appears once the unchecked tab is
        // current.
        assertEquals(View.GONE, detail.findViewById(R.id.app_common_edit).getVisibility());

        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张小明", text(row(page(pager, 1), 0), R.id.notice_sign_name));
        assertEquals("(学生)", text(row(page(pager, 1), 0), R.id.notice_sign_relationship));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.app_common_edit).getVisibility());

        // Each pass confirms a reminder, then waits until the job's remindCount equals the pass
        // number and the success toast shows. Resetting toasts keeps the second wait from matching
        // the first toast.
        for (int i = 1; i <= 2; i++) {
            assertEquals("确定提醒所有未签收的人？ ", remind(detail));
            final int times = i;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Store.num(server.store().find("jobs", "id", "9501"), "remindCount") == times
                            && "发送提醒成功".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            ShadowToast.reset();
        }
        // A third tap shows the limit message instead of a confirmation, and the count stays at 2.
        assertEquals("已经提醒2次啦！要不打个电话？", remind(detail));
        assertEquals(2, Store.num(server.store().find("jobs", "id", "9501"), "remindCount"));
        // the homework was loaded once: its file is listed once
        assertEquals(1, ((ListView) detail.findViewById(R.id.homework_show_file_list)).getAdapter().getCount());

        // back in the list the row's progress follows the detail
        click(detail, R.id.homework_parent_list_back);
        // Back finishes the detail with SEND_BACK. That result is passed to the list by hand, and
        // the list row then reads 1 of 3 checked.
        assertEquals(HomeworkDetailFragmentActivity.SEND_BACK, shadowOf(detail).getResultCode());
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("检查：1/3", text(row(rows, 0), R.id.homework_person));
    }
}
