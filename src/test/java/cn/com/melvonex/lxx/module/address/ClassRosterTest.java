/*
 * Opens a class roster from the contacts tab and reads its three tabs. openRoster taps the class
 * entry, launches the screen that opens and waits for the teacher tab's count. tabLists brings all
 * three tab lists into place. allRows and listWith read those lists as text. HeadTeacherTest uses
 * these helpers too. One test checks the roster's counts, rows and badge. The other follows a
 * non-head teacher's link request to the head teacher's inbox and into the server store.
 */
package cn.com.melvonex.lxx.module.address;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.address.classlist.ClassListActivity;
import cn.com.melvonex.lxx.module.address.classlist.bindchild.BindChildrenActivity;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import static cn.com.melvonex.lxx.module.address.AddressTestSupport.clickRow;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.next;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.openContactsTab;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.rows;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.texts;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForText;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The class roster in three tabs, reached from the contacts tab, and what its title icon offers a
 * teacher who is not the head teacher: asking to be linked to a child of the class.
 */
public class ClassRosterTest extends AppTestBase {

    /** Logs in and opens the roster of the class shown in the contacts tab, loaded. */
    static ClassListActivity openRoster(String mobile, String className) throws Exception {
        // openContactsTab logs in; only the activity is kept, because nothing here goes back to
        // the main screen.
        MainActivity main = openContactsTab(mobile).get();
        ViewGroup classes = (ViewGroup) main.findViewById(R.id.address_class_layout);
        for (int i = 0; i < classes.getChildCount(); i++) {
            // texts() adds "|" after each visible TextView, so an entry showing just the class
            // name reads className + "|". Every matching entry is tapped; the loop does not stop
            // at the first one.
            if (texts(classes.getChildAt(i)).equals(className + "|")) {
                classes.getChildAt(i).performClick();
            }
        }
        // next() waits for the intent the main screen started and launches it as the roster.
        ClassListActivity roster = next(main);
        // Tab index 2 is the teacher tab. Its title starting with "老师(" is the signal these tests
        // use that the roster has loaded.
        waitForTabTitle(roster, 2, "老师(");
        return roster;
    }

    static void waitForTabTitle(final ClassListActivity roster, final int tab, final String start) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabTitle(roster, tab).startsWith(start);
            }
        });
    }

    static String tabTitle(ClassListActivity roster, int tab) {
        TabsIndicator tabs = (TabsIndicator) roster.findViewById(R.id.address_class_list_indicator);
        // The indicator's children are the tab titles in tab order (0 parents, 1 students, 2
        // teachers, as the counts below show). Each is cast to a TextView.
        return ((TextView) tabs.getChildAt(tab)).getText().toString();
    }

    /** The lists of the three tabs (all three pages are in place while the middle one shows). */
    static List<ListView> tabLists(ClassListActivity roster) {
        ViewPager pager = (ViewPager) roster.findViewById(R.id.address_class_list_viewpager);
        // Showing the middle page keeps its neighbours on both sides attached. Idling the main
        // looper lets the page change and layout finish before the children are read.
        pager.setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        List<ListView> lists = new ArrayList<>();
        // The lists are taken in pager child order. Callers that need one particular tab find it
        // by content with listWith rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            lists.add((ListView) pager.getChildAt(i).findViewById(R.id.content_view));
        }
        return lists;
    }

    /** The rows of all three tabs. */
    static String allRows(ClassListActivity roster) {
        StringBuilder s = new StringBuilder();
        for (ListView list : tabLists(roster)) {
            // rows() ends each row with a newline, so the joined text can be matched across
            // consecutive rows.
            s.append(rows(list));
        }
        return s.toString();
    }

    /** The tab list showing this text. */
    static ListView listWith(ClassListActivity roster, String text) {
        for (ListView list : tabLists(roster)) {
            if (rows(list).contains(text)) {
                return list;
            }
        }
        // Fails the test with the missing text named, instead of handing back a null list.
        throw new AssertionError(text + " not in the roster");
    }

    @Test
    public void rosterShowsParentsStudentsAndTeachersWithTheHeadTeachersBadge() throws Exception {
        ClassListActivity roster = openRoster("13800000001", "一年级1班");
        assertEquals("家长(2)", tabTitle(roster, 0));
        assertEquals("学生(1)", tabTitle(roster, 1));
        assertEquals("老师(3)", tabTitle(roster, 2));
        String rows = allRows(roster);
        // 赵老师 appears twice: once as a parent here and once as a teacher in the teacher tab.
        assertTrue(rows, rows.contains("张妈妈|(家长)|\n赵老师|(家长)|\n"));
        // A visible TextView with empty text still adds "|", hence the doubled bar after the
        // student's name.
        assertTrue(rows, rows.contains("张小明||\n"));
        // Only 王老师's row carries the 班主任 badge.
        assertTrue(rows, rows.contains("王老师|(语文)|班主任|\n李老师|(数学)|\n赵老师|(英语)|\n"));
        assertEquals(View.VISIBLE, roster.findViewById(R.id.app_common_edit).getVisibility());

        // Tapping the logged-in user's own row opens AddressMeDetailsActivity, which shows account
        // number 1001.
        clickRow(listWith(roster, "王老师"), "王老师");
        AddressMeDetailsActivity me = next(roster);
        waitForText(me, R.id.user_name, "王老师");
        assertEquals("1001", ((TextView) me.findViewById(R.id.accountNum)).getText().toString());
    }

    @Test
    public void aTeacherAsksTheHeadTeacherToLinkAChildOfTheClass() throws Exception {
        ClassListActivity roster = openRoster("13800000002", "一年级1班");
        // For this teacher, the title icon opens the bind screen directly; in HeadTeacherTest the
        // same icon opens a menu.
        click(roster, R.id.app_common_edit);
        BindChildrenActivity bind = next(roster);
        // The bind screen comes prefilled with the class id, class name and head teacher, read as
        // one joined string.
        assertEquals("101|一年级1班|王老师|", texts(bind.findViewById(R.id.bindchild_class_id)) + texts(bind.findViewById(R.id.bindchild_class_name))
                + texts(bind.findViewById(R.id.bindchild_adviser)));
        type(bind, R.id.bindchild_child_name, "张小明");
        click(bind, R.id.btn_apply);
        waitForToast("申请已提交");

        // The same app now logs in as the head teacher to answer the application.
        MainActivity headTeacher = openContactsTab("13800000001").get();
        click(headTeacher, R.id.address_new_friends);
        AddressAddApplyActivity inbox = next(headTeacher);
        ListView applies = (ListView) inbox.findViewById(R.id.msg_load_listview);
        // row() builds a fresh view from the adapter, so the accept button is clicked on that
        // view. The row is first located by its full text.
        AddressTestSupport.row(applies, AddressTestSupport.waitForRow(applies,
                "李老师|(关联小孩申请)|我是张小明的父亲,申请加入一年级1班。|")).findViewById(R.id.apply_user_accept).performClick();
        // The same row then shows 已同意 once the server has handled the acceptance.
        AddressTestSupport.waitForRow(applies, "已同意");
        // Accepting stores a children row linking parent 1002 to child 1004 with parentType 1.
        assertNotNull(server.store().find("children", "parentId", "1002", "childId", "1004", "parentType", "1"));
    }
}
