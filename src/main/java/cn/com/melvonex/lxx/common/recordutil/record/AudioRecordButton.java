/*
 * A press-and-hold recorder with three states. ACTION_DOWN starts a MediaRecorder and moves to
 * RECORDING. Each move switches between RECORDING and WANT_TO_CANCEL depending on where the finger
 * is. ACTION_UP or ACTION_CANCEL goes through finishRecording back to NORMAL. recorder and file
 * are set only while the state is not NORMAL, and changeState keeps the label and pressed look in
 * step with the state.
 */
package cn.com.melvonex.lxx.common.recordutil.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;

import cn.com.melvonex.lxx.config.ENV;

/**
 * Hold to record a voice clip (AMR) into ENV.recorderCache, release to finish. Sliding the finger
 * up off the button and releasing cancels. The listener gets the length in seconds (one decimal)
 * and the file; a cancelled, too short (under 0.6 s) or failed recording gives 0 and null, and its
 * file is removed.
 */
public class AudioRecordButton extends Button {

    public interface AudioRecordFinishListener {
        /**
         * second is 0 and filePath is null whenever no clip is kept.
         */
        void onFinish(float second, String filePath);
    }

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Recordings shorter than this many milliseconds are discarded.
     */
    private static final long MIN_LENGTH_MS = 600;

    private int state = STATE_NORMAL;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private AudioRecordFinishListener listener;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeState(STATE_NORMAL);
    }

    public void setAudioRecordFinishListener(AudioRecordFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_NORMAL) {
                    // Moves are ignored in NORMAL, which includes after a failed start.
                    changeState(wantToCancel(event.getX(), event.getY()) ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                finishRecording(state == STATE_WANT_TO_CANCEL);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away, for example by a parent view, always discards the clip.
                finishRecording(true);
                break;
        }
        return true;
    }

    private boolean wantToCancel(float x, float y) {
        // 50 dp in pixels, for example 150 at density 3. Leaving the button sideways counts at
        // once; leaving it up or down counts only past this margin.
        int offset = (int) (50 * getResources().getDisplayMetrics().density);
        return x < 0 || x > getWidth() || y < -offset || y > getHeight() + offset;
    }

    private void startRecording() {
        // A second down while recording is ignored.
        if (state != STATE_NORMAL) {
            return;
        }
        File dir = ENV.recorderCache;
        dir.mkdirs();
        // A random name, so clips never overwrite each other.
        file = new File(dir, UUID.randomUUID().toString() + ".amr");
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the partly set-up recorder and removes the empty file. The state stays
            // NORMAL, so the following moves and up do nothing.
            stopRecorder();
            file.delete();
            file = null;
            Toast.makeText(getContext(), "录音失败，请确认此应用是否具有录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken after start() succeeds, so the length covers only actual recording.
        startTime = SystemClock.elapsedRealtime();
        changeState(STATE_RECORDING);
    }

    private void finishRecording(boolean cancel) {
        if (state == STATE_NORMAL) {
            return;
        }
        // Measured before stopping, so the time stop() takes is not counted.
        long length = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = stopRecorder();
        // The button is idle again before the listener runs.
        changeState(STATE_NORMAL);
        float second = 0f;
        String path = null;
        if (cancel || !stopped) {
            file.delete();
        } else if (length < MIN_LENGTH_MS) {
            file.delete();
            Toast.makeText(getContext(), "录音时间过短", Toast.LENGTH_SHORT).show();
        } else {
            // Rounded to tenths. For example, 2345 ms gives 23.45, which rounds to 23, so 2.3 s.
            second = Math.round(length / 100f) / 10f;
            path = file.getAbsolutePath();
        }
        file = null;
        if (listener != null) {
            listener.onFinish(second, path);
        }
    }

    /**
     * False when the recorder captured nothing usable (stop() throws then).
     */
    private boolean stopRecorder() {
        boolean ok = true;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                ok = false;
            }
            // The recorder is released even when stop() failed.
            recorder.release();
            recorder = null;
        }
        return ok;
    }

    private void changeState(int state) {
        this.state = state;
        if (state == STATE_RECORDING) {
            setText("松开 结束");
        } else if (state == STATE_WANT_TO_CANCEL) {
            setText("松开手指，取消发送");
        } else {
            setText("按住 说话");
        }
        // Keeps the pressed look while a recording is running or about to be cancelled.
        setPressed(state != STATE_NORMAL);
    }
}
