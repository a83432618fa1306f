/*
 * Drives the club activity screens end to end through the UI, then checks the server store after
 * each step. In one test a manager account creates an activity with a cover image, edits its title
 * and deletes it. In the other a member account signs up for an activity and then cancels.
 * activities() walks from the home grid to the first joined club's activity list. pickTime() works
 * the wheel date dialog, waitForFinish() polls until a screen closes, and menu() picks an item
 * from the detail's popup menu.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ActiveEditActiviey;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ActiveUpdateEditActiviey;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActiveDetailActivity;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActivities;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.open;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.row;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.rows;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.text;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class ClubActivityTest extends AppTestBase {

    /** The 足球社 activities screen of the account, from the school home grid. */
    private static ClubActivities activities(String mobile, int joinedRows, int shown) throws Exception {
        // joinedRows differs by account: the manager account has three joined rows and the member
        // account has two.
        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid(mobile);
        // Row 0 of the joined list is the club whose activity button is clicked.
        ClubActivities list = open(clubs, row(rows(clubs, R.id.club_joined_list, joinedRows), 0).findViewById(R.id.club_activity));
        // The returned list is not kept; only the expected row count, shown, is passed for the
        // content list before the screen is returned.
        rows(list, R.id.content_view, shown);
        return list;
    }

    /** Picks a time in the form's picker: now, moved down the year wheel by years rows. */
    private static void pickTime(Activity edit, int row, int years) {
        // row is the id of the form field whose click opens the time dialog.
        click(edit, row);
        // Idling the main looper lets the dialog be shown before it is fetched as the latest alert
        // dialog.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View year = dialog.findViewById(R.id.year);
        // step is the height of one wheel row in pixels. Dragging up from y=100 by step*years
        // moves the year wheel that many rows; for example, years=2 ends the drag at 100-2*step.
        float step = year.getResources().getDimensionPixelSize(R.dimen.wheel_view_row_height);
        // The down, move and up events at x=10 form one complete drag on the year wheel.
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - step * years, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - step * years, 0));
        // The confirm button writes the chosen time back into the form.
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        // Uses the base class's waitFor to poll until the activity is finishing, which is how a
        // save or delete shows that it has returned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** The detail's edit/delete menu entry. */
    private static void menu(ClubActiveDetailActivity detail, int entry) {
        // Clicking the title bar's edit button opens a popup window. The latest popup is read from
        // the application's shadow, and entry is the id of the item to click inside it.
        click(detail, R.id.app_common_edit);
        PopupWindow menu = shadowOf(getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
    }

    @Test
    public void managerCreatesAnActivityWithACoverEditsAndDeletesIt() throws Exception {
        // Writes a small image file under external storage so that the picker result can point to
        // a real file path.
        File cover = new File(Environment.getExternalStorageDirectory(), "DCIM/cover.png");
        cover.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cover);
        // Flag 0 is Base64.DEFAULT.
        out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNI2531Hx9mGBkKAKClooEM9MgbAAAAAElFTkSuQmCC", 0));
        out.close();

        // Manager account: three joined rows and one existing activity.
        ClubActivities list = activities("13800000001", 3, 1);
        // The create button is visible for this account; the member test expects it to be GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.edit_activity).getVisibility());
        ActiveEditActiviey edit = open(list, list.findViewById(R.id.edit_activity));
        type(edit, R.id.school_active_edit_title, "春季联赛");
        // The apply deadline and the start are moved one year ahead and the end two years ahead,
        // so the end falls after the start. The row's later status of 报名中 depends on these times.
        pickTime(edit, R.id.school_active_apply_end_time, 1);
        pickTime(edit, R.id.school_active_start_time, 1);
        pickTime(edit, R.id.school_active_end_time, 2);
        type(edit, R.id.school_active_edit_location, "体育馆");
        type(edit, R.id.school_active_edit_des, "全校足球社团联赛");
        click(edit, R.id.school_active_show_img);
        // The cover click starts the image picker. receiveResult replays its answer with the
        // picked list under "extra_result_items", in the form the edit screen reads.
        Intent picker = waitForStarted(edit);
        ImageItem item = new ImageItem();
        item.path = cover.getPath();
        item.name = cover.getName();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        shadowOf(edit).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));
        // The cover's delete badge appears only once a cover has been set.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.school_active_img_delete).getVisibility());
        click(edit, R.id.app_common_edit);
        waitForFinish(edit);
        // The created row is looked up by the typed name. Later assertions read this same object
        // after the edit, so the store must update the row in place.
        JsonObject created = server.store().find("clubActivities", "name", "春季联赛");
        // The notice field is never touched, so "1" is the form's default; the update screen later
        // shows it as 提前1小时.
        assertEquals("1", Store.str(created, "activeNotice"));
        assertFalse(Store.str(created, "coverId").isEmpty());

        // newest first in the list; its detail has the manager's menu
        ClubActivities again = activities("13800000001", 3, 2);
        ListView rows = (ListView) again.findViewById(R.id.content_view);
        assertEquals("春季联赛", text(row(rows, 0), R.id.school_active_title));
        assertEquals("体育馆", text(row(rows, 0), R.id.school_active_location));
        assertEquals("报名中", text(row(rows, 0), R.id.school_active_status));
        final ClubActiveDetailActivity detail = ClubScreens.openLaidOut(again, rows, 0);
        assertEquals("名称：春季联赛", text(detail.getWindow().getDecorView(), R.id.school_active_title));
        // The edit button must be visible before menu() clicks it, so the test waits for it after
        // the detail opens.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.app_common_edit).getVisibility() == View.VISIBLE;
            }
        });

        // edit: a new title, the cover kept
        menu(detail, R.id.school_activedetail_edit);
        // launch builds the update screen from the intent that the menu item started.
        ActiveUpdateEditActiviey update = launch(waitForStarted(detail));
        assertEquals("春季联赛", text(update.getWindow().getDecorView(), R.id.school_active_edit_title));
        assertEquals("提前1小时", text(update.getWindow().getDecorView(), R.id.school_active_notice_time));
        // Only the title changes; the cover id must survive the update, as the check below
        // asserts.
        type(update, R.id.school_active_edit_title, "春季联赛决赛");
        click(update, R.id.app_common_edit);
        waitForFinish(update);
        assertEquals("春季联赛决赛", Store.str(created, "name"));
        assertFalse(Store.str(created, "coverId").isEmpty());

        // delete
        menu(detail, R.id.school_activedetail_delete);
        // Delete asks again in a second popup, and delete_active confirms it.
        shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_active).performClick();
        waitForFinish(detail);
        // The row is searched by the id of the created activity, so it must be gone from the
        // store.
        assertNull(server.store().find("clubActivities", "activityId", Store.str(created, "activityId")));
    }

    @Test
    public void memberSignsUpAndCancels() throws Exception {
        // Member account: two joined rows and one activity, and no create button.
        ClubActivities list = activities("13800000004", 2, 1);
        assertEquals(View.GONE, list.findViewById(R.id.edit_activity).getVisibility());
        ClubActiveDetailActivity detail = ClubScreens.openLaidOut(list, (ListView) list.findViewById(R.id.content_view), 0);
        // Waits until the detail has loaded, which shows as the apply button's sign-up label.
        waitForText(detail, R.id.school_active_apply, "我要报名");
        assertEquals(View.GONE, detail.findViewById(R.id.app_common_edit).getVisibility());

        // The same button toggles: the first click adds the store row for activity 2201 and user
        // 1004, and the second click removes it.
        click(detail, R.id.school_active_apply);
        waitForText(detail, R.id.school_active_apply, "取消报名");
        assertNotNull(server.store().find("clubActivityApplies", "activityId", "2201", "userId", "1004"));

        click(detail, R.id.school_active_apply);
        waitForText(detail, R.id.school_active_apply, "我要报名");
        assertNull(server.store().find("clubActivityApplies", "activityId", "2201", "userId", "1004"));
    }
}
