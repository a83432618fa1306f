/*
 * A teacher account publishes an activity for one of its two classes, with a cover image. The test
 * then checks the class tab row, the stored record, and the cover bytes served back over HTTP,
 * then the school tab and one school activity's detail. Each child screen is started from the
 * intent its parent fired. Its result is handed back through receiveResult, as the system would.
 * Time fields are set by dragging the picker's year wheel. The notice time comes from a dialog
 * list. The cover comes from an ImageItem result given to the edit screen as the picker would give
 * it.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.module.school.active.chooseclass.ActiveChoosePersonActivity;
import cn.com.melvonex.lxx.ui.wheelview.WheelView;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.row;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tabList;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class ActivePublishTest extends AppTestBase {

    /**
     * Image bytes written to a cache file as the picked photo, and later compared byte for byte
     * with what the server serves for the saved cover.
     */
    private static final byte[] COVER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNI2531Hx9mGBkKAKClooEM9MgbAAAAAElFTkSuQmCC");

    @Test
    public void teacherPublishesForAClassWithACoverAndItShowsInTheClassTabSchoolTabOpensItsDetail() throws Exception {
        ActivityController<ActiveListActivity> controller = ActiveScreens.openFromHomeGrid("13800000002");
        ActiveListActivity list = controller.get();
        // Waiting for the two seeded rows makes sure the list has loaded before its edit button is
        // checked.
        tabList(list, 0, 2);
        assertEquals(View.VISIBLE, list.findViewById(R.id.app_common_edit).getVisibility());
        click(list, R.id.app_common_edit);
        final ActiveEditActiviey edit = ActiveScreens.<ActiveEditActiviey>start(waitForStarted(list)).get();

        // the teacher has two classes: choose 一年级2班
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The class chooser is opened only once the edit screen's send_persons field has
                // been filled.
                return edit.send_persons != null;
            }
        });
        click(edit, R.id.homework_edit_send_person);
        Intent choose = waitForStarted(edit);
        ActiveChoosePersonActivity chooser = ActiveScreens.<ActiveChoosePersonActivity>start(choose).get();
        ListView classes = (ListView) chooser.findViewById(R.id.choose_person_list);
        // The teacher's two classes are listed, and the second row is ticked before confirming.
        assertEquals(2, classes.getAdapter().getCount());
        View second = classes.getAdapter().getView(1, null, classes);
        assertEquals("一年级2班", text(second, R.id.item_name));
        second.findViewById(R.id.homework_choose_item).performClick();
        click(chooser, R.id.app_common_edit);
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are given to the edit screen, standing in for the
        // system's return path.
        shadowOf(edit).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The selected-classes label ends with a space after each class name.
        assertEquals("一年级2班 ", text(edit, R.id.choose_person_select_persons));

        type(edit, R.id.school_active_edit_title, "植树节");
        // The application deadline is one year ahead, the start two and the end three, which keeps
        // deadline < start < end, all in the future.
        pickYearsAhead(edit, R.id.school_active_apply_end_time, 1);
        pickYearsAhead(edit, R.id.school_active_start_time, 2);
        pickYearsAhead(edit, R.id.school_active_end_time, 3);
        type(edit, R.id.school_active_edit_location, "校园东侧");
        type(edit, R.id.school_active_edit_des, "每个班种一棵树");

        click(edit, R.id.school_active_notice);
        ListView hours = (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_listview);
        // Item 2 of the hours list is what is later stored as activeNotice "2".
        hours.performItemClick(hours.getAdapter().getView(2, null, hours), 2, 2);
        // Running the main looper lets the dialog's item click update the label before it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("提前2小时", text(edit, R.id.school_active_notice_time));

        // the cover: a photo handed back by the picker
        click(edit, R.id.school_active_show_img);
        Intent pick = waitForStarted(edit);
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(app().getCacheDir(), "tree.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(COVER);
        out.close();
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        item.name = photo.getName();
        // Result code 1004 and the extra_result_items list are the shape in which the edit screen
        // accepts picked images. After receiving them it shows the delete icon.
        shadowOf(edit).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", new ArrayList<>(Arrays.asList(item))));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.school_active_img_delete).getVisibility());

        // Saving uploads the cover and the form, and the edit screen finishes once the reply
        // arrives.
        click(edit, R.id.app_common_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });

        // back on the list: the new activity heads the class tab, its cover served back
        controller.pause().resume();
        // After the resume, the class tab must reach three rows, the two seeded plus the new one.
        final ListView rows = tabList(list, 0, 3);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new activity heads the list, so row 0 is polled until its title matches.
                return "植树节".equals(text(row(rows, 0), R.id.school_active_title));
            }
        });
        assertEquals("校园东侧", text(row(rows, 0), R.id.school_active_location));
        assertEquals("一年级2班", text(row(rows, 0), R.id.school_active_class));
        assertEquals("报名中", text(row(rows, 0), R.id.school_active_status));
        com.google.gson.JsonObject saved = server.store().find("activities", "name", "植树节");
        // classIds holds only the chosen class, and createrUserId is the logged-in teacher.
        assertEquals("102", Store.str(saved, "classIds"));
        assertEquals("2", Store.str(saved, "activeNotice"));
        assertEquals("1002", Store.str(saved, "createrUserId"));
        // The saved coverId is looked up among the uploads, and its file URL is downloaded to
        // compare with COVER.
        assertArrayEquals(COVER, fetch(stubserver.NoticeRoutes.fileUrl(server,
                server.store().find("uploads", "fileId", Store.str(saved, "coverId")))));

        // the school tab: the school's activities, a row opens its detail
        ((ViewPager) list.findViewById(R.id.school_active_viewpager)).setCurrentItem(1);
        // On the school tab the publish button is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.app_common_edit).getVisibility());
        ListView school = tabList(list, 1, 1);
        assertEquals("春季运动会", text(row(school, 0), R.id.school_active_title));
        tapRow(school, 0);
        ActiveSchoolDetailActivity detail = ActiveScreens.<ActiveSchoolDetailActivity>start(waitForStarted(list)).get();
        assertEquals("名称：春季运动会", text(detail, R.id.school_active_title));
        assertEquals("地点：学校操场", text(detail, R.id.school_active_location));
        assertEquals("报名中", text(detail, R.id.school_active_apply));
    }

    /** Opens a time row's picker, turns its year wheel this many years on, and confirms. */
    private static void pickYearsAhead(ActiveEditActiviey edit, int rowId, int years) throws Exception {
        // Dragging up by one wheel row height moves the year wheel one year later. For example,
        // with years = 2 and a 40 px row, the finger goes from y = 300 to y = 220.
        click(edit, rowId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog is laid out before touches are sent, so the wheel has a size to react to.
        shadowOf(getMainLooper()).idle();
        WheelView year = (WheelView) dialog.getWindow().findViewById(R.id.year);
        int row = edit.getResources().getDimensionPixelSize(R.dimen.wheel_view_row_height);
        long t = SystemClock.uptimeMillis();
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 300 - row * years, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 300 - row * years, 0));
        dialog.getWindow().findViewById(R.id.confirm).performClick();
    }

    /**
     * Reads the whole response in 4096-byte chunks until read reports no more bytes, then returns
     * them as one array.
     */
    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
