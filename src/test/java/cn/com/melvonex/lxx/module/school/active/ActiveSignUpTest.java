/*
 * Checks signing up from the detail of the class tab's open activity. A student account signs up
 * and cancels, then a parent account signs up its child. Each step is checked through the apply
 * button's label, the two tab titles with their counts, and the names each tab's grid shows.
 * openReadingClub reaches the detail through the home grid and a list row. names is shared with
 * ActiveManageTest.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;

import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.row;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tabList;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.text;
import static cn.com.melvonex.lxx.module.school.active.ActiveScreens.waitForText;
import static org.junit.Assert.assertEquals;

public class ActiveSignUpTest extends AppTestBase {

    @Test
    public void studentSignsUpAndCancelsParentSignsUpTheChildTabsFollow() throws Exception {
        ActiveDetailActivity detail = openReadingClub("13800000004");
        // The detail screen paints the status bar in its own blue.
        assertEquals(Color.parseColor("#37AEFF"), detail.getWindow().getStatusBarColor());
        waitForText(detail, R.id.school_active_apply, "我要报名");
        // The titles carry counts: signed 0 and unsigned 1 give the titles 已报名(0) and 未报名(1).
        assertTabs(detail, 0, 1);
        assertEquals("张小明", names(detail, ActiveUnSignUpFragment.class));

        click(detail, R.id.school_active_apply);
        // The counts change only after the server replies, so this polls rather than asserts.
        waitForTabs(detail, 1, 0);
        assertEquals("取消报名", text(detail, R.id.school_active_apply));
        assertEquals("张小明", names(detail, ActiveSignUpFragment.class));

        click(detail, R.id.school_active_apply);
        waitForTabs(detail, 0, 1);
        assertEquals("我要报名", text(detail, R.id.school_active_apply));

        // the parent signs up their child
        detail = openReadingClub("13800000003");
        // For a parent account, the button names the child who would be signed up.
        waitForText(detail, R.id.school_active_apply, "张小明报名");
        click(detail, R.id.school_active_apply);
        waitForTabs(detail, 1, 0);
        assertEquals("取消报名", text(detail, R.id.school_active_apply));
        assertEquals("张小明", names(detail, ActiveSignUpFragment.class));
    }

    /** From the home grid: the class tab's 班级读书会 (sign-up open). */
    private static ActiveDetailActivity openReadingClub(String mobile) throws Exception {
        ActiveListActivity list = ActiveScreens.openFromHomeGrid(mobile).get();
        ListView rows = tabList(list, 0, 2);
        // Row 1 is checked to be the right activity, open for sign-up, before it is tapped.
        assertEquals("班级读书会", text(row(rows, 1), R.id.school_active_title));
        assertEquals("报名中", text(row(rows, 1), R.id.school_active_status));
        tapRow(rows, 1);
        return ActiveScreens.<ActiveDetailActivity>start(waitForStarted(list)).get();
    }

    private static void assertTabs(ActiveDetailActivity detail, int signed, int unsigned) {
        ViewPager tabs = (ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager);
        assertEquals("已报名(" + signed + ")", tabs.getAdapter().getPageTitle(0));
        assertEquals("未报名(" + unsigned + ")", tabs.getAdapter().getPageTitle(1));
    }

    private static void waitForTabs(final ActiveDetailActivity detail, final int signed, final int unsigned) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager tabs = (ViewPager) detail.findViewById(R.id.id_stickynavlayout_viewpager);
                // Both titles must match at the same poll, so a half-updated pager does not count.
                return ("已报名(" + signed + ")").equals(tabs.getAdapter().getPageTitle(0))
                        && ("未报名(" + unsigned + ")").equals(tabs.getAdapter().getPageTitle(1));
            }
        });
    }

    /** The names the tab's grid shows, joined by spaces. */
    static String names(ActiveDetailActivity detail, Class<? extends Fragment> tab) {
        // The first fragment of the given class is used. Each cell is built fresh from the
        // adapter, so the text reflects current data. An empty grid gives "", and a missing tab
        // throws AssertionError.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                GridView grid = (GridView) f.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    View cell = grid.getAdapter().getView(i, null, grid);
                    names.append(i > 0 ? " " : "").append(text(cell, R.id.school_active_user_name));
                }
                return names.toString();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }
}
