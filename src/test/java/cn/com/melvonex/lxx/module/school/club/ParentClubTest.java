/*
 * Checks, as a parent, that the club screen follows whichever child is chosen. The test seeds a
 * second child into the stub server's store, opens the club list from the home grid, switches
 * child through the title bar's popup, and opens a club's detail. Rows are read through
 * ClubScreens' row helper, which asks the adapter to draw each row with no view to reuse. Each
 * read therefore shows the adapter's current data, not a view that was drawn before the switch.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.club.ClubScreens.open;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.row;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.rows;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.text;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class ParentClubTest extends AppTestBase {

    @Test
    public void parentSeesTheChosenChildsClubs() throws Exception {
        // a second child, in 一年级2班 and the choir
        Store store = server.store();
        // These store rows go in before the screen opens, so its first load already sees the
        // second child. The child is linked to parent 1003 and joins club 2003 with type 0.
        store.insert("users", Store.row("userId", "1006", "mobileNo", "13800000006", "password", "123456", "userName", "张小红",
                "sex", "女", "photo", "", "userMotto", "", "classId", "102"));
        store.insert("members", Store.row("userId", "1006", "classId", "102", "userType", 1));
        store.insert("children", Store.row("parentId", "1003", "childId", "1006"));
        store.insert("clubMembers", Store.row("associationId", "2003", "userId", "1006", "type", 0));

        ParentNewClubActivity clubs = ClubScreens.openFromHomeGrid("13800000003");
        // rows polls until the joined list's adapter holds exactly two rows. Row 0 is the chosen
        // child's joined club, and row 1 carries a grid of the school's other clubs.
        ListView list = rows(clubs, R.id.club_joined_list, 2);
        assertEquals("足球社", text(row(list, 0), R.id.club_name));
        assertEquals("4", text(row(list, 0), R.id.club_members_num));
        // For a parent login, the joined club's apply and settings controls both stay hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.appley_layout).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.club_setting).getVisibility());
        assertEquals(2, ((GridView) row(list, 1).findViewById(R.id.school_clubs)).getAdapter().getCount());

        // the other child
        assertEquals(View.VISIBLE, clubs.findViewById(R.id.app_common_edit).getVisibility());
        // The title bar's edit button opens a popup listing the children, read back as the
        // application's latest popup window.
        click(clubs, R.id.app_common_edit);
        PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
        ListView children = (ListView) popup.getContentView().findViewById(R.id.askforleave_edit_lv_select_child);
        assertEquals("张小红", text(row(children, 1), R.id.askforleave_edit_lv_select_child_tv_childname));
        // Picking row 1 switches to the second child. No wait follows, so the checks below rely on
        // the same list's adapter already holding that child's clubs.
        children.performItemClick(row(children, 1), 1, 1);
        assertEquals("合唱团", text(row(list, 0), R.id.club_name));
        GridView others = (GridView) row(list, 1).findViewById(R.id.school_clubs);
        assertEquals(2, others.getAdapter().getCount());
        assertEquals("足球社", text(row(others, 0), R.id.club_name));

        // the choir's detail as the child's: a member, so the members show
        ClubDetailActivity detail = open(clubs, row(list, 0).findViewById(R.id.club_top));
        waitForText(detail, R.id.club_name, "合唱团");
        // Two member cells appear and the apply button is gone, because the chosen child is
        // already in the choir.
        rows(detail, R.id.club_members_gridview, 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.club_members_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.club_appley).getVisibility());
    }
}
