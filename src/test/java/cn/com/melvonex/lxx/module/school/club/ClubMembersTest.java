/*
 * Exercises member management on club 2001 through the UI and checks each change in the server
 * store. In one test the super manager appoints an ordinary manager, hits the club's limit on
 * managers and revokes one. In the other an ordinary manager removes a plain member and pulls him
 * back in after searching by name. type() reads a member's type from the store, and answerDialog()
 * checks a dialog's title before pressing one of its buttons.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.club.member.ClubAddMemberActivity;
import cn.com.melvonex.lxx.module.school.club.member.ClubMembersActivity;
import cn.com.melvonex.lxx.module.school.club.member.PersonDetailsActivity;
import cn.com.melvonex.lxx.module.school.club.setting.ClubSettingActivity;
import cn.com.melvonex.lxx.module.school.club.setting.SetClubManagerActivity;
import stubserver.Store;

import static cn.com.melvonex.lxx.module.school.club.ClubScreens.open;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.row;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.rows;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.text;
import static cn.com.melvonex.lxx.module.school.club.ClubScreens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class ClubMembersTest extends AppTestBase {

    /** The club member's type in the stand-in (0 member, 1 manager, 2 super manager). */
    private static int type(String userId) {
        // Reads the row from the store each time it is called, so the waitFor loops can poll it
        // until a change lands.
        return Store.num(server.store().find("clubMembers", "associationId", "2001", "userId", userId), "type");
    }

    private static void answerDialog(String title, int button) {
        // Checking the title first makes sure the expected dialog is answered, not an older one
        // still held as the latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.app_common_dialog_title));
        dialog.findViewById(button).performClick();
    }

    @Test
    public void superManagerSeesTheMembersAndAppointsAndRevokesAManager() throws Exception {
        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid("13800000001");
        ListView joined = rows(clubs, R.id.club_joined_list, 3);
        View football = row(joined, 0);
        // The club's row shows four members.
        assertEquals("4", text(football, R.id.club_members_num));

        // the club's detail with its members, the super manager first
        ClubDetailActivity detail = open(clubs, football.findViewById(R.id.club_top));
        waitForText(detail, R.id.club_name, "足球社");
        // The grid holds four members: the super manager first and the student last.
        GridView members = rows(detail, R.id.club_members_gridview, 4);
        assertEquals("王老师", text(row(members, 0), R.id.active_user_name));
        assertEquals("张小明", text(row(members, 3), R.id.active_user_name));
        // The apply button is hidden for someone who is already a member.
        assertEquals(View.GONE, detail.findViewById(R.id.club_appley).getVisibility());

        // The settings screen opens from the club's row in the list, not from the detail screen.
        ClubSettingActivity setting = open(clubs, football.findViewById(R.id.club_setting));
        assertEquals("足球社", text(setting.getWindow().getDecorView(), R.id.club_name));
        SetClubManagerActivity managers = open(setting, setting.findViewById(R.id.set_club_manager));
        // The teacher list has four rows, and row 1 is already an ordinary manager.
        final ListView list = rows(managers, R.id.teacher_list, 4);
        assertEquals("赵老师", text(row(list, 1), R.id.teacher_name));
        assertEquals("普通管理员", text(row(list, 1), R.id.managerTips));

        // choose 李老师; a long-press on 赵老师 asks to revoke, answered no; confirming appoints 李老师
        list.performItemClick(row(list, 2), 2, 2);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.selected_icon).getVisibility());
        // The long-click listener is called directly with position 1. Answering no leaves that
        // manager in place.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
        answerDialog("取消赵老师管理员资格？", R.id.app_common_dialog_no);
        click(managers, R.id.confirm_btn);
        answerDialog("是否设置李老师为管理员？", R.id.app_common_dialog_yes);
        // Waits for row 2's label to show the new role; after that, both users are type 1 in the
        // store.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "普通管理员".equals(text(row(list, 2), R.id.managerTips));
            }
        });
        assertEquals(1, type("1002"));
        assertEquals(1, type("1005"));

        // two ordinary managers is the club's limit
        list.performItemClick(row(list, 3), 3, 3);
        click(managers, R.id.confirm_btn);
        assertEquals("设置的普通管理员数达到上限！", ShadowToast.getTextOfLatestToast());

        // a long-press revokes
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2), 2, 2);
        answerDialog("取消李老师管理员资格？", R.id.app_common_dialog_yes);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type("1002") == 0;
            }
        });
        assertEquals(1, type("1005"));
    }

    @Test
    public void managerRemovesAMemberAndAddsOneBySearch() throws Exception {
        // Ordinary manager account with two joined rows; the member screen opens from row 0.
        ClubNewMainActivity clubs = ClubScreens.openFromHomeGrid("13800000005");
        ListView joined = rows(clubs, R.id.club_joined_list, 2);
        final ClubMembersActivity members = open(clubs, row(joined, 0).findViewById(R.id.club_members_layout));
        // The class_name field shows the role for managers and the class for plain members.
        ListView list = rows(members, R.id.members_list, 4);
        assertEquals("超级管理员", text(row(list, 0), R.id.class_name));
        assertEquals("一年级1班", text(row(list, 3), R.id.class_name));

        // remove: only the plain members can be ticked by an ordinary manager
        click(members, R.id.manage_member);
        PopupWindow menu = shadowOf(getApplication()).getLatestPopupWindow();
        // This popup item switches the list to tickable removal mode. For an ordinary manager the
        // list then shrinks to the two plain members.
        menu.getContentView().findViewById(R.id.im_pop_add_frends).performClick();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(row(list, 1), 1, 1);
        click(members, R.id.remove_member);
        answerDialog("是否移除成员?", R.id.app_common_dialog_yes);
        // After the removal the list reloads to three rows, and only then is the toast checked.
        rows(members, R.id.members_list, 3);
        assertEquals("移除成功！", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().find("clubMembers", "associationId", "2001", "userId", "1004"));

        // add: find 张小明 by name and pull him into the club
        click(members, R.id.manage_member);
        // The other popup item starts the add-member screen, which is launched from the started
        // intent.
        shadowOf(getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.im_pop_talk_more).performClick();
        ClubAddMemberActivity add = launch(waitForStarted(members));
        type(add, R.id.search_edit, "张小明");
        click(add, R.id.search);
        // The name search finds one user, shown with ID 1004.
        ListView found = rows(add, R.id.search_result_list, 1);
        assertEquals("ID: 1004", text(row(found, 0), R.id.search_add_friends_id));
        // Opens the detail screen of result row 0.
        final PersonDetailsActivity person = open(add, found, 0);
        waitForText(person, R.id.user_name, "张小明");
        assertEquals("拉入社团", text(person.getWindow().getDecorView(), R.id.add_friends));
        click(person, R.id.add_friends);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return person.isFinishing();
            }
        });
        assertEquals("拉人成功！", ShadowToast.getTextOfLatestToast());
        // Once pulled back in, user 1004 is a plain member again (type 0).
        assertEquals(0, type("1004"));
    }
}
