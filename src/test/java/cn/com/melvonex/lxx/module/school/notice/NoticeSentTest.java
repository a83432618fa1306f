/*
 * Tests the head teacher's notice box (13800000001) and the screens its rows open. A notice that
 * needs signing opens NoticeDetailActivity, with signed and pending pages and a remind action that
 * stops after two reminders. A notice without signing opens NoticeDetailUnsignActivity. A
 * recreated box must keep two children in its fragment container. sentBox opens the box and waits
 * for its three rows, page reads the list inside a pager page, and remind taps the remind button
 * and confirms its dialog. The reminder count is checked in the server store's notices table.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.row;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class NoticeSentTest extends AppTestBase {

    /** The head teacher's notice box on its 发出的 tab, with the three notices she sent. */
    private NoticeListActivity sentBox(ListView[] rows) throws Exception {
        Intent box = NoticeScreens.openFromHomeGrid("13800000001");
        // openFromHomeGrid logs in and taps 通知; this account must be routed to NoticeListActivity.
        assertEquals(NoticeListActivity.class.getName(), box.getComponent().getClassName());
        NoticeListActivity list = launch(box);
        // The one-slot array lets the caller get both the activity and its list from one call.
        rows[0] = (ListView) list.findViewById(R.id.content_view);
        // Waits for exactly three rows, the notices this account sent.
        NoticeScreens.waitForRows(rows[0], 3);
        return list;
    }

    private static ListView page(ViewPager pager, int position) {
        // Reaches the fragment through FragmentPagerAdapter.getItem and reads its inner scroll
        // list. The fragment's view must already exist, so the pager has to have laid out that
        // page first, which is why the idle call comes before page 1 is read.
        Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        return (ListView) page.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    /** Taps the remind button and confirms; gives the dialog's question. */
    private static String remind(NoticeDetailActivity detail) {
        // Tapping the remind button shows a dialog.
        click(detail, R.id.app_common_edit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The question is read before any click, because clicking yes may close the dialog.
        String question = text(dialog.getWindow().getDecorView(), R.id.app_common_dialog_title);
        View yes = dialog.getWindow().findViewById(R.id.app_common_dialog_yes);
        // Confirms only when the dialog has both yes and no buttons. The third call below gets the
        // two-reminder message and sends nothing, so the stored count stays 2.
        if (yes != null && dialog.getWindow().findViewById(R.id.app_common_dialog_no) != null) {
            yes.performClick();
        }
        return question;
    }

    @Test
    public void senderSeesWhoSignedAndRemindsTheOthersTwice() throws Exception {
        ListView[] rows = new ListView[1];
        NoticeListActivity list = sentBox(rows);
        assertEquals("运动会通知", text(row(rows[0], 1), R.id.notice_title));
        // 签收：1/2 means one of this notice's two receivers has signed.
        assertEquals("签收：1/2", text(row(rows[0], 1), R.id.notice_person));

        tapRow(rows[0], 1);
        Intent open = waitForStarted(list);
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());
        final NoticeDetailActivity detail = launch(open);
        final ViewPager pager = (ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // Each page title carries its count: one signed (赵老师) and one pending (张妈妈).
        assertEquals("已签收（1）", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("待签收（1）", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("赵老师", text(row(page(pager, 0), 0), R.id.notice_sign_name));
        assertEquals("(老师/家长)", text(row(page(pager, 0), 0), R.id.notice_sign_relationship));
        assertEquals("2020-10-12 09:00", text(row(page(pager, 0), 0), R.id.notice_sign_time));
        // Reminding makes sense only for pending receivers, so the button is hidden on the signed
        // page and shows once page 1 is current.
        assertEquals(View.GONE, detail.findViewById(R.id.app_common_edit).getVisibility());

        pager.setCurrentItem(1);
        // Runs the queued main-thread work so the page switch and the button's visibility change
        // are applied before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张妈妈", text(row(page(pager, 1), 0), R.id.notice_sign_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.app_common_edit).getVisibility());

        // Each pass waits for the server's remindCount on notice 9001 to reach i, then for the
        // success toast. It then resets the toasts, so the next pass cannot match the previous
        // toast.
        for (int i = 1; i <= 2; i++) {
            // The expected question ends with a space, exactly as the dialog shows it.
            assertEquals("确定提醒所有未签收的人？ ", remind(detail));
            final int times = i;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Store.num(server.store().find("notices", "id", "9001"), "remindCount") == times;
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "发送提醒成功".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            ShadowToast.reset();
        }
        assertEquals("已经提醒2次啦！要不打个电话？", remind(detail));
        assertEquals(2, Store.num(server.store().find("notices", "id", "9001"), "remindCount"));

        // Going back sets result code 1001, with sign 1 and receiver 2 as extras, the same 1/2
        // shown on the list row.
        click(detail, R.id.notice_parent_list_back);
        assertEquals(1001, shadowOf(detail).getResultCode());
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("sign", -1));
        assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("receiver", -1));
    }

    @Test
    public void turningTheScreenKeepsOneListPerTab() throws Exception {
        // Built through an ActivityController, so the same activity can be recreated as on a
        // screen rotation.
        ActivityController<NoticeListActivity> box =
                Robolectric.buildActivity(NoticeListActivity.class, NoticeScreens.openFromHomeGrid("13800000001")).setup();
        box.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two children, one per tab. Fragments added again on restore would raise the count.
        assertEquals(2, ((ViewGroup) box.get().findViewById(R.id.notice_list_fragment_content)).getChildCount());
    }

    @Test
    public void noticeWithoutSigningOpensThePlainDetail() throws Exception {
        ListView[] rows = new ListView[1];
        NoticeListActivity list = sentBox(rows);
        assertEquals("放假通知", text(row(rows[0], 2), R.id.notice_title));
        // 放假通知 needs no signing, so its row hides the signed count.
        assertEquals(View.GONE, row(rows[0], 2).findViewById(R.id.notice_person).getVisibility());

        tapRow(rows[0], 2);
        Intent open = waitForStarted(list);
        // Such a notice is routed to the plain NoticeDetailUnsignActivity.
        assertEquals(NoticeDetailUnsignActivity.class.getName(), open.getComponent().getClassName());
        final NoticeDetailUnsignActivity detail = launch(open);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "放假通知".equals(((TextView) detail.findViewById(R.id.notice_title)).getText().toString());
            }
        });
        assertEquals("国庆节放假七天，10月8日正常上课。", ((TextView) detail.findViewById(R.id.notice_send_content)).getText().toString());
        assertEquals("一年级1班", ((TextView) detail.findViewById(R.id.notice_detail_sendclass)).getText().toString());
        // This notice has no recording and no attachments; assertNotEquals accepts the file list
        // as either GONE or INVISIBLE.
        assertEquals(View.GONE, detail.findViewById(R.id.recorder_rl).getVisibility());
        assertNotEquals(View.VISIBLE, detail.findViewById(R.id.notice_show_file_list).getVisibility());
    }
}
