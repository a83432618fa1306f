/*
 * Checks a parent's notice screens against the stub server. The first test signs one notice from
 * its list row and another from its detail screen, confirming each in the views and in the store
 * through signStatus. It then hands the detail's result back to the list and expects the row to
 * show 已签收. The second test drives the list's proximity handling. A far reading keeps the
 * speakerphone and a near one switches to call mode. Pausing restores the speaker, and resuming
 * lets the sensor act again.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.Callable;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.R;

import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.row;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.signStatus;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.tapRow;
import static cn.com.melvonex.lxx.module.school.notice.NoticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NoticeReceiveTest extends AppTestBase {

    @Test
    public void parentSeesTheNoticesAndSignsFromTheRowAndFromTheDetail() throws Exception {
        Intent box = NoticeScreens.openFromHomeGrid("13800000003");
        assertEquals(NoticeParentListActivity.class.getName(), box.getComponent().getClassName());
        NoticeParentListActivity list = launch(box);
        final ListView rows = (ListView) list.findViewById(R.id.content_view);
        // Three notices must have loaded before any row is read.
        NoticeScreens.waitForRows(rows, 3);
        assertEquals("家长会通知", text(row(rows, 0), R.id.notice_title));
        assertEquals("运动会通知", text(row(rows, 1), R.id.notice_title));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.notice_img).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.notice_file_img).getVisibility());
        // The third notice's row has no sign button.
        assertEquals(View.GONE, row(rows, 2).findViewById(R.id.notice_person).getVisibility());

        // sign 家长会通知 from its row
        assertEquals("点击确定签收", text(row(rows, 0), R.id.notice_person));
        row(rows, 0).findViewById(R.id.notice_person).performClick();
        // The label is polled, because it changes only after the sign reaches the server.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已签收".equals(text(row(rows, 0), R.id.notice_person));
            }
        });
        // The store now holds signStatus 1 for notice 9002 and this parent.
        assertEquals(1, signStatus(server.store(), "9002", "13800000003"));

        // open 运动会通知: its photo, voice clip and file, then sign it there
        tapRow(rows, 1);
        Intent open = waitForStarted(list);
        final NoticeParentDetailActivity detail = launch(open);
        // The detail fills in after opening, so its title is polled before anything else is read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "运动会通知".equals(text(detail.getWindow().getDecorView(), R.id.notice_title));
            }
        });
        assertEquals("王老师", text(detail.getWindow().getDecorView(), R.id.send_work_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.homework_multimageview).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.recorder_rl).getVisibility());
        assertEquals("3\"", ((TextView) detail.findViewById(R.id.recorder_time)).getText().toString());
        ListView files = (ListView) detail.findViewById(R.id.notice_show_file_list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("运动会安排.pdf", text(row(files, 0), R.id.file_name));
        TextView sign = (TextView) detail.findViewById(R.id.seng_textview);
        // The detail's label reads 确认 where the row's reads 确定.
        assertEquals("点击确认签收", sign.getText().toString());
        sign.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已签收".equals(((TextView) detail.findViewById(R.id.seng_textview)).getText().toString());
            }
        });
        // Signing on the detail is recorded for notice 9001.
        assertEquals(1, signStatus(server.store(), "9001", "13800000003"));

        // back to the list: the row is marked signed
        click(detail, R.id.notice_parent_list_back);
        // Going back sets result code 1000.
        assertEquals(1000, shadowOf(detail).getResultCode());
        // Results are not passed between the activities here. The result is therefore handed to
        // the list with the intent that opened the detail.
        shadowOf(list).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已签收", text(row(rows, 1), R.id.notice_person));
    }

    @Test
    public void listKeepsTheSpeakerUntilThePhoneIsHeldToTheEar() throws Exception {
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(proximity);
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Built through a controller so the test can pause and resume the list.
        ActivityController<NoticeParentListActivity> list =
                Robolectric.buildActivity(NoticeParentListActivity.class, NoticeScreens.openFromHomeGrid("13800000003")).setup();

        // A reading of 5, equal to the maximum range set above, leaves normal mode and keeps the
        // speakerphone on.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // A reading of 0 switches to call mode and turns the speakerphone off.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        // leaving the screen gives the speaker back; on return the sensor is heard again
        list.pause();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        list.resume();
        // After resume, the same near reading switches the mode again, so the listener is active
        // once more.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }
}
