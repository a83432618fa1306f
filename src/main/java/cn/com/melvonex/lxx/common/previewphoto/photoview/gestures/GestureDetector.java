package cn.com.melvonex.lxx.common.previewphoto.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a detector that handles {@link android.view.MotionEvent}s.
 */
public interface GestureDetector {

    /**
     * Touch events fed here are reported to the listener set below.
     */
    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

    boolean isScaling();

    boolean isDragging();
}
