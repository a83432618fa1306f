/*
 * Checks the me tab for an account that can act as teacher or parent. The tab shows the name,
 * current role, linked child and unread markers. Switching the role to parent changes the saved
 * account, the server's user row and the school grid. Checks poll with waitFor because the tab
 * fills in after the server answers; waitForRoleRow waits until the role-switch row becomes
 * visible.
 */
package cn.com.melvonex.lxx.module.personal;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTabTest extends MeTabTestBase {

    private static void waitForRoleRow(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.personal_switch).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void meTabShowsTheUserTheirRoleChildrenAndUnreadMessages() throws Exception {
        final MainActivity main = openMeTab("13800000005");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The linked child's line fills in after the tab opens, so the test polls for its
                // full text.
                return text(main, R.id.relate_tv).equals("当前关联孩子：张小明");
            }
        });
        waitForRoleRow(main);
        assertEquals("赵老师", text(main, R.id.personal_user_name));
        assertEquals("老师", text(main, R.id.personal_switch_name));
        // Both the system-message dot and the me tab's dot must be visible for this account's
        // unread messages.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_sysMsgRed).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_me_dot).getVisibility());
    }

    /** Whether the school home grid shows a cell with this label. */
    private static boolean gridShows(MainActivity main, String label) {
        GridView grid = (GridView) main.findViewById(R.id.school_main_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built fresh from the adapter, and a hidden label counts as not shown.
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.school_function_item_tv);
            if (cell.getVisibility() == View.VISIBLE && label.equals(cell.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchingTeacherToParentChangesTheAccountAndTheHomeGrid() throws Exception {
        final MainActivity main = openMeTab("13800000005");
        waitForRoleRow(main);
        assertTrue(gridShows(main, "微直播"));
        click(main, R.id.personal_switch);
        // The switch opens a popup window, and clicking its parent icon picks the parent role.
        shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.personal_switch_parent_icon).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(main, R.id.personal_switch_name).equals("家长");
            }
        });
        // The switch updates both the locally saved account and the server's user row to type 2.
        assertEquals(2, AccountUtils.getLoginAccount(app()).getUserType());
        assertEquals(2, server.store().find("users", "userId", "1005").get("userType").getAsInt());

        // Back on the school tab, the grid is read again until 微直播 disappears, while 请假 is still
        // offered.
        click(main, R.id.main_tab_school);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !gridShows(main, "微直播");
            }
        });
        assertTrue(gridShows(main, "请假"));
    }
}
