/*
 * Drives the activity screens as an activity's creator. From the list opened through the home
 * grid, it opens a running activity and moves a signed-up student to the other tab and back, by
 * long-press and dialog confirmation. It then opens an activity still taking sign-ups, edits its
 * title and location, and cancels it. Each screen is started from the intent its parent fired just
 * before, so the steps must run in this order. Results arrive asynchronously, so checks poll the
 * screens and then read the server's store. menu and longPressFirst read the latest popup or
 * dialog, so each must follow the click that opens it.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import stubserver.NoticeRoutes;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.row;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tabList;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.text;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.waitForText;
import static cn.com.melvonex.lxx.module.school.active.ActiveSignUpTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActiveManageTest extends AppTestBase {

    @Test
    public void creatorMovesAStudentBetweenTheListsEditsAndCancels() throws Exception {
        // 班级读书会 has a cover photo
        String cover = Store.str(NoticeRoutes.saveUpload(server.store(), "book.png", "image/png", new byte[]{1, 2, 3}), "fileId");
        // Giving the store row a cover before the list loads makes the edit screen show a picture
        // later. It also lets the final store check prove that saving the edit kept coverId
        // untouched.
        server.store().find("activities", "activityId", "202").addProperty("coverId", cover);
        ActivityController<ActiveListActivity> controller = ActiveScreens.openFromHomeGrid("13800000001");
        ActiveListActivity list = controller.get();
        // The class tab holds two rows: row 0 is the activity under way and row 1 the one still
        // taking sign-ups.
        ListView rows = tabList(list, 0, 2);

        // 亲子手工课 is under way: its creator moves 张小明 out of the signed-up list and back
        tapRow(rows, 0);
        final ActiveDetailActivity running = ActiveScreens.<ActiveDetailActivity>start(waitForStarted(list)).get();
        waitForText(running, R.id.school_active_apply, "进行中");
        // Once an activity is running, its creator gets no edit button.
        assertEquals(View.GONE, running.findViewById(R.id.app_common_edit).getVisibility());
        assertEquals("张小明", names(running, ActiveSignUpFragment.class));
        longPressFirst(running, ActiveSignUpFragment.class, "移动到未报名列表?");
        // The move shows only after the server replies, so poll until the other tab lists the
        // student.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(running, ActiveUnSignUpFragment.class).equals("张小明");
            }
        });
        // With no cells left, names joins nothing and returns the empty string.
        assertEquals("", names(running, ActiveSignUpFragment.class));
        longPressFirst(running, ActiveUnSignUpFragment.class, "移动到已报名列表?");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(running, ActiveSignUpFragment.class).equals("张小明");
            }
        });

        // 班级读书会 still takes sign-ups: its creator edits it, then cancels it
        tapRow(rows, 1);
        // The controller is kept so the detail can be paused and resumed after the edit screen
        // closes.
        ActivityController<ActiveDetailActivity> open = ActiveScreens.start(waitForStarted(list));
        final ActiveDetailActivity detail = open.get();
        // The edit button becomes visible only after the detail has loaded, so clicking earlier
        // would open nothing.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.app_common_edit).getVisibility() == View.VISIBLE;
            }
        });
        click(detail, R.id.app_common_edit);
        // The popup opened by the click is the latest one recorded, and its edit entry starts the
        // edit screen.
        menu().getContentView().findViewById(R.id.school_activedetail_edit).performClick();
        final ActiveUpdateEditActiviey edit = ActiveScreens.<ActiveUpdateEditActiviey>start(waitForStarted(detail)).get();
        assertEquals("班级读书会", text(edit, R.id.school_active_edit_title));
        assertEquals("提前1小时", text(edit, R.id.school_active_notice_time));
        // The delete icon shows because the cover attached at the start was loaded into the form.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.school_active_img_delete).getVisibility());
        type(edit, R.id.school_active_edit_title, "班级读书分享会");
        type(edit, R.id.school_active_edit_location, "图书馆");
        // The edit screen's save button shares the app_common_edit id with the detail's menu
        // button.
        click(edit, R.id.app_common_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Pausing and resuming the detail stands for returning to it from the edit screen, before
        // waiting for the new title.
        open.pause().resume();
        waitForText(detail, R.id.school_active_title, "名称：班级读书分享会");
        assertEquals("地点：图书馆", text(detail, R.id.school_active_location));
        assertEquals(cover, Store.str(server.store().find("activities", "activityId", "202"), "coverId"));

        click(detail, R.id.app_common_edit);
        // The delete entry opens another popup, so the next menu call returns that newer one, and
        // its delete_active view confirms.
        menu().getContentView().findViewById(R.id.school_activedetail_delete).performClick();
        menu().getContentView().findViewById(R.id.delete_active).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        // Cancelling is stored as cancelled = 1 on the activity row.
        assertEquals(1, Store.num(server.store().find("activities", "activityId", "202"), "cancelled"));
        controller.pause().resume();
        // The tab's list is looked up again after the resume instead of reusing the earlier
        // ListView.
        final ListView after = tabList(list, 0, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已取消".equals(text(row(after, 1), R.id.school_active_status));
            }
        });
        // a cancelled activity no longer opens
        tapRow(after, 1);
        // No intent is recorded, so tapping a cancelled row starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * Callers use this right after a click that shows a popup, so the latest recorded popup is the
     * one that click opened.
     */
    private static PopupWindow menu() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Long-presses the tab's first user and confirms the move the dialog asks about. */
    private static void longPressFirst(ActiveDetailActivity detail, Class<? extends Fragment> tab, String question) {
        // Only the fragment of the given tab class gets the long press. If none matches, nothing
        // is pressed and the dialog check below fails or reads an older dialog.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                GridView grid = (GridView) f.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
                // consumed, so letting go opens no profile as a tap would
                assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0));
            }
        }
        // The move question is read from the dialog the long press just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.app_common_dialog_title));
        // Confirming sends the move, and callers poll for its result.
        dialog.getWindow().findViewById(R.id.app_common_dialog_yes).performClick();
    }
}
