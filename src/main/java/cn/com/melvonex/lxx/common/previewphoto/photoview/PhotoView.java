/*
 * Shows the picture through two matrices: baseMatrix fits it, centred, into the view minus
 * padding, and suppMatrix holds the user's zoom and pan on top of that. ScaleDragDetector turns
 * touches into onScale and onDrag calls, and the framework GestureDetector handles taps. Every
 * change goes through zoomBy or a translation of suppMatrix and ends in applyMatrix, which pulls
 * the picture back into the view before drawing. Loading a picture or resizing the view resets
 * both matrices, so any zoom is lost.
 */
package cn.com.melvonex.lxx.common.previewphoto.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.com.melvonex.lxx.common.previewphoto.photoview.gestures.GestureDetector;
import cn.com.melvonex.lxx.common.previewphoto.photoview.gestures.OnGestureListener;

/**
 * ImageView showing its picture fitted to the view, which the user can pinch-zoom (1x to 3x), drag
 * while zoomed and double-tap to zoom in or back. A long press reaches the view's OnLongClickListener.
 * While the picture is not zoomed or is dragged against its edge, a parent ViewPager keeps paging.
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * The limits apply to suppMatrix alone, so they are relative to the fitted size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Rebuilt only in resetMatrix, from the picture's intrinsic size and the view's content size.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Its scale is uniform, since every postScale uses one factor for both axes, and it is reset
     * together with baseMatrix.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix shared by applyMatrix and getDisplayRect, so it is overwritten on each call
     * to either.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    /**
     * The same RectF is returned on every getDisplayRect call, so a caller must copy what it needs
     * before calling again.
     */
    private final RectF displayRect = new RectF();

    private GestureDetector scaleDragDetector;
    private android.view.GestureDetector tapDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly because this class's own setScaleType does nothing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(context);
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At scale 1.0 the target is 2.0 (factor 2). At 2.5 or 3.0 the target is 1.0, so
                // the factor is 0.4 or about 0.33 and the view zooms back out.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once a second tap has been ruled out, so a double tap never also
                // counts as a click.
                return performClick();
            }
        });
    }

    /**
     * The picture is always placed by its matrix; other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts fitted, with any earlier zoom discarded.
        resetMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so both matrices are rebuilt.
        resetMatrix();
    }

    /**
     * Current zoom: 1 = fitted.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        // Translations leave MSCALE_X untouched, and scaling is uniform, so this single entry is
        // the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        if (baseMatrix == null) {
            // Called from ImageView's constructor (android:src), before this view's fields exist;
            // onSizeChanged places the picture later.
            return;
        }
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        // A drawable without an intrinsic size, or a view not yet laid out, leaves baseMatrix as
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            // For example, a 400x200 picture in a 200x200 area is scaled by 0.5 to 200x100 and
            // moved down 50 to centre it.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = getScale() * factor;
        // For example, at scale 2.5 a pinch factor of 1.5 would give 3.75, so the factor becomes
        // 1.2 and the scale ends at exactly 3.0.
        if (target > MAX_SCALE) {
            factor = MAX_SCALE / getScale();
        } else if (target < MIN_SCALE) {
            factor = MIN_SCALE / getScale();
        }
        // Scaling about the focus point keeps the spot under the fingers, or under the tap, still.
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Keeps the picture centred when smaller than the view and its edges on the view's edges
     * otherwise, then shows it.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The shift is worked out per axis from where the picture lies now and is then added
            // to the pan.
            suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth() - getPaddingLeft() - getPaddingRight()),
                    shift(rect.top, rect.bottom, getHeight() - getPaddingTop() - getPaddingBottom()));
        }
        drawMatrix.set(baseMatrix);
        // suppMatrix is applied after the fit, so zoom and pan work in view coordinates.
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Where the picture lies in the view now; null without a picture.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size) {
            // For example, a 100-wide picture at left 30 in a 200-wide area shifts by 20, which
            // puts its left edge at 50.
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            // For example, for a picture spanning 20..420 in a 200-wide area, the shift of -20
            // puts its left edge on 0.
            return -start;
        } else if (end < size) {
            // For example, for a picture spanning -300..100 in a 200-wide area, the shift of 100
            // puts its right edge on 200.
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // Claims the gesture from the start, so a parent pager can't intercept it. onDrag
            // hands it back when the picture can't use it.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        scaleDragDetector.onTouchEvent(ev);
        tapDetector.onTouchEvent(ev);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // here.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch, the movement of the fingers' centre is left to zoomBy's focus point.
        if (scaleDragDetector.isScaling()) {
            return;
        }
        RectF rect = getDisplayRect();
        // Copied into a float because the next getDisplayRect call overwrites the shared rect.
        float left = rect == null ? 0 : rect.left;
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        // Hands the gesture back to the pager when the picture is not zoomed or can't move further
        // sideways.
        rect = getDisplayRect();
        // The sideways travel left after clamping. For example, with dx -30 the picture may move
        // only -10 before its edge stops it; 10 < 29.5, so the pager takes over.
        float moved = rect == null ? 0 : rect.left - left;
        ViewParent parent = getParent();
        if (parent != null && (getScale() <= MIN_SCALE
                || (Math.abs(dx) > Math.abs(dy) && Math.abs(moved) < Math.abs(dx) - 0.5f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Dragging moves the picture; a fling adds no further travel.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        zoomBy(scaleFactor, focusX, focusY);
    }

    /**
     * Reports pinches (ScaleGestureDetector) and drags of the fingers' centre to the listener.
     */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector scaleDetector;
        private final float touchSlop;
        private OnGestureListener listener;
        private float lastX;
        private float lastY;
        private boolean dragging;

        ScaleDragDetector(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float factor = detector.getScaleFactor();
                    if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                        return false;
                    }
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Fed first, so isScaling already reflects this event when onDrag runs.
            scaleDetector.onTouchEvent(ev);
            int action = ev.getActionMasked();
            // On ACTION_POINTER_UP the lifting finger is still in the event, so it is skipped. For
            // example, with fingers at x 100 and 300, the centre is 200; if the second finger
            // lifts, the centre becomes 100.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
            float x = 0;
            float y = 0;
            int count = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                if (i != skip) {
                    x += ev.getX(i);
                    y += ev.getY(i);
                    count++;
                }
            }
            if (count > 0) {
                x /= count;
                y /= count;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // Restarting from the new centre stops the jump caused by a finger joining or
                    // leaving from being reported as a drag.
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (!dragging) {
                        // lastX and lastY stay at the down point until the slop is passed, so the
                        // slop is measured from there. After that, every move is reported.
                        dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                    }
                    if (dragging) {
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                    }
                    break;
                default:
                    // ACTION_UP, ACTION_CANCEL and other actions end the drag.
                    dragging = false;
                    break;
            }
            return true;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return dragging;
        }
    }
}
