/*
 * Exercises leave requests across the list, edit, approver chooser, detail and transfer screens,
 * for student, parent and teacher accounts. The static helpers at the top wrap each user step:
 * opening the list from the home grid, waiting for a row count, tapping a row and reading the
 * intent it started, handing a finished screen's result back, confirming dialogs, and picking from
 * popups and time wheels. The tests check the screens' labels and then the leave rows in the
 * server's store. Several of them work on the seeded request whose reason is 发烧，去医院看病.
 */
package cn.com.melvonex.lxx.module.school.askforleave;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.com.melvonex.lxx.module.school.OpenFromGrid;
import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.DevicePhotos;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.school.askforleave.edit.ChooseApproverActivity;
import cn.com.melvonex.lxx.module.school.askforleave.edit.EditLeaveNoteActivity;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends AppTestBase {

    /** Logs in and opens 请假 from the school home grid. */
    static AskForLeaveListStudentOrParentActivity openLeaves(String mobile) throws Exception {
        return OpenFromGrid.open(mobile, "请假");
    }

    /** Waits until the list shows this many rows. */
    static ListView rows(Activity activity, int id, final int count) throws Exception {
        // The list is looked up once, then polled until its adapter exists with exactly count
        // rows. A count of 0 is satisfied as soon as an adapter is set.
        final ListView list = (ListView) activity.findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return list;
    }

    static String text(ListView list, int position, int id) {
        // The row is built through the adapter with no view to reuse, so it shows the data the
        // adapter holds now.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row and gives the screen it starts. */
    static Intent tapRow(Activity activity, ListView list, int position) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The tap's result is the intent the list fired, which callers launch themselves.
        return waitForStarted(activity);
    }

    /** Hands a finished screen's result to the screen that started it, as the system would. */
    static void returnTo(Activity caller, Intent started, Activity finished) {
        // The screen must already be finishing, so its result code and intent are final when
        // passed on.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Fills the approval dialog's reason and confirms. */
    static void confirmDialog(String reason) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A non-null reason fills the approval dialog's text field, and "" confirms with no
        // reason. A null reason clicks the plain yes button of the common dialog, as for revoking.
        if (reason != null) {
            ((TextView) dialog.findViewById(R.id.askforleave_leavedetails_dialog_content)).setText(reason);
            dialog.findViewById(R.id.askforleave_leavedetails_dialog_ok).performClick();
        } else {
            dialog.findViewById(R.id.app_common_dialog_yes).performClick();
        }
    }

    static void pickFromPopup(int position) {
        // The leave type list and the children list share one list id in the latest popup, so this
        // serves both pickers.
        PopupWindow popup = shadowOf(getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.askforleave_edit_lv_select_child);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks a time in the picker; moreYears moves its year wheel down that many rows first. */
    static void pickTime(EditLeaveNoteActivity edit, int row, int moreYears) {
        click(edit, row);
        // The looper is run so the picker dialog is showing and laid out before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View year = dialog.findViewById(R.id.year);
        // One wheel row height per extra year: with moreYears = 1 the finger moves from y = 100 to
        // 100 minus one row, and moreYears = 0 confirms the wheel's initial year.
        float step = year.getResources().getDimensionPixelSize(R.dimen.wheel_view_row_height);
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 - step * moreYears, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 - step * moreYears, 0));
        dialog.findViewById(R.id.confirm).performClick();
    }

    /** Type 病假, start now, end a year later, one day, a reason. */
    static void fillIn(EditLeaveNoteActivity edit, String reason) {
        click(edit, R.id.askforleave_edit_rl_leavetype);
        // Popup position 1 is stored as applyType "1".
        pickFromPopup(1);
        pickTime(edit, R.id.askforleave_edit_rl_begin_time, 0);
        // The end is a year after the start, so the order check passes.
        pickTime(edit, R.id.askforleave_edit_rl_end_time, 1);
        // One day is stored as the string 1天 in the leave's days field.
        type(edit, R.id.askforleave_edit_et_days, "1");
        type(edit, R.id.askforleave_edit_et_reason, reason);
    }

    /** Opens the approver list from the edit screen, ticks the named teacher and confirms. */
    static void chooseApprover(EditLeaveNoteActivity edit, int shown, String name) throws Exception {
        click(edit, R.id.askforleave_edit_iv_approver);
        Intent started = waitForStarted(edit);
        ChooseApproverActivity choose = launch(started);
        // shown is the number of approvers to wait for. Every row whose name matches is tapped. If
        // none matches, the label check at the end fails.
        ListView list = rows(choose, R.id.askforleave_edit_approver_lv, shown);
        for (int i = 0; i < shown; i++) {
            if (name.equals(text(list, i, R.id.askforleave_edit_approver_tv_username))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        click(choose, R.id.app_common_edit);
        returnTo(edit, started, choose);
        assertEquals(name, text(edit, R.id.tv_approverName));
    }

    /** Sends the request and hands the edit screen's result back to the list. */
    static void send(final EditLeaveNoteActivity edit, AskForLeaveListStudentOrParentActivity list, Intent started) throws Exception {
        click(edit, R.id.app_common_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The success toast is checked before the result goes back to the list, which then shows
        // the new row.
        assertEquals("请假提交成功", ShadowToast.getTextOfLatestToast());
        returnTo(list, started, edit);
    }

    @Test
    public void studentAppliesWithAPhotoAndTheChosenApprover() throws Exception {
        // A 40 by 30 image saved under DCIM on external storage is the photo the picker will list.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/sick.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        DevicePhotos.install(photo.getAbsolutePath());

        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000004");
        rows(list, R.id.content_view, 1);
        click(list, R.id.app_common_edit);
        Intent started = waitForStarted(list);
        EditLeaveNoteActivity edit = launch(started);
        fillIn(edit, "去医院复查");

        ((GridView) edit.findViewById(R.id.askforleave_edit_select_imgs)).performItemClick(null, 0, 0);
        Intent toPicker = waitForStarted(edit);
        final Activity picker = launch(toPicker);
        final GridView photos = (GridView) picker.findViewById(R.id.imagepick_grid);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picker's grid is polled until it has two cells, and cell 1 is the one
                // ticked.
                return photos.getAdapter().getCount() == 2;
            }
        });
        photos.performItemClick(null, 1, 1);
        click(picker, R.id.imagepick_complete);
        returnTo(edit, toPicker, picker);

        chooseApprover(edit, 3, "李老师");
        // The start label is read before sending, to compare with the stored startTime formatted
        // to the minute.
        String start = text(edit, R.id.askforleave_edit_tv_select_begin_time);
        send(edit, list, started);

        // The new request is added ahead of the seeded one, giving two rows.
        ListView shown = rows(list, R.id.content_view, 2);
        assertEquals("张小明的请假", text(shown, 0, R.id.askforleave_stu_item_tv_title));
        assertEquals("去医院复查", text(shown, 0, R.id.askforleave_stu_item_tv_content));
        assertEquals("待审批", text(shown, 0, R.id.askforleave_stu_item_tv_status));

        JsonObject leave = server.store().find("leaves", "applyContent", "去医院复查");
        // The stored approver is the teacher chosen by name, and applyType follows the popup
        // position picked in fillIn.
        assertEquals("1002", Store.str(leave, "approveUserId"));
        assertEquals("1", Store.str(leave, "applyType"));
        assertEquals("1天", Store.str(leave, "days"));
        // the whole hour the label shows is the hour sent
        assertEquals(start, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(leave.get("startTime").getAsLong())));
        // The first stored image URL is downloaded and decoded, and a positive width shows a
        // readable image was uploaded.
        String url = leave.getAsJsonArray("images").get(0).getAsJsonObject().get("fileUrl").getAsString();
        InputStream in = new URL(url).openStream();
        assertTrue(ImageIO.read(in).getWidth() > 0);
        in.close();
    }

    @Test
    public void aFailedPageIsAskedForAgainByTheNextPull() throws Exception {
        // 20 newer requests fill the first page; the seeded one is alone on the second
        Store store = server.store();
        // Twenty rows, ids 600 to 619, belong to the same student. The comment above says they are
        // newer than the seeded request, which is why that request lands alone on the second page.
        for (int i = 0; i < 20; i++) {
            store.insert("leaves", Store.row("leaveId", String.valueOf(600 + i), "applyUserId", "1004", "leaveUserId", "1004",
                    "approveUserId", "1002", "applyType", "0", "applyContent", "请假" + i, "status", 1, "createdTime", "2026-01-01 08:00"));
        }
        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000004");
        // The first page holds exactly the 20 inserted rows.
        ListView shown = rows(list, R.id.content_view, 20);
        PullToRefreshLayout layout = (PullToRefreshLayout) list.findViewById(R.id.refresh_view);
        // the second page fails once (a server error)
        JsonObject seeded = store.find("leaves", "leaveId", "501");
        // A non-numeric status on the seeded row makes the second page's request fail, as the
        // comment above says.
        seeded.addProperty("status", "x");
        pullUp(layout, shown);
        answered();
        // With the status restored, the next pull must ask for the second page again. The list
        // grows to 21 rows, with the seeded request last at position 20.
        seeded.addProperty("status", 1);
        pullUp(layout, shown);
        rows(list, R.id.content_view, 21);
        assertEquals("发烧，去医院看病", text(shown, 20, R.id.askforleave_stu_item_tv_content));
    }

    @Test
    public void parentAppliesForTheChildChosen() throws Exception {
        Store store = server.store();
        // A second child in class 102 is linked to the parent account, giving the parent two
        // children to choose from.
        store.insert("users", Store.row("userId", "1006", "mobileNo", "13800000006", "password", "123456",
                "userName", "张小红", "sex", "女", "photo", "", "userMotto", "", "classId", "102"));
        store.insert("members", Store.row("userId", "1006", "classId", "102", "userType", 1));
        store.insert("children", Store.row("parentId", "1003", "childId", "1006"));

        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000003");
        // The parent has no requests yet, so this waits for an empty but loaded list.
        rows(list, R.id.content_view, 0);
        click(list, R.id.app_common_edit);
        Intent started = waitForStarted(list);
        final EditLeaveNoteActivity edit = launch(started);
        // The child selector row becomes visible only once the children have loaded.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.findViewById(R.id.askforleave_edit_rl_select_childs).getVisibility() == View.VISIBLE;
            }
        });
        click(edit, R.id.askforleave_edit_rl_select_childs);
        // Popup position 1 is the child inserted above, as the label check confirms.
        pickFromPopup(1);
        assertEquals("张小红", text(edit, R.id.askforleave_tv_selecte_childs));
        fillIn(edit, "家里有事");
        // 张小红's class 一年级2班 has one teacher
        chooseApprover(edit, 1, "李老师");
        send(edit, list, started);

        ListView shown = rows(list, R.id.content_view, 1);
        assertEquals("张小红的请假", text(shown, 0, R.id.askforleave_stu_item_tv_title));
        JsonObject leave = store.find("leaves", "applyContent", "家里有事");
        // The parent is stored as the applicant and the chosen child as the one on leave.
        assertEquals("1003", Store.str(leave, "applyUserId"));
        assertEquals("1006", Store.str(leave, "leaveUserId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: the records list is where focus would scroll the page
    public void approverRefusesWithAReasonAndTheApplicantSeesIt() throws Exception {
        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000002");
        ListView shown = rows(list, R.id.content_view, 1);
        assertEquals("张小明的请假", text(shown, 0, R.id.askforleave_teacher_item_tv_title));
        assertEquals("待审批", text(shown, 0, R.id.askforleave_teacher_item_status));
        // The teacher account sees the seeded request as waiting for approval, and tapping it
        // opens the details.
        Intent toDetails = tapRow(list, shown, 0);
        LeaveDetailsActivity details = launch(toDetails);
        waitForText(details, R.id.askforleave_leavedetails_tv_reason, "发烧，去医院看病");
        assertEquals("病假", text(details, R.id.askforleave_leavedetails_tv_type));
        assertEquals("发起申请", text(rows(details, R.id.askforleave_leavedetails_lv_records, 1), 0, R.id.askforleave_stu_item_tv_content));
        assertTrue(fullyShown(details.findViewById(R.id.askforleave_leavedetails_tv_title)));
        // The revoke action is hidden for the approver.
        assertEquals(View.GONE, details.findViewById(R.id.askforleave_leavedetails_tv_revoke).getVisibility());

        click(details, R.id.askforleave_leavedetails_tv_refuse);
        confirmDialog("本周有考试");
        waitForText(details, R.id.askforleave_leavedetails_tv_status, "已拒绝");
        assertEquals(View.GONE, details.findViewById(R.id.askforleave_leavedetails_ll_approve).getVisibility());
        // The details are finished by hand because returnTo requires a finishing screen before
        // passing its result.
        details.finish();
        returnTo(list, toDetails, details);
        waitForRow(list, "已拒绝", R.id.askforleave_teacher_item_status);

        // The student account then opens its own list, which must show the refusal too.
        AskForLeaveListStudentOrParentActivity mine = openLeaves("13800000004");
        shown = rows(mine, R.id.content_view, 1);
        assertEquals("已拒绝", text(shown, 0, R.id.askforleave_stu_item_tv_status));
        details = launch(tapRow(mine, shown, 0));
        ListView records = rows(details, R.id.askforleave_leavedetails_lv_records, 2);
        assertEquals("李老师", text(records, 1, R.id.askforleave_stu_item_tv_title));
        // The refusal record joins the action and the reason in parentheses.
        assertEquals("拒绝(本周有考试)", text(records, 1, R.id.askforleave_stu_item_tv_content));
        assertEquals(View.GONE, details.findViewById(R.id.askforleave_leavedetails_tv_revoke).getVisibility());
    }

    @Test
    public void approverTransfersToATeacherFoundByNameWhoThenAgrees() throws Exception {
        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000002");
        Intent toDetails = tapRow(list, rows(list, R.id.content_view, 1), 0);
        LeaveDetailsActivity details = launch(toDetails);
        waitForText(details, R.id.askforleave_leavedetails_tv_status, "待审批");
        click(details, R.id.askforleave_leavedetails_tv_transfer);
        Intent toTransfer = waitForStarted(details);
        final TransferToOtherTeacherActivity transfer = launch(toTransfer);
        // the class's other teachers, then the school's teachers found by name
        ListView teachers = rows(transfer, R.id.search_friends_list, 2);
        assertEquals("王老师", text(teachers, 0, R.id.search_add_friends_name));
        assertEquals("赵老师", text(teachers, 1, R.id.search_add_friends_name));
        type(transfer, R.id.search_friends_edit, "王");
        click(transfer, R.id.search_friends);
        // Searching by name narrows the list to one teacher, whose class field shows a mobile
        // number.
        teachers = rows(transfer, R.id.search_friends_list, 1);
        assertEquals("13800000001", text(teachers, 0, R.id.search_add_friends_class));
        teachers.performItemClick(teachers.getAdapter().getView(0, null, teachers), 0, 0);
        confirmDialog("请王老师处理");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transfer.isFinishing();
            }
        });
        returnTo(details, toTransfer, transfer);
        waitForText(details, R.id.askforleave_leavedetails_tv_status, "已转交");
        // After the transfer, the approver label names the new teacher, and the approve buttons
        // are hidden.
        assertEquals("王老师", text(details, R.id.askforleave_leavedetails_tv_approver));
        assertEquals(View.GONE, details.findViewById(R.id.askforleave_leavedetails_ll_approve).getVisibility());
        details.finish();
        returnTo(list, toDetails, details);
        waitForRow(list, "已转交", R.id.askforleave_teacher_item_status);

        // The teacher the request was transferred to logs in and sees it in their own list.
        AskForLeaveListStudentOrParentActivity headTeacher = openLeaves("13800000001");
        details = launch(tapRow(headTeacher, rows(headTeacher, R.id.content_view, 1), 0));
        ListView records = rows(details, R.id.askforleave_leavedetails_lv_records, 2);
        assertEquals("转交给王老师(请王老师处理)", text(records, 1, R.id.askforleave_stu_item_tv_content));
        click(details, R.id.askforleave_leavedetails_tv_agree);
        // With an empty reason, the agree record shows 同意 with no parentheses, unlike the refusal
        // and transfer records.
        confirmDialog("");
        waitForText(details, R.id.askforleave_leavedetails_tv_status, "已同意");
        assertEquals("同意", text(rows(details, R.id.askforleave_leavedetails_lv_records, 3), 2, R.id.askforleave_stu_item_tv_content));
    }

    @Test
    public void applicantRevokesAWaitingRequest() throws Exception {
        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000004");
        Intent toDetails = tapRow(list, rows(list, R.id.content_view, 1), 0);
        LeaveDetailsActivity details = launch(toDetails);
        waitForText(details, R.id.askforleave_leavedetails_tv_status, "待审批");
        // The approve buttons are hidden for the applicant, and only revoke is offered.
        assertEquals(View.GONE, details.findViewById(R.id.askforleave_leavedetails_ll_approve).getVisibility());
        click(details, R.id.askforleave_leavedetails_tv_revoke);
        // Revoking uses the plain confirm dialog, so no reason is passed.
        confirmDialog(null);
        waitForText(details, R.id.askforleave_leavedetails_tv_status, "已撤销");
        assertEquals(View.GONE, details.findViewById(R.id.askforleave_leavedetails_tv_revoke).getVisibility());
        details.finish();
        returnTo(list, toDetails, details);
        waitForRow(list, "已撤销", R.id.askforleave_stu_item_tv_status);
    }

    @Test
    public void sendingNeedsAPickedStartBeforeTheEnd() throws Exception {
        AskForLeaveListStudentOrParentActivity list = openLeaves("13800000004");
        rows(list, R.id.content_view, 1);
        click(list, R.id.app_common_edit);
        EditLeaveNoteActivity edit = launch(waitForStarted(list));
        click(edit, R.id.askforleave_edit_rl_leavetype);
        pickFromPopup(0);
        // the start picker closed without a pick leaves no start time
        click(edit, R.id.askforleave_edit_rl_begin_time);
        // Cancelling the start picker leaves the start unset, so sending is refused with the toast
        // asking for a start time.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
        pickTime(edit, R.id.askforleave_edit_rl_end_time, 1);
        // The request is filled in as hours instead of days.
        type(edit, R.id.askforleave_edit_et_hours, "3");
        type(edit, R.id.askforleave_edit_et_reason, "看牙");
        chooseApprover(edit, 3, "王老师");
        click(edit, R.id.app_common_edit);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

        // an end that is not after the start
        pickTime(edit, R.id.askforleave_edit_rl_begin_time, 1);
        click(edit, R.id.app_common_edit);
        assertEquals("结束时间应该大于开始时间", ShadowToast.getTextOfLatestToast());
        // The looper is run so any pending work finishes before the store shows that still only
        // the seeded leave exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, server.store().table("leaves").size());
    }

    static void waitForRow(final Activity list, final String text, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll reads row 0 of the list, because the updated request is the first row.
                ListView rows = (ListView) list.findViewById(R.id.content_view);
                return text.equals(text(rows, 0, id));
            }
        });
    }
}
