/*
 * Walks a teacher through setting homework on the compose screen, checks what reaches the stub
 * server, then checks the two refusals when class or deadline is missing. Each sub-screen (class
 * chooser, subject list, image picker, file chooser) is launched from the intent the compose
 * screen started. Its answer is fed back by hand: receiveResult for most of them, and the compose
 * controller's newIntent for the file chooser. The recorder shadow from the notice compose tests
 * is installed for every test, so a voice clip can be held for a set time.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.recordutil.record.AudioRecordButton;
import cn.com.melvonex.lxx.module.school.homework.chooseclass.HomeWorkChoosePersonActivity;
import cn.com.melvonex.lxx.module.school.homework.edit.EditHomeWorkActivity;
import cn.com.melvonex.lxx.module.school.homework.edit.SelectTitleActivity;
import cn.com.melvonex.lxx.module.school.notice.NoticeComposeTest;
import cn.com.melvonex.lxx.module.school.notice.file.ChooseFileActivity;
import cn.com.melvonex.lxx.ui.wheelview.WheelView;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.row;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = NoticeComposeTest.DeviceRecorder.class)
public class HomeworkAssignTest extends AppTestBase {

    /**
     * Writes the bytes to a path under external storage, creating the parent folders first, so the
     * picker and the file chooser find real files there.
     */
    private static File file(String path, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** Drags the wheel up by one row and lets go: the next row is picked. */
    private static void nextRow(WheelView wheel) {
        // The drag starts at y=200 and moves up by one row height. With a 40px row, for example,
        // the move and the release both land at y=160, one row's travel that the wheel takes as a
        // single step. The three events share one down time and are 100 ms apart.
        int row = wheel.getResources().getDimensionPixelSize(R.dimen.wheel_view_row_height);
        long t = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 200 - row, 0));
    }

    @Test
    public void teacherSetsHomeworkWithClassSubjectDeadlinePhotoVoiceAndFile() throws Exception {
        // Both files are written before any screen opens. The photo's path is handed back later as
        // the picker's choice, and the PDF is the one document the file chooser should list.
        File photo = file("DCIM/photo.png", android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNI2531Hx9mGBkKAKClooEM9MgbAAAAAElFTkSuQmCC", 0));
        file("Download/练习.pdf", "%PDF-1.4\n%%EOF\n".getBytes("ISO-8859-1"));
        // openFromHomeGrid gives the started intent, not a launched screen, so its target class is
        // checked before launch.
        Intent open = HomeworkScreens.openFromHomeGrid("13800000002");
        assertEquals(NewHomeWorkListActivity.class.getName(), open.getComponent().getClassName());
        NewHomeWorkListActivity list = launch(open);
        final ListView rows = (ListView) list.findViewById(R.id.content_view);
        // This teacher starts with no homework: the adapter is empty and the no-data view is
        // shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 0 && rows.getRootView().findViewById(R.id.app_common_nodata).getVisibility() == View.VISIBLE;
            }
        });

        click(list, R.id.homework_list_edit);
        Intent compose = waitForStarted(list);
        // The compose screen is built through a controller the test keeps. The file chooser
        // returns to it later by starting it again, and that intent is delivered through this
        // controller.
        ActivityController<EditHomeWorkActivity> controller = Robolectric.buildActivity(EditHomeWorkActivity.class, compose).setup();
        final EditHomeWorkActivity edit = controller.get();
        final View page = edit.getWindow().getDecorView();
        // the teacher's subject in the current class names the homework
        HomeworkScreens.waitForText(page, R.id.homework_edit_title, "数学作业");
        // The signature appends 老师 to the user name. This name already ends in it, so 老师 appears
        // twice.
        assertEquals("李老师老师", text(page, R.id.homework_sign_name));

        // 一年级1班 of the teacher's two classes
        click(edit, R.id.homework_edit_send_person);
        Intent chooser = waitForStarted(edit);
        HomeWorkChoosePersonActivity choose = launch(chooser);
        ListView classes = (ListView) choose.findViewById(R.id.choose_person_list);
        HomeworkScreens.waitForRows(classes, 2);
        assertEquals("一年级2班", text(row(classes, 1), R.id.item_name));
        View first = classes.getAdapter().getView(0, null, classes);
        // The row's own choose item is clicked rather than the row, which ticks the first class.
        first.findViewById(R.id.homework_choose_item).performClick();
        click(choose, R.id.app_common_edit);
        // The chooser's result code and intent are handed to the compose screen by hand. The
        // chosen class then shows, followed by a space.
        shadowOf(edit).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("一年级1班 ", text(page, R.id.choose_person_select_persons));

        // another subject from the list
        click(edit, R.id.homework_edit_title);
        Intent subjects = waitForStarted(edit);
        SelectTitleActivity select = launch(subjects);
        ListView lessons = (ListView) select.findViewById(R.id.homework_select_title);
        // Before the tap, the check mark is on row 1. Tapping row 0 renames the homework after
        // that subject.
        assertEquals(View.VISIBLE, row(lessons, 1).findViewById(R.id.select_subject_check).getVisibility());
        assertEquals("语文", text(row(lessons, 0), R.id.select_subject_name));
        tapRow(lessons, 0);
        shadowOf(edit).receiveResult(subjects, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("语文作业", text(page, R.id.homework_edit_title));

        // the deadline: now is refused, a year later is taken
        click(edit, R.id.homework_edit_end_time);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The date picker is the latest alert dialog. Idling lets its wheels fill in before
        // confirm is pressed.
        shadowOf(getMainLooper()).idle();
        // Confirming the picker untouched offers a deadline that is not later than now, which is
        // refused with a toast.
        picker.getWindow().findViewById(R.id.confirm).performClick();
        assertEquals("截止时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
        // One step on the year wheel moves the deadline a year on, which confirm accepts and the
        // dialog closes. The shown end time begins with that four-digit year.
        nextRow((WheelView) picker.getWindow().findViewById(R.id.year));
        picker.getWindow().findViewById(R.id.confirm).performClick();
        assertFalse(picker.isShowing());
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals(String.valueOf(nextYear), text(page, R.id.choose_person_select_end_time).substring(0, 4));

        type(edit, R.id.homework_edit_content, "背诵乘法口诀。");

        // a photo from the picker
        click(edit, R.id.homework_edit_photo);
        Intent gallery = waitForStarted(edit);
        assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        item.name = photo.getName();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // The picked items are returned as an ArrayList of ImageItem under extra_result_items,
        // with 1004 as the result code. The compose screen then shows one image cell.
        shadowOf(edit).receiveResult(gallery, 1004, new Intent().putExtra("extra_result_items", picked));
        assertEquals(1, ((GridView) edit.findViewById(R.id.homework_edit_select_imgs)).getAdapter().getCount());

        // a voice clip held for 2.3 seconds
        click(edit, R.id.homework_edit_mic);
        AlertDialog record = ShadowAlertDialog.getLatestAlertDialog();
        // holdToRecord keeps the record button pressed for 2300 ms. The clip length is shown as
        // 2.3 followed by a quote mark.
        NoticeComposeTest.holdToRecord((AudioRecordButton) record.getWindow().findViewById(R.id.audioRecordButton), 2300);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.homework_mic_rel).getVisibility());
        assertEquals("2.3\"", text(page, R.id.recorder_time));

        // a pdf from the phone's files, handed back to the compose screen
        click(edit, R.id.homework_edit_file);
        Intent files = waitForStarted(edit);
        final ChooseFileActivity chooseFile = launch(files);
        final ListView docs = (ListView) chooseFile.findViewById(R.id.choose_text_list);
        // Waits for the chooser to fill its list with exactly one entry, the PDF written above.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return docs.getAdapter().getCount() == 1;
            }
        });
        tapRow(docs, 0);
        click(chooseFile, R.id.choose_file_btn);
        // The chooser answers by starting the compose screen again. Its intent is passed to the
        // existing compose activity through newIntent, not as a result.
        Intent back = waitForStarted(chooseFile);
        assertEquals(EditHomeWorkActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        assertEquals("练习.pdf", text(row((ListView) edit.findViewById(R.id.homework_file_listview), 0), R.id.file_name));

        // Turns on the sign switch, which the stored job records as sign 1.
        click(edit, R.id.notice_edit_sign_switch);
        click(edit, R.id.app_common_edit);
        // Sending closes the compose screen once the server has accepted it, so the wait polls
        // isFinishing before the store is searched.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("作业布置成功", ShadowToast.getTextOfLatestToast());
        JsonObject job = server.store().find("jobs", "title", "语文作业", "createrId", "1002");
        assertEquals("背诵乘法口诀。", Store.str(job, "content"));
        assertEquals(1, Store.num(job, "sign"));
        assertEquals(7, Store.num(job, "contentType"));
        assertEquals("101", job.getAsJsonArray("classIds").get(0).getAsString());
        assertEquals("2.3", Store.str(job.getAsJsonArray("audios").get(0).getAsJsonObject(), "playTime"));
        assertEquals("练习.pdf", Store.str(job.getAsJsonArray("attachments").get(0).getAsJsonObject(), "fileName"));
        // The job gets three sign rows, one per person expected to check it, which the list later
        // shows as 0/3.
        assertEquals(3, server.store().findAll("jobSigns", "jobId", Store.str(job, "id")).size());

        // the list reloads with it, its check progress and marks
        shadowOf(list).receiveResult(compose, shadowOf(edit).getResultCode(), null);
        HomeworkScreens.waitForRows(rows, 1);
        assertEquals("语文作业", text(row(rows, 0), R.id.homework_title));
        assertEquals("检查：0/3", text(row(rows, 0), R.id.homework_person));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.school_image).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.homework_file_img).getVisibility());
    }

    @Test
    public void homeworkWithoutClassOrDeadlineIsNotSent() throws Exception {
        // the head teacher has one class: it is taken at once, but no deadline is set yet
        NewHomeWorkListActivity list = launch(HomeworkScreens.openFromHomeGrid("13800000001"));
        click(list, R.id.homework_list_edit);
        final EditHomeWorkActivity edit = launch(waitForStarted(list));
        // Waiting for the class name means send is tapped only after the single class has been
        // filled in, leaving the deadline as the only gap.
        HomeworkScreens.waitForText(edit.getWindow().getDecorView(), R.id.choose_person_select_persons, "一年级1班");
        type(edit, R.id.homework_edit_content, "预习第五课。");
        click(edit, R.id.app_common_edit);
        assertEquals("请确定作业截止提交时间。", ShadowToast.getTextOfLatestToast());

        // a teacher of two classes who has not picked one
        NewHomeWorkListActivity other = launch(HomeworkScreens.openFromHomeGrid("13800000002"));
        click(other, R.id.homework_list_edit);
        EditHomeWorkActivity second = launch(waitForStarted(other));
        type(second, R.id.homework_edit_content, "预习第五课。");
        // Toasts are reset so showedToast sees only this send's toasts. Both refusals show on the
        // same tap.
        ShadowToast.reset();
        click(second, R.id.app_common_edit);
        assertTrue(ShadowToast.showedToast("请先选择发送对象。"));
        assertTrue(ShadowToast.showedToast("请确定作业截止提交时间。"));
        // Idling a second lets anything posted with a delay run before checking that neither
        // screen closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(edit.isFinishing());
        assertFalse(second.isFinishing());
        // No new job exists, so neither refused send reached the server.
        assertEquals(4, server.store().findAll("jobs").size());
    }
}
