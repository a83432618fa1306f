/*
 * Drives the parent's homework list and detail screens against the stub server and checks both
 * ways a parent confirms a homework: the button on a list row and the button on the detail page. A
 * proximity sensor is registered before any screen starts, so the detail screen's voice playback
 * can react to it. Each confirm is checked twice: once in the views, and once in the server
 * store's jobSigns record through signStatus. The detail is built through an ActivityController so
 * the test can pause and resume it. Its result is then delivered to the list, whose row must show
 * the new state.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.previewphoto.ImageShowActivity;
import cn.com.melvonex.lxx.module.school.notice.file.FileDownActivity;

import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.row;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.signStatus;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.text;
import static cn.com.melvonex.lxx.module.school.homework.HomeworkScreens.waitForText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkConfirmTest extends AppTestBase {

    @Test
    public void parentOpensTheHomeworkAndConfirmsFromTheRowAndFromTheDetail() throws Exception {
        // The sensor's maximum range is 5. The reading of 0 sent later is below that range, and
        // the assertions expect it to put the audio into call mode.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Added before any screen is launched, so it is already present whenever a screen looks it
        // up.
        shadowOf(sensors).addSensor(proximity);
        Intent open = HomeworkScreens.openFromHomeGrid("13800000003");
        assertEquals(NewPanrentHomeWorkListActivity.class.getName(), open.getComponent().getClassName());
        NewPanrentHomeWorkListActivity list = launch(open);
        final ListView rows = (ListView) list.findViewById(R.id.content_view);
        // Rows are read only once the adapter reports exactly four, since the list fills after the
        // server replies.
        HomeworkScreens.waitForRows(rows, 4);
        assertEquals("语文作业", text(row(rows, 0), R.id.homework_title));
        assertEquals("数学作业", text(row(rows, 1), R.id.homework_title));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.school_image).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.homework_file_img).getVisibility());
        // The third homework's row has no confirm button at all, unlike the first two.
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.homework_person).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.homework_list_edit).getVisibility());
        // The search button must start at or to the right of the back button's right edge, so the
        // two do not overlap in the title bar.
        assertTrue(list.findViewById(R.id.homework_list_search).getLeft() >= list.findViewById(R.id.homework_list_back).getRight());

        // 数学作业 confirmed from its row
        assertEquals("点击确定完成", text(row(rows, 1), R.id.homework_person));
        row(rows, 1).findViewById(R.id.homework_person).performClick();
        // The row's label is polled, because it changes only after the confirm reaches the server.
        HomeworkScreens.waitForRowText(rows, 1, R.id.homework_person, "已确认");
        // The store's jobSigns record for job 9502 and this parent's userId must now hold
        // signStatus 1.
        assertEquals(1, signStatus(server.store(), "9502", "13800000003"));

        // 语文作业: its teacher, photo, voice and file, then confirmed there
        tapRow(rows, 0);
        // Tapping the row starts the detail screen. Its intent is taken here and the screen is
        // built separately below.
        Intent detailIntent = waitForStarted(list);
        // Built through a controller rather than launch, so the test can pause and resume it
        // further down.
        ActivityController<HomeworkParentDetailActivity> controller = Robolectric.buildActivity(HomeworkParentDetailActivity.class, detailIntent).setup();
        final HomeworkParentDetailActivity detail = controller.get();
        final View page = detail.getWindow().getDecorView();
        waitForText(page, R.id.homework_title, "语文作业");
        assertEquals("王老师", text(page, R.id.send_work_name));
        assertEquals("2020-11-06 08:00", text(page, R.id.school_detail_time));
        assertEquals("一年级1班", text(page, R.id.school_detail_sendclass));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recorder_rl).getVisibility());
        // The clip's length is shown with a trailing double quote, here 3".
        assertEquals("3\"", text(page, R.id.recorder_time));
        // The URL must match exactly the one the screen plays. The registered info gives the
        // shadow player a 1000 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/upload/file.do?id=9102&name=3.amr"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(detail, R.id.recorder_length);
        // At 200 ms the clip is still playing, so the voice icon's background is an
        // AnimationDrawable.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(detail.findViewById(R.id.id_recorder_anim).getBackground() instanceof AnimationDrawable);
        // After 1000 ms more, 1200 ms in all, the 1000 ms clip has ended and the animation is
        // gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(detail.findViewById(R.id.id_recorder_anim).getBackground() instanceof AnimationDrawable);
        // held to the ear, then the screen is left: the phone's sound goes back to the speaker
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // A reading of 0, below the maximum range of 5, puts the audio into call mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        controller.pause();
        // Pausing must undo that: normal mode, and the speakerphone back on.
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // Resumed, so the clicks that follow reach a running screen.
        controller.resume();
        ListView files = (ListView) detail.findViewById(R.id.homework_show_file_list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("古诗练习.pdf", text(row(files, 0), R.id.file_name));
        tapRow(files, 0);
        // getNextStartedActivity removes the intent it returns. The photo tap below therefore
        // yields its own intent rather than this one.
        Intent file = shadowOf(detail).getNextStartedActivity();
        assertEquals(FileDownActivity.class.getName(), file.getComponent().getClassName());
        // The file screen receives the attachment's id and name as string extras.
        assertEquals("9103", file.getStringExtra("id"));
        assertEquals("古诗练习.pdf", file.getStringExtra("filename"));
        ViewGroup photos = (ViewGroup) detail.findViewById(R.id.homework_multimageview);
        assertEquals(View.VISIBLE, photos.getVisibility());
        photos.getChildAt(0).performClick();
        Intent photo = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageShowActivity.class.getName(), photo.getComponent().getClassName());
        // The image viewer receives the homework's pictures as one serializable list, and this
        // homework has one picture.
        assertEquals(1, ((ArrayList<?>) photo.getSerializableExtra("images")).size());

        TextView confirm = (TextView) detail.findViewById(R.id.seng_textview);
        // The detail's label uses 确认 where the row's uses 确定, so each is checked against its own
        // text.
        assertEquals("点击确认完成", confirm.getText().toString());
        confirm.performClick();
        waitForText(page, R.id.seng_textview, "已确认");
        // A confirm from the detail is recorded the same way, here for job 9501.
        assertEquals(1, signStatus(server.store(), "9501", "13800000003"));

        // back in the list the row is confirmed too
        click(detail, R.id.notice_parent_list_back);
        // Leaving through the back button sets the SEND_BACK result code.
        assertEquals(HomeworkParentDetailActivity.SEND_BACK, shadowOf(detail).getResultCode());
        // Robolectric does not pass one activity's result to another. The result is therefore
        // delivered to the list here, together with the intent that started the detail.
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The list updates row 0 from that result, with no further wait.
        assertEquals("已确认", text(row(rows, 0), R.id.homework_person));
    }
}
