/*
 * Tests the sports-meet screens opened from the home grid's 运动会 cell for a student, a parent with
 * two children and a teacher. The helpers read the category chips, tap one by name, and submit and
 * wait for a new toast. They also pick a row from the latest popup window and list a user's
 * entries for sport 701 from the store's sportApplies table. addSecondChild inserts user 1006 into
 * the users, members and children tables before the screen opens, so it shows up as a child of 张妈妈
 * and as a member of the given class.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class SportsMeetTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** The category chips shown, by name. */
    private static List<String> chips(Activity activity) {
        // Chip names are read in display order, which the list comparisons below depend on.
        ViewGroup flow = (ViewGroup) activity.findViewById(R.id.flowlayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            names.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static void tapChip(Activity activity, String name) {
        ViewGroup flow = (ViewGroup) activity.findViewById(R.id.flowlayout);
        // Finds the chip's index by its name. A name that is not shown gives -1, getChildAt
        // returns null and the click throws.
        flow.getChildAt(chips(activity).indexOf(name)).performClick();
    }

    /** 提交, then waits for the toast it gives. */
    private static void submit(Activity activity, final String toast) throws Exception {
        // Counts the toasts shown so far, so a toast from an earlier submit cannot end the wait.
        final int shown = ShadowToast.shownToastCount();
        click(activity, R.id.app_common_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown;
            }
        });
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The categories the student is entered for, as "1,3". */
    private static String entries(String userId) {
        StringBuilder ids = new StringBuilder();
        // Joins the categoryIds of user userId's applications to sport 701 in store order, for
        // example 100米 and 跳远 giving "1,3". No applications give "".
        for (com.google.gson.JsonObject entry : server.store().findAll("sportApplies", "sportId", "701", "userId", userId)) {
            ids.append(ids.length() == 0 ? "" : ",").append(Store.str(entry, "categoryId"));
        }
        return ids.toString();
    }

    private static void pickFromPopup(int position) {
        // Takes the popup the application showed most recently and clicks the row at position in
        // the list inside it.
        PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.askforleave_edit_lv_select_child);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A second student, 张小红, in the class given, a child of 张妈妈 (13800000003). */
    private static void addSecondChild(String classId) {
        Store store = server.store();
        // The new user shares the parent's password and joins classId as userType 1; the children
        // row links parent 1003 to user 1006.
        store.insert("users", Store.row("userId", "1006", "mobileNo", "13800000006", "password", "123456",
                "userName", "张小红", "sex", "女", "photo", "", "userMotto", "", "classId", classId));
        store.insert("members", Store.row("userId", "1006", "classId", classId, "userType", 1));
        store.insert("children", Store.row("parentId", "1003", "childId", "1006"));
    }

    @Test
    public void studentRegistersForCategories() throws Exception {
        // 13800000004 is a student, so the student screen opens and the child selector stays
        // hidden.
        SportsmeetActivity sports = OpenFromGrid.open("13800000004", "运动会");
        waitForText(sports, R.id.school_sportsmeet_tv_name, "2025年秋季运动会");
        assertEquals("报名项目", text(sports, R.id.school_sportsmeet_tv_items));
        assertEquals("[100米, 200米, 跳远, 跳绳]", chips(sports).toString());
        assertEquals(View.GONE, sports.findViewById(R.id.school_sportsmeet_rl_selectchild).getVisibility());

        // Submitting with no chip picked only raises the 请选择报名项目 toast.
        submit(sports, "请选择报名项目");
        tapChip(sports, "100米");
        tapChip(sports, "跳远");
        submit(sports, "报名成功");
        // After success, the header reads 已报项目, only the entered categories remain as chips and
        // the submit button is hidden.
        waitForText(sports, R.id.school_sportsmeet_tv_items, "已报项目");
        assertEquals("[100米, 跳远]", chips(sports).toString());
        assertEquals(View.GONE, sports.findViewById(R.id.app_common_edit).getVisibility());
        assertEquals("1,3", entries("1004"));
    }

    @Test
    public void parentRegistersTheChosenChildWithOnlyThatChildsChoice() throws Exception {
        // The second child goes in class 101, the same class as 张小明.
        addSecondChild("101");
        SportsmeetActivity sports = OpenFromGrid.open("13800000003", "运动会");
        waitForText(sports, R.id.school_sportsmeet_tv_childname, "张小明");
        assertEquals(View.VISIBLE, sports.findViewById(R.id.school_sportsmeet_rl_selectchild).getVisibility());
        // picked for 张小明, not sent
        tapChip(sports, "100米");

        // Opens the child selector and picks position 1, 张小红.
        click(sports, R.id.school_sportsmeet_rl_selectchild);
        pickFromPopup(1);
        assertEquals("张小红", text(sports, R.id.school_sportsmeet_tv_childname));
        assertEquals("报名项目", text(sports, R.id.school_sportsmeet_tv_items));
        // nothing picked for 张小红 yet: 张小明's choice is not sent for her
        submit(sports, "请选择报名项目");
        tapChip(sports, "跳绳");
        submit(sports, "报名成功");
        waitForText(sports, R.id.school_sportsmeet_tv_items, "已报项目");
        assertEquals("张小红", text(sports, R.id.school_sportsmeet_tv_childname));
        assertEquals("[跳绳]", chips(sports).toString());
        // Only category 4 (跳绳) is stored for 1006, and nothing for 1004, so the earlier tap for
        // 张小明 was never sent.
        assertEquals("4", entries("1006"));
        assertEquals("", entries("1004"));
    }

    @Test
    public void teacherSeesEachClassItemsWithCountsAndAnItemsParticipants() throws Exception {
        // This time the second child goes in class 102, so the teacher sees that child's entry
        // under 一年级2班.
        addSecondChild("102");
        Store store = server.store();
        // Adds three applications: 1004 in categories 1 and 3, and 1006 in category 1.
        store.insert("sportApplies", Store.row("sportId", "701", "userId", "1004", "categoryId", "1", "uuid", "a"));
        store.insert("sportApplies", Store.row("sportId", "701", "userId", "1004", "categoryId", "3", "uuid", "a"));
        store.insert("sportApplies", Store.row("sportId", "701", "userId", "1006", "categoryId", "1", "uuid", "b"));

        final SportsMeetTeacherActivity sports = OpenFromGrid.open("13800000002", "运动会");
        final ListView items = (ListView) sports.findViewById(R.id.school_sportsmeet_lv);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One row for each of the four categories.
                return items.getAdapter() != null && items.getAdapter().getCount() == 4;
            }
        });
        assertEquals("2025年秋季运动会", text(sports, R.id.school_sportsmeet_tv_name));
        assertEquals("一年级1班", text(sports, R.id.school_sportsmeet_tv_childname));
        // 一年级1班 counts only 1004's two entries. After switching to 一年级2班, only 1006's 100米 entry
        // counts.
        assertEquals("100米:1 200米:0 跳远:1 跳绳:0", counts(items));

        click(sports, R.id.school_sportsmeet_rl_selectchild);
        pickFromPopup(1);
        assertEquals("一年级2班", text(sports, R.id.school_sportsmeet_tv_childname));
        assertEquals("100米:1 200米:0 跳远:0 跳绳:0", counts(items));

        // Tapping the 100米 row opens its participants for the class now selected.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent started = shadowOf(sports).getNextStartedActivity();
        SportsMeetDetailActivity detail = launch(started);
        assertEquals("100米", text(detail, R.id.app_common_title));
        ListView members = (ListView) detail.findViewById(R.id.school_sportmeet_listview);
        // That class's one participant for 100米 is 张小红, so the no-data view is not shown.
        assertEquals(1, members.getAdapter().getCount());
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("张小红", ((TextView) row.findViewById(R.id.address_classlist_name)).getText().toString());
        assertTrue(detail.findViewById(R.id.app_common_nodata).getVisibility() != View.VISIBLE);
    }

    /**
     * Builds "name:count" pairs joined by single spaces from freshly inflated rows, in list order,
     * for example "100米:1 200米:0 跳远:1 跳绳:0".
     */
    private static String counts(ListView items) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            s.append(i == 0 ? "" : " ")
                    .append(((TextView) row.findViewById(R.id.school_sport_item_name)).getText())
                    .append(':')
                    .append(((TextView) row.findViewById(R.id.school_sport_item_num)).getText());
        }
        return s.toString();
    }
}
