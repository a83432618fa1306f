/*
 * Records through the hold-to-talk button and plays the result back. A plain activity hosts a
 * laid-out button whose finish listener stores the duration, the path and a done flag in
 * one-element arrays. `hold` fakes a press, advances the looper clock, and moves and releases at a
 * chosen height. Playback uses the shadow media player with registered media info.
 */
package cn.com.melvonex.lxx.common.recordutil;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import cn.com.melvonex.lxx.AppTestBase;
import cn.com.melvonex.lxx.common.recordutil.playrecord.MediaManager;
import cn.com.melvonex.lxx.common.recordutil.record.AudioRecordButton;
import cn.com.melvonex.lxx.config.ENV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class RecordPlayTest extends AppTestBase {

    /**
     * One-element arrays let the anonymous listener write values that the test methods then read.
     */
    private final float[] second = new float[1];
    private final String[] path = new String[1];
    private final boolean[] done = new boolean[1];

    private AudioRecordButton button() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AudioRecordButton button = new AudioRecordButton(host);
        // Laid out as 300×100: y = 50 is inside the button, while y = -400 is far above it.
        button.layout(0, 0, 300, 100);
        button.setAudioRecordFinishListener(new AudioRecordButton.AudioRecordFinishListener() {
            @Override
            public void onFinish(float s, String p) {
                second[0] = s;
                path[0] = p;
                done[0] = true;
            }
        });
        return button;
    }

    /** Holds the button for ms, the finger ending at y. */
    private void hold(AudioRecordButton button, long ms, float y) {
        // Cleared on each hold, so a later assertion sees only this press.
        done[0] = false;
        long t = SystemClock.uptimeMillis();
        button.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 50, 0));
        // Idling advances the looper clock by `ms`, which is how the button measures the hold
        // length.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.onTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, 150, y, 0));
        button.onTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 150, y, 0));
    }

    @Test
    public void heldRecordingIsHandedOnAndPlaysToTheEnd() throws Exception {
        AudioRecordButton button = button();
        assertEquals("按住 说话", button.getText().toString());
        hold(button, 2300, 50);
        assertTrue(done[0]);
        // 2300 ms is reported as 2.3 seconds.
        assertEquals(2.3f, second[0], 0.001f);
        assertEquals(ENV.recorderCache.getAbsolutePath(), new java.io.File(path[0]).getParent());
        assertTrue(path[0].endsWith(".amr"));
        assertEquals("按住 说话", button.getText().toString());

        // Registers a 1000 ms clip with no preparation delay for this path, so the shadow player
        // can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path[0]), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final boolean[] completed = new boolean[1];
        MediaManager.playSound(path[0], true, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed[0] = true;
            }
        });
        assertFalse(completed[0]);
        // Idling 1100 ms passes the 1000 ms clip's end, so completion fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(completed[0]);
        MediaManager.release();
    }

    @Test
    public void tooShortOrSlidOffRecordingsGiveNothing() throws Exception {
        AudioRecordButton button = button();
        // A 400 ms hold still calls the listener, with 0 seconds and a null path, and shows a
        // toast.
        hold(button, 400, 50);
        assertTrue(done[0]);
        assertEquals(0f, second[0], 0f);
        assertNull(path[0]);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());

        // Clearing the toasts ensures the null check below concerns only the slid-off hold.
        ShadowToast.reset();
        // Releasing 400 px above the button calls the listener with a null path and shows no
        // toast.
        hold(button, 3000, -400);
        assertTrue(done[0]);
        assertNull(path[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unplayableClipStillEndsPlayback() throws Exception {
        final boolean[] completed = new boolean[1];
        // The file does not exist, yet completion is reported at once, without idling.
        MediaManager.playSound("/nowhere/missing.amr", true, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed[0] = true;
            }
        });
        assertTrue(completed[0]);
        MediaManager.release();
    }
}
