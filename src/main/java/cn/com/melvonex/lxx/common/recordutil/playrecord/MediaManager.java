package cn.com.melvonex.lxx.common.recordutil.playrecord;

import android.media.MediaPlayer;

/**
 * Plays one voice clip at a time through a single shared MediaPlayer: a local recording (prepared
 * at once) or a server URL (prepared in the background). Each play starts from the beginning.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;

    /**
     * The listener also hears of a clip that can't be played, so callers reset their "playing"
     * state either way.
     */
    public static void playSound(String filePath, boolean isLocal, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(filePath);
            if (isLocal) {
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } else {
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mMediaPlayer.reset();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mMediaPlayer);
            }
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
