/*
 * Drives the head teacher's notice compose screen end to end against the stub server. The flow
 * covers choosing recipients in a tree chooser, adding a picture from the picker, recording a
 * voice clip and attaching a file from external storage, then sending. Results from the chooser,
 * the picker and the notice list are delivered with receiveResult. The file chooser instead
 * answers by starting the compose screen again, which the controller's newIntent passes on. The
 * DeviceRecorder shadow writes a file when recording starts, and the sent notice is checked in the
 * store's notices and receipts tables. Two further tests cover a send with no recipients and the
 * JSON fragment built for an empty class list.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.imagepick.bean.ImageItem;
import cn.com.melvonex.lxx.common.imagepick.ui.ImageGridActivity;
import cn.com.melvonex.lxx.common.recordutil.record.AudioRecordButton;
import cn.com.melvonex.lxx.module.school.notice.bean.SendObjectToServiceBean;
import cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.NoticeChoosePersonsActivity;
import cn.com.melvonex.lxx.module.school.notice.edit.EditNoticeActivity;
import cn.com.melvonex.lxx.module.school.notice.file.ChooseFileActivity;
import stubserver.Store;

import static android.os.Looper.getMainLooper;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.row;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies the recorder shadow to every test in this class.
 */
@Config(shadows = NoticeComposeTest.DeviceRecorder.class)
public class NoticeComposeTest extends AppTestBase {

    /** The device's recorder: it writes the clip's file once recording starts. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // The shadow's own start runs first, so its recording state is kept. A header line is
            // then written to the output path the app set, so a file exists there.
            super.start();
            try {
                FileOutputStream out = new FileOutputStream(getOutputPath());
                out.write("#!AMR\n".getBytes("ISO-8859-1"));
                out.close();
            } catch (IOException e) {
                // start() cannot throw a checked exception, so a write failure surfaces as an
                // unchecked one and fails the test.
                throw new IllegalStateException(e);
            }
        }
    }

    private static File file(String path, byte[] content) throws IOException {
        // Paths are relative to the external storage directory. Missing parent folders are created
        // first, and an existing file is overwritten.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** The head teacher's notice box and, from its compose button, the compose screen. */
    private static ActivityController<EditNoticeActivity> compose(NoticeListActivity[] box, Intent[] started) throws Exception {
        // The arrays serve as out parameters. box[0] gets the notice list and started[0] the
        // intent it started, which a test needs later to hand the compose result back to the list.
        box[0] = launch(NoticeScreens.openFromHomeGrid("13800000001"));
        assertEquals(View.VISIBLE, box[0].findViewById(R.id.notice_list_edit).getVisibility());
        click(box[0], R.id.notice_list_edit);
        started[0] = waitForStarted(box[0]);
        // Built through a controller so callers can deliver newIntent to the compose screen.
        return Robolectric.buildActivity(EditNoticeActivity.class, started[0]).setup();
    }

    /** Holds the record button down for ms, as a finger would. */
    public static void holdToRecord(AudioRecordButton button, long ms) {
        // Both events share the down time t, and the up event's time is t + ms. Idling the main
        // looper for ms in between advances the clock by the same amount, so 2300 gives a clip
        // shown as 2.3".
        long t = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.onTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void teacherSendsANoticeWithRecipientsPhotoVoiceAndFile() throws Exception {
        // Writes, under DCIM, the picture that the picker result will name.
        File photo = file("DCIM/photo.png", android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mNI2531Hx9mGBkKAKClooEM9MgbAAAAAElFTkSuQmCC", 0));
        // The file chooser later lists exactly this one document.
        file("Download/plan.pdf", "%PDF-1.4\n%%EOF\n".getBytes("ISO-8859-1"));
        NoticeListActivity[] box = new NoticeListActivity[1];
        Intent[] started = new Intent[1];
        ActivityController<EditNoticeActivity> controller = compose(box, started);
        EditNoticeActivity edit = controller.get();
        // Before any typing, the title field reads 通知.
        assertEquals("通知", text(edit.getWindow().getDecorView(), R.id.notice_edit_title));
        type(edit, R.id.notice_edit_title, "春游通知");
        type(edit, R.id.notice_edit_content, "下周三春游，请给孩子准备午餐。");

        // recipients: the parents of 一年级1班
        click(edit, R.id.notice_edit_send_person);
        Intent chooser = waitForStarted(edit);
        NoticeChoosePersonsActivity choose = launch(chooser);
        ListView tree = (ListView) choose.findViewById(R.id.treeview);
        NoticeScreens.waitForRows(tree, 2);
        assertEquals("一年级1班", text(row(tree, 0), R.id.item_name));
        assertEquals("所有老师", text(row(tree, 1), R.id.item_name));
        // Tapping the class expands it in place: the tree grows from 2 to 4 rows, with 家长 directly
        // under the class.
        tapRow(tree, 0);
        assertEquals(4, tree.getAdapter().getCount());
        assertEquals("家长", text(row(tree, 1), R.id.item_name));
        // Ticking 家长 selects both parents. The group then counts 2/2, and the class, which has
        // three people, counts 2/3.
        row(tree, 1).findViewById(R.id.item_checkbox).performClick();
        assertEquals("2/2", text(row(tree, 1), R.id.item_num));
        assertEquals("2/3", text(row(tree, 0), R.id.item_num));
        click(choose, R.id.app_common_edit);
        // Confirming sets result code 100. The result is then passed to the compose screen
        // together with the chooser's intent.
        assertEquals(100, shadowOf(choose).getResultCode());
        shadowOf(edit).receiveResult(chooser, 100, shadowOf(choose).getResultIntent());
        assertEquals("共2人", text(edit.getWindow().getDecorView(), R.id.choose_person_select_persons_num));
        // The selection shows the count and only the first name, followed by an ellipsis.
        assertEquals("张妈妈...", text(edit.getWindow().getDecorView(), R.id.choose_person_select_persons));

        // a photo from the picker
        click(edit, R.id.notice_edit_photo);
        Intent picker = waitForStarted(edit);
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        item.name = photo.getName();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // The picker's answer is supplied with the request intent, code 1004 and the picked items
        // under extra_result_items.
        shadowOf(edit).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));
        assertEquals(1, ((GridView) edit.findViewById(R.id.notice_edit_select_imgs)).getAdapter().getCount());

        // a voice clip held for 2.3 seconds
        click(edit, R.id.notice_edit_mic);
        // Tapping the mic opens an alert dialog that holds the record button.
        AlertDialog recordDialog = ShadowAlertDialog.getLatestAlertDialog();
        holdToRecord((AudioRecordButton) recordDialog.getWindow().findViewById(R.id.audioRecordButton), 2300);
        // Releasing the button closes the dialog and shows the clip on the compose screen, with
        // its 2300 ms read as 2.3".
        assertFalse(recordDialog.isShowing());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.notice_mic_rel).getVisibility());
        assertEquals("2.3\"", text(edit.getWindow().getDecorView(), R.id.recorder_time));

        // a pdf from the phone's files
        click(edit, R.id.notice_edit_file);
        Intent files = waitForStarted(edit);
        final ChooseFileActivity chooseFile = launch(files);
        final ListView docs = (ListView) chooseFile.findViewById(R.id.choose_text_list);
        // The chooser fills its list after opening, so the test waits until the list holds the one
        // PDF.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return docs.getAdapter().getCount() == 1;
            }
        });
        assertEquals("plan.pdf", text(row(docs, 0), R.id.text_name));
        tapRow(docs, 0);
        click(chooseFile, R.id.choose_file_btn);
        // The chooser answers by starting the compose screen. That intent reaches the existing
        // screen through newIntent, not as a result.
        controller.newIntent(waitForStarted(chooseFile));
        ListView chosen = (ListView) edit.findViewById(R.id.notice_file_listview);
        assertEquals("plan.pdf", text(row(chosen, 0), R.id.file_name));

        click(edit, R.id.app_common_edit);
        final EditNoticeActivity sending = edit;
        // The compose screen must finish before the toast and the store are checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sending.isFinishing();
            }
        });
        assertEquals("发送通知成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.store().find("notices", "title", "春游通知");
        assertEquals("下周三春游，请给孩子准备午餐。", Store.str(sent, "content"));
        assertEquals(1, Store.num(sent, "sign"));
        assertEquals(1, sent.getAsJsonArray("images").size());
        // playTime is stored as the text 2.3, matching the length shown on screen.
        assertEquals("2.3", Store.str(sent.getAsJsonArray("audios").get(0).getAsJsonObject(), "playTime"));
        assertEquals("plan.pdf", Store.str(sent.getAsJsonArray("attachments").get(0).getAsJsonObject(), "fileName"));
        // There is one receipt per chosen parent, found by the notice's id.
        List<JsonObject> receipts = server.store().findAll("receipts", "msgId", Store.str(sent, "id"));
        assertEquals(2, receipts.size());

        // back in the box, the sent tab shows it first
        shadowOf(box[0]).receiveResult(started[0], shadowOf(edit).getResultCode(), null);
        final ListView rows = (ListView) box[0].findViewById(R.id.content_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the reloaded list has four rows with the new notice on top.
                return rows.getAdapter().getCount() == 4 && "春游通知".equals(text(row(rows, 0), R.id.notice_title));
            }
        });
        // Neither of the two recipients has signed yet.
        assertEquals("签收：0/2", text(row(rows, 0), R.id.notice_person));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.notice_img).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.notice_file_img).getVisibility());
    }

    @Test
    public void noticeWithoutRecipientsIsNotSent() throws Exception {
        NoticeListActivity[] box = new NoticeListActivity[1];
        // The controller is not needed in this test.
        EditNoticeActivity edit = compose(box, new Intent[1]).get();
        type(edit, R.id.notice_edit_content, "明天停课。");
        click(edit, R.id.app_common_edit);
        // With content but no recipients, sending stops at a toast.
        assertEquals("请先选择发送对象。", ShadowToast.getTextOfLatestToast());

        // the chooser left without ticking anybody
        click(edit, R.id.notice_edit_send_person);
        Intent chooser = waitForStarted(edit);
        NoticeChoosePersonsActivity choose = launch(chooser);
        NoticeScreens.waitForRows((ListView) choose.findViewById(R.id.treeview), 2);
        // The chooser is left by its back button with nothing ticked, and whatever result it sets
        // is passed on.
        click(choose, R.id.app_common_back);
        shadowOf(edit).receiveResult(chooser, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Clearing the toasts makes the next check prove a new toast, rather than reading the
        // first one again.
        ShadowToast.reset();
        click(edit, R.id.app_common_edit);
        assertEquals("请先选择发送对象。", ShadowToast.getTextOfLatestToast());
        // After a second of idling, the screen is still open and the store still holds three
        // notices, so nothing was sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(edit.isFinishing());
        assertEquals(3, server.store().findAll("notices").size());
    }

    @Test
    public void recipientsWithoutAnyClassStillMakeValidJson() throws Exception {
        EditNoticeActivity edit = compose(new NoticeListActivity[1], new Intent[1]).get();
        // ReceiverArrayToString returns a fragment, not a whole object. Wrapped in braces with a
        // teacher field after it, an empty list must still give a parseable object whose
        // receiverArray is empty.
        String json = "{" + edit.ReceiverArrayToString(new ArrayList<SendObjectToServiceBean>()) + ",\"teacher\":[1002]}";
        assertEquals(0, new org.json.JSONObject(json).getJSONArray("receiverArray").length());
        assertTrue(json.contains("\"teacher\":[1002]"));
    }
}
