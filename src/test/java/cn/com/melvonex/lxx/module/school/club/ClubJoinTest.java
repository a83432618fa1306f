/*
 * A student finds a club by its number, sends a join request with the prefilled message, and a
 * manager of that club agrees. Each account is opened from the home grid; the request and the
 * membership pass between the two accounts only through the server store. The test ends by
 * checking the student's new membership row and the longer club list.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.club.clubdetails.AddClubActivity;
import cn.com.melvonex.lxx.module.school.club.clubdetails.ClubApplyConfirmActivity;
import cn.com.melvonex.lxx.module.school.club.newmember.NewMembersApplyActivity;

import static cn.com.melvonex.lxx.module.school.club.ClubScreens.open;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.row;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.rows;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.text;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ClubJoinTest extends AppTestBase {

    @Test
    public void studentFindsAClubByItsIdAppliesAndAManagerAgrees() throws Exception {
        // the student's club above, the school's other clubs in the footer
        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid("13800000004");
        // The student's list has two rows: the joined club, then a footer row that holds a grid of
        // the school's other clubs.
        ListView joined = rows(clubs, R.id.club_joined_list, 2);
        assertEquals("足球社", text(row(joined, 0), R.id.club_name));
        assertEquals("社团号：2001", text(row(joined, 0), R.id.club_number));
        GridView others = (GridView) row(joined, 1).findViewById(R.id.school_clubs);
        // The footer grid holds the two clubs the student has not joined.
        assertEquals(2, others.getAdapter().getCount());
        assertEquals("书法社", text(row(others, 0), R.id.club_name));

        // "+": find 书法社 by its id, apply with the prefilled message
        assertEquals(View.VISIBLE, clubs.findViewById(R.id.app_common_edit).getVisibility());
        AddClubActivity find = open(clubs, clubs.findViewById(R.id.app_common_edit));
        // The search uses the club number 2002 shown in the list, not the club's name.
        type(find, R.id.search_club_edit, "2002");
        ClubDetailActivity detail = open(find, find.findViewById(R.id.search_club));
        waitForText(detail, R.id.club_name, "书法社");
        assertEquals("李老师", text(detail.getWindow().getDecorView(), R.id.club_manager));
        // Someone who is not a member sees the apply button, and the member section is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.club_appley).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.club_members_layout).getVisibility());
        final ClubApplyConfirmActivity apply = open(detail, detail.findViewById(R.id.club_appley));
        // The join message is prefilled with the student's name.
        assertEquals("我是张小明,请管理员批准我加入。", text(apply.getWindow().getDecorView(), R.id.name_edit));
        click(apply, R.id.name_edit_save);
        // The apply screen closes once the request has been sent; the toast is checked only after
        // that.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apply.isFinishing();
            }
        });
        assertEquals("已发送申请验证", ShadowToast.getTextOfLatestToast());

        // 书法社's super manager sees the request and agrees
        ClubNewMainActivity managerClubs = ClubScreens.openFromHomeGrid("13800000002");
        // The manager account has three rows, and the club that received the request is row 1.
        ListView managed = rows(managerClubs, R.id.club_joined_list, 3);
        View calligraphy = row(managed, 1);
        assertEquals("书法社", text(calligraphy, R.id.club_name));
        // The unhandled count is 1: the request just sent.
        assertEquals("1", text(calligraphy, R.id.unDealApplyNum));
        final NewMembersApplyActivity requests = open(managerClubs, calligraphy.findViewById(R.id.appley_layout));
        ListView list = rows(requests, R.id.content_view, 1);
        assertEquals("张小明", text(row(list, 0), R.id.user_name));
        assertEquals("我是张小明,请管理员批准我加入。", text(row(list, 0), R.id.season));
        row(list, 0).findViewById(R.id.agree).performClick();
        // The anonymous Callable can read only a final local, so list is copied into shown.
        final ListView shown = list;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Agreeing shows the status label in the row; the test waits for it before reading
                // the row's text.
                return row(shown, 0).findViewById(R.id.status).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("已同意", text(row(list, 0), R.id.status));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.agree).getVisibility());

        // the student now has both clubs
        assertNotNull(server.store().find("clubMembers", "associationId", "2002", "userId", "1004", "type", "0"));
        ClubNewMainActivity again = ClubScreens.openFromHomeGrid("13800000004");
        // The student now has three rows, the two clubs plus the footer, with the new club in row
        // 1.
        ListView now = rows(again, R.id.club_joined_list, 3);
        assertEquals("书法社", text(row(now, 1), R.id.club_name));
    }
}
