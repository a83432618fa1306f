/*
 * Exercises the main screen after login. It covers the school grid and its unread counts for each
 * role, the left menu that lists the user's classes and switches between them, a switch after a
 * recreate, and deleting a class the user created. Helpers read state straight from adapters and
 * views. Most checks poll with waitFor because the server's data arrives after the screen opens.
 * openMain logs in with the seed password and launches the screen that login started.
 */
package cn.com.melvonex.lxx.module.main;

import android.app.AlertDialog;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    static MainActivity openMain(String mobile) throws Exception {
        return launch(LoginTest.logIn(mobile, "123456"));
    }

    /** The grid's cells as label → unread count ("" when none). */
    private static Map<String, String> grid(MainActivity main) {
        GridView grid = (GridView) main.findViewById(R.id.school_main_gridview);
        // LinkedHashMap keeps the grid's order, which the tests compare as a list of labels.
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built from the adapter with no recycled view, so it reflects the
            // adapter's current data even before the grid lays out again.
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView label = (TextView) cell.findViewById(R.id.school_function_item_tv);
            TextView count = (TextView) cell.findViewById(R.id.school_msg_tv);
            // Cells with a hidden label are left out entirely, which is why one role's list can be
            // shorter than another's.
            if (label.getVisibility() == View.VISIBLE) {
                // A hidden count becomes "", so "no unread" stays distinct from a missing label,
                // for which get returns null.
                shown.put(label.getText().toString(), count.getVisibility() == View.VISIBLE ? count.getText().toString() : "");
            }
        }
        return shown;
    }

    /** Waits until the cell with this label shows this count. */
    private static void waitForCount(final MainActivity main, final String label, final String count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The known count comes first in equals because get returns null until the label
                // appears.
                return count.equals(grid(main).get(label));
            }
        });
    }

    private static ListView classList(MainActivity main, final int rows) throws Exception {
        final ListView list = (ListView) main.findViewById(R.id.my_classes_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the classes load, so it is checked before its count.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Lets the drawer finish sliding (its animation steps run when the view draws, which Robolectric does not). */
    /** Taps the second class of the left menu and waits for the school page to show it. */
    private static void pickSecondClass(MainActivity main, ListView list) throws Exception {
        // Position and id are both 1, the second row, and a built row view is passed so that
        // listeners which read the view get one.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        final TextView title = (TextView) main.findViewById(R.id.school_main_title);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().equals("一年级2班");
            }
        });
    }

    private static void settle(DrawerLayout drawer) {
        // Fifty rounds of 20 ms advance one simulated second, and computeScroll after each round
        // moves the drawer's scroller on so that the drawer ends fully open or closed.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void homeGridShowsTheRolesFeaturesWithTheirUnreadCounts() throws Exception {
        MainActivity teacher = openMain("13800000002");
        // Waiting for the notice count of 2 makes sure the unread data has arrived before the grid
        // is read.
        waitForCount(teacher, "通知", "2");
        Map<String, String> shown = grid(teacher);
        // The teacher's grid has eleven labels, including 微直播; the parent's grid below has ten and
        // lacks it.
        assertEquals(Arrays.asList("通知", "作业", "家校圈", "成绩", "请假", "活动", "社团", "课程表", "运动会", "微直播", "微官网"),
                new ArrayList<>(shown.keySet()));
        assertEquals("2", shown.get("通知"));
        assertEquals("1", shown.get("请假"));
        assertEquals("", shown.get("作业"));
        assertEquals("一年级1班", ((TextView) teacher.findViewById(R.id.school_main_title)).getText().toString());

        // the grid and the 校园荐读 strip scroll together: each label comes fully on screen, and its cell starts its screen
        GridView cells = (GridView) teacher.findViewById(R.id.school_main_gridview);
        // The grid's grandparent is the scrolling page that moves the grid and the strip together.
        ScrollView page = (ScrollView) cells.getParent().getParent();
        // A child for every adapter item shows that the grid laid out all of its cells, not only
        // those on screen, so getChildAt works for each index.
        assertEquals(cells.getAdapter().getCount(), cells.getChildCount());
        for (int i = 0; i < cells.getChildCount(); i++) {
            // The page is scrolled so that cell i starts at its top; the label must then be
            // entirely on screen unless it is hidden.
            page.scrollTo(0, cells.getTop() + cells.getChildAt(i).getTop());
            View label = cells.getChildAt(i).findViewById(R.id.school_function_item_tv);
            assertTrue(label.getVisibility() != View.VISIBLE || fullyShown(label));
        }
        // Clicking the last cell must start some screen, and waitForStarted collects it.
        cells.getChildAt(shown.size() - 1).performClick();
        waitForStarted(teacher);

        MainActivity parent = openMain("13800000003");
        waitForCount(parent, "作业", "3");
        shown = grid(parent);
        assertEquals(Arrays.asList("通知", "作业", "家校圈", "成绩", "请假", "活动", "社团", "课程表", "运动会", "微官网"),
                new ArrayList<>(shown.keySet()));
        assertEquals("3", shown.get("作业"));
        assertEquals("1", shown.get("家校圈"));
        assertEquals("", shown.get("通知"));
    }

    @Test
    public void leftMenuSwitchesTheCurrentClass() throws Exception {
        final MainActivity main = openMain("13800000002");
        // The teacher belongs to two classes, so the menu waits for exactly two rows.
        ListView list = classList(main, 2);
        assertEquals("一年级1班", rowText(list, 0, R.id.class_choose_classes));
        assertEquals("一年级2班", rowText(list, 1, R.id.class_choose_classes));

        // Tapping the school title opens the left drawer.
        main.findViewById(R.id.school_main_title).performClick();
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        pickSecondClass(main, list);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The switch reaches the server, where user 1002's classId becomes 102, and the school id
        // "1" is saved in the schoolId preferences.
        assertEquals("102", Store.str(server.store().find("users", "userId", "1002"), "classId"));
        assertEquals("1", main.getSharedPreferences("schoolId", 0).getString("schoolId", null));
    }

    @Test
    public void afterTheScreenIsRecreatedASwitchedClassShowsOnTheSchoolPage() throws Exception {
        // Building MainActivity from logIn's Intent reproduces the launch that login made.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, LoginTest.logIn("13800000002", "123456")).setup();
        screen.recreate();  // as turning the phone does
        MainActivity main = screen.get();
        ListView list = classList(main, 2);
        // No assertion follows because pickSecondClass waits until the title shows the second
        // class.
        pickSecondClass(main, list);
    }

    @Test
    public void longPressDeletesAClassTheUserCreated() throws Exception {
        Store store = server.store();
        // Seeds a school, a class created by user 1001 and that user's membership, so the first
        // account's menu gains a second row.
        store.insert("schools", Store.row("schoolId", "9001", "schoolName", "兴趣班"));
        store.insert("classes", Store.row("classId", "9001", "schoolId", "9001", "className", "兴趣班", "system", 1, "createUserId", "1001"));
        store.insert("members", Store.row("userId", "1001", "classId", "9001", "userType", 12));

        MainActivity main = openMain("13800000001");
        ListView list = classList(main, 2);
        // The class the user created shows the 未认证 status in its row.
        assertEquals("未认证", rowText(list, 1, R.id.class_choose_status));

        // The long-click listener is called directly for row 1, which opens the app's confirm
        // dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.app_common_dialog_yes).performClick();
        // After yes, the menu shrinks to one row and the class is removed from the server store.
        classList(main, 1);
        assertNull(store.find("classes", "classId", "9001"));
    }
}
