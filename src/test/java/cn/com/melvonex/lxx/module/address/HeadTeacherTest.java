/*
 * Tests of the head teacher's tools on the roster of class 101, logged in as 13800000001. fromMenu
 * taps the title icon, checks that the popup menu is showing, taps an entry and launches the
 * screen it opens; settings goes on to wait until the class code has loaded. When a screen
 * finishes, the tests hand its result to the screen below with returnResult. They bring the roster
 * back to the front with resume so it reloads, and they check both the UI and the server store.
 * One test checks removal of a member, one the remark and wishes, one the role transfer, one
 * same-name matching, and one inviting by phone, including a repeated or malformed number.
 */
package cn.com.melvonex.lxx.module.address;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.address.classlist.ClassListActivity;
import cn.com.melvonex.lxx.module.address.classlist.addmembers.Class_Add_members_Activity;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.ClassSettingActivity;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.ClassTransferTeacherActivity;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.EditClassRemarkActivity;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.ModifyClassWishes;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.AddressSameNameActivity;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.RemoveMembersActivity;

import static cn.com.melvonex.lxx.module.address.AddressTestSupport.clickInDialog;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.clickRow;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.next;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.resume;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.returnResult;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.texts;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForText;
import static cn.com.melvonex.lxx.module.address.AddressTestSupport.waitForToast;
import static cn.com.melvonex.lxx.module.address.ClassRosterTest.allRows;
import static cn.com.melvonex.lxx.module.address.ClassRosterTest.openRoster;
import static cn.com.melvonex.lxx.module.address.ClassRosterTest.tabTitle;
import static cn.com.melvonex.lxx.module.address.ClassRosterTest.waitForTabTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The head teacher's menu on the class roster: remove members, class settings (remark, wishes,
 * transfer the role, same-name matching), invite by phone.
 */
public class HeadTeacherTest extends AppTestBase {

    /** The head teacher (王老师) opens class 1's roster, its menu and there the entry with this id. */
    private static <T extends Activity> T fromMenu(ClassListActivity roster, int entry) throws Exception {
        // For the head teacher, the title icon opens a popup menu rather than going straight to
        // another screen.
        click(roster, R.id.app_common_edit);
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(entry).performClick();
        return next(roster);
    }

    private static ClassSettingActivity settings(ClassListActivity roster) throws Exception {
        ClassSettingActivity settings = fromMenu(roster, R.id.classlist_class_setting);
        // The class code showing "101" is the signal that the settings have loaded.
        waitForText(settings, R.id.class_code, "101");
        return settings;
    }

    @Test
    public void removesATickedStudentFromTheClass() throws Exception {
        ClassListActivity roster = openRoster("13800000001", "一年级1班");
        RemoveMembersActivity remove = fromMenu(roster, R.id.classlist_pop_remove_frend);
        final ExpandableListView groups = (ExpandableListView) remove.findViewById(R.id.expandable_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three groups means the members have loaded.
                return groups.getExpandableListAdapter().getGroupCount() == 3;
            }
        });
        // the head teacher is not offered for removal
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(1));
        // getChildView builds a fresh view for the first child of group 0, the class's only
        // student. Clicking its checkbox ticks that member.
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups).findViewById(R.id.item_cb).performClick();
        click(remove, R.id.remove);
        // The removal goes to the server only after the dialog's btn_ok is clicked.
        clickInDialog(R.id.btn_ok);
        waitForToast("移除成员成功！");
        assertTrue(remove.isFinishing());

        // The roster reloads on resume. Waiting for 学生(0) shows the student has gone, and the
        // parent count stays at 2.
        resume(roster);
        waitForTabTitle(roster, 1, "学生(0)");
        assertEquals("家长(2)", tabTitle(roster, 0));
    }

    @Test
    public void settingsChangeTheRemarkAndTheWishes() throws Exception {
        ClassSettingActivity settings = settings(openRoster("13800000001", "一年级1班"));
        assertEquals("实验小学|", texts(settings.findViewById(R.id.school_name)));
        assertEquals("一年级1班|", texts(settings.findViewById(R.id.class_name)));

        click(settings, R.id.class_remark);
        EditClassRemarkActivity remark = next(settings);
        type(remark, R.id.name_edit, "一1班");
        click(remark, R.id.name_edit_save);
        // Waits until the remark screen finishes, so the result handed back is the one it set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remark.isFinishing();
            }
        });
        returnResult(settings, remark);
        // The settings screen shows the remark straight after the result is handed back.
        assertEquals("一1班|", texts(settings.findViewById(R.id.tv_class_remark)));

        click(settings, R.id.class_wishes);
        ModifyClassWishes wishes = next(settings);
        type(wishes, R.id.class_wishes, "加油😀");
        // The emoji is rejected with a toast as it is typed; no wait is needed before the
        // assertion.
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        type(wishes, R.id.class_wishes, "好好学习，天天向上");
        click(wishes, R.id.confirm_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wishes.isFinishing();
            }
        });
        returnResult(settings, wishes);
        click(settings, R.id.class_wishes);
        // Reopening the wishes screen shows the saved text, and the store holds the new remark as
        // the class alias.
        ModifyClassWishes again = next(settings);
        assertEquals("好好学习，天天向上", ((TextView) again.findViewById(R.id.class_wishes)).getText().toString());
        assertEquals("一1班", server.store().find("classes", "classId", "101").get("alias").getAsString());
    }

    @Test
    public void theHeadTeacherRoleGoesToAnotherTeacher() throws Exception {
        ClassListActivity roster = openRoster("13800000001", "一年级1班");
        ClassSettingActivity settings = settings(roster);
        click(settings, R.id.transfer_teacher_layout);
        ClassTransferTeacherActivity transfer = next(settings);
        waitForText(transfer, R.id.current_teacher_name, "王老师");
        clickRow((ListView) transfer.findViewById(R.id.teacher_list), "李老师");
        click(transfer, R.id.confirm_btn);
        clickInDialog(R.id.app_common_dialog_yes);
        waitForToast("转让成功");
        // Handing the transfer result to settings makes settings finish, and its own result is
        // then handed to the roster.
        returnResult(settings, transfer);
        assertTrue(settings.isFinishing());
        returnResult(roster, settings);

        resume(roster);
        // After the reload, the 班主任 badge has moved to 李老师, and 王老师's row shows no badge.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allRows(roster).contains("李老师|(数学)|班主任|");
            }
        });
        assertTrue(allRows(roster).contains("王老师|(语文)|\n"));
    }

    @Test
    public void sameNameMatchingJoinsTheTickedParents() throws Exception {
        ClassSettingActivity settings = settings(openRoster("13800000001", "一年级1班"));
        click(settings, R.id.same_name_layout);
        AddressSameNameActivity sameName = next(settings);
        type(sameName, R.id.search_name_edit, "张小明");
        click(sameName, R.id.search_name);
        ListView parents = (ListView) sameName.findViewById(R.id.same_name_listview);
        // Ticking a parent row enables the match button; both rows are matched by name and role.
        clickRow(parents, "张妈妈|家长|");
        clickRow(parents, "赵老师|家长|");
        assertTrue(sameName.findViewById(R.id.address_same_name_btn).isEnabled());
        click(sameName, R.id.address_same_name_btn);
        // Waits for a dialog that has the common title view, since an earlier dialog may still be
        // the latest one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.getWindow().findViewById(R.id.app_common_dialog_title) != null;
            }
        });
        // The dialog reports 2 parents matched for 张小明.
        assertEquals("已为2位家长生成匹配账号：张小明|",
                texts(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.app_common_dialog_title)));
    }

    /** Opens 添加成员 from the menu, types the number and confirms it with the role chosen. */
    private static Class_Add_members_Activity invite(ClassListActivity roster, String mobile, int role) throws Exception {
        // Typing the number and tapping invite opens a role popup. The role icon and that popup's
        // own invite_btn then send the invitation.
        Class_Add_members_Activity invite = fromMenu(roster, R.id.classlist_pop_add_frend);
        type(invite, R.id.phone, mobile);
        click(invite, R.id.invite_btn);
        View roles = shadowOf(app()).getLatestPopupWindow().getContentView();
        roles.findViewById(role).performClick();
        roles.findViewById(R.id.invite_btn).performClick();
        return invite;
    }

    @Test
    public void theHeadTeacherInvitesMembersByPhone() throws Exception {
        ClassListActivity roster = openRoster("13800000001", "一年级1班");
        Class_Add_members_Activity invite = invite(roster, "13900000001", R.id.role_switch_parent_icon);
        waitForToast("邀请已发送");
        // A successful invitation closes the invite screen.
        assertTrue(invite.isFinishing());
        ShadowToast.reset(); // the next wait is for the second invitation's own toast
        invite(roster, "13900000002", R.id.role_switch_teacher_icon);
        waitForToast("邀请已发送");
        // In the store, the parent icon was saved as role "2" and the teacher icon as role "1",
        // both with inviter 1001.
        assertNotNull(server.store().find("invites", "classId", "101", "mobile", "13900000001", "role", "2", "inviterId", "1001"));
        assertNotNull(server.store().find("invites", "classId", "101", "mobile", "13900000002", "role", "1", "inviterId", "1001"));

        // Inviting the same number again, with any role, gives a toast and the screen stays open.
        invite = invite(roster, "13900000001", R.id.role_switch_teacher_icon);
        waitForToast("该手机号已被邀请");
        assertFalse(invite.isFinishing());
        ShadowToast.reset();
        type(invite, R.id.phone, "16600000003");
        click(invite, R.id.invite_btn);
        // This number brings no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        type(invite, R.id.phone, "1380000");
        click(invite, R.id.invite_btn);
        // A seven-digit number gets the 手机号码错误！ toast as soon as invite is tapped.
        assertEquals("手机号码错误！", ShadowToast.getTextOfLatestToast());
    }
}
