/*
 * Covers three ways an account gets into a class. A parent finds a class by number and applies; a
 * teacher creates a class that then shows in the main screen's class list; an account with no
 * class is sent to ChooseSchoolActivity before it can reach the main screen. Lists and pop-ups
 * fill after server replies, so the helpers poll the adapters before reading or clicking rows.
 * Each outcome is checked in the stub server's Store, in AccountUtils' local account, or in the
 * screens' views.
 */
package cn.com.melvonex.lxx.module.school;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.LoginTest;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.school.addclass.AddClassActivity;
import cn.com.melvonex.lxx.module.school.addclass.AddClassDetailsActivity;
import cn.com.melvonex.lxx.module.school.createclass.SchoolCreateClassActivity;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassEntryTest extends AppTestBase {

    /** Picks a row of the bottom pop-up list that is showing. */
    private static void pickFromPopup(int listId, final int position) throws Exception {
        // Uses only the latest pop-up window, so it must be called right after the tap that shows
        // the list.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        final ListView list = (ListView) popup.getContentView().findViewById(listId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be missing or short until the data arrives; waiting for more
                // rows than position keeps getView from being asked for a row that does not exist.
                return list.getAdapter() != null && list.getAdapter().getCount() > position;
            }
        });
        // The position is passed as both the row position and the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ListView waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so a list that overshoots keeps waiting and ends
                // in waitFor's failure rather than passing.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
        // not laid out yet can still be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void parentFindsAClassByNumberAndAppliesToJoin() throws Exception {
        MainActivity main = launch(LoginTest.logIn("13800000003", "123456"));
        click(main, R.id.add_to_class_layout);
        AddClassActivity search = launch(waitForStarted(main));
        // Class number 102 is the class the details screen shows as 一年级2班.
        type(search, R.id.search_class_edit, "102");
        click(search, R.id.search_class);

        Intent next = waitForStarted(search);
        final AddClassDetailsActivity details = launch(next);
        assertEquals("一年级2班", ((TextView) details.findViewById(R.id.tv_className)).getText().toString());
        click(details, R.id.rbt_parent);
        type(details, R.id.et_childname, "张小红");
        click(details, R.id.rl_relationship);
        // Row 1 of the relationship pop-up is the one shown as 母亲.
        pickFromPopup(R.id.askforleave_edit_lv_select_child, 1);
        assertEquals("母亲", ((TextView) details.findViewById(R.id.tv_relationship)).getText().toString());
        click(details, R.id.btn_apply);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.isFinishing();
            }
        });
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        // The details screen finishes with result code 7890.
        assertEquals(7890, shadowOf(details).getResultCode());
        // Exactly one application exists for user 1003 and class 102, and the choices above were
        // stored as applyType 3, roleType 2 and parentType 2, with the child's name.
        List<JsonObject> applies = server.store().findAll("applies", "userId", "1003", "classId", "102");
        assertEquals(1, applies.size());
        assertEquals("3", Store.str(applies.get(0), "applyType"));
        assertEquals("2", Store.str(applies.get(0), "roleType"));
        assertEquals("2", Store.str(applies.get(0), "parentType"));
        assertEquals("张小红", Store.str(applies.get(0), "childrenName"));
    }

    @Test
    public void teacherCreatesAClassThatJoinsTheLeftMenu() throws Exception {
        // Main is built through a controller so it can be paused while the create screen is on top
        // and resumed after it finishes.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, LoginTest.logIn("13800000001", "123456")).setup();
        MainActivity main = controller.get();
        // The teacher starts with one class; the new one is expected to be the second row.
        ListView classes = waitForRows((ListView) main.findViewById(R.id.my_classes_list), 1);
        click(main, R.id.create_class_layout);
        // Pausing here lets the resume after creation reload the class list, which is what makes
        // the new row appear.
        controller.pause();

        final SchoolCreateClassActivity create = launch(waitForStarted(main));
        type(create, R.id.create_class_edit, "兴趣班");
        click(create, R.id.research_subject);
        pickFromPopup(R.id.school_subject_list, 1);
        assertEquals("数学", ((TextView) create.findViewById(R.id.research_subject)).getText().toString());
        // The create button is checked as enabled once both a name and a subject are set.
        assertTrue(create.findViewById(R.id.create_class_btn).isEnabled());
        click(create, R.id.create_class_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.isFinishing();
            }
        });

        // After the resume the list reaches two rows, and the new class sits at row 1 marked 未认证.
        controller.resume();
        waitForRows(classes, 2);
        assertEquals("兴趣班", rowText(classes, 1, R.id.class_choose_name));
        assertEquals("未认证", rowText(classes, 1, R.id.class_choose_status));
    }

    @Test
    public void accountWithoutAClassChoosesOneBeforeTheMainScreen() throws Exception {
        // An account with an empty classId is added, so it has no class to show on the main
        // screen.
        server.store().insert("users", Store.row("userId", "1006", "mobileNo", "13800000006", "password", "123456",
                "userName", "陈爸爸", "sex", "男", "photo", "", "userMotto", "", "classId", ""));
        MainActivity main = launch(LoginTest.logIn("13800000006", "123456"));
        // Main finishes at once and starts ChooseSchoolActivity instead.
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseSchoolActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ChooseSchoolActivity> controller = Robolectric.buildActivity(ChooseSchoolActivity.class, next).setup();
        final ChooseSchoolActivity choose = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no classes the choose screen shows its blank page, polled because the list
                // comes from the server.
                return choose.findViewById(R.id.fl_blankpage).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("还没有班级？", ((TextView) choose.findViewById(R.id.blankpage_tv1)).getText().toString());

        // the head teacher lets the account into 一年级2班 (as the contacts' application screen would)
        server.store().insert("members", Store.row("userId", "1006", "classId", "102", "userType", 2));
        // Pause then resume makes the choose screen ask again and find the new membership.
        controller.pause().resume();
        ListView classes = waitForRows((ListView) choose.findViewById(R.id.my_classes_list), 1);
        classes.performItemClick(classes.getAdapter().getView(0, null, classes), 0, 0);

        assertEquals(MainActivity.class.getName(), waitForStarted(choose).getComponent().getClassName());
        // Picking the class stores school id "1" and user type 2, the userType of the member row
        // inserted above, in the local account.
        assertEquals("1", AccountUtils.getLoginAccount(app()).getSchoolId());
        assertEquals(2, AccountUtils.getLoginAccount(app()).getUserType());
        assertTrue(choose.isFinishing());
    }
}
