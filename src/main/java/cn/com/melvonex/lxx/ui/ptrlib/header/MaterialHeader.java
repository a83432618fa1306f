/*
 * Draws a centred stroked arc in a view whose height is the 40 dp diameter plus padding, and
 * follows its PtrFrameLayout as a PtrUIHandler. Position changes set the pull percent: the arc
 * grows to at most 300 degrees, and the rotation is set to the percent times 180. A refresh begin
 * starts a self-posting spin that turns a 270-degree arc 12 degrees per frame and moves to the
 * next colour after each full turn. Completion and reset stop the spin, and reset also clears
 * percent, rotation and colour.
 */
package cn.com.melvonex.lxx.ui.ptrlib.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.com.melvonex.lxx.ui.ptrlib.PtrFrameLayout;
import cn.com.melvonex.lxx.ui.ptrlib.PtrUIHandler;
import cn.com.melvonex.lxx.ui.ptrlib.indicator.PtrIndicator;
import cn.com.melvonex.lxx.ui.ptrlib.util.PtrLocalDisplay;

/**
 * A round progress arc for a PtrFrameLayout: while pulled, the arc grows with the pull; while the
 * frame refreshes, it spins and walks through the colour scheme.
 */
public class MaterialHeader extends View implements PtrUIHandler {

    private static final int FRAME_MS = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final int mDiameter;
    /**
     * Starts with one colour so the index always has an entry; setColorSchemeColors ignores null
     * or empty arrays for the same reason.
     */
    private int[] mColors = new int[]{Color.BLACK};
    private int mColorIndex;
    private float mPercent;
    private float mRotation;
    private boolean mSpinning;
    private PtrFrameLayout mPtrFrameLayout;

    private final Runnable mSpin = new Runnable() {
        @Override
        public void run() {
            // A frame that is no longer refreshing ends the spin even if no complete arrives.
            if (!mSpinning || (mPtrFrameLayout != null && !mPtrFrameLayout.isRefreshing())) {
                mSpinning = false;
                return;
            }
            mRotation = (mRotation + 12) % 360;
            // The rotation falls below 12 only when it wraps past 360, once per turn: 348 + 12 =
            // 360 becomes 0, and the colour advances then.
            if (mRotation < 12) {
                mColorIndex = (mColorIndex + 1) % mColors.length;
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public MaterialHeader(Context context) {
        super(context);
        mDiameter = PtrLocalDisplay.dp2px(40);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(PtrLocalDisplay.dp2px(3));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors;
            mColorIndex = 0;
            invalidate();
        }
    }

    /**
     * With a frame set, the spin ends on its own once that frame stops refreshing; without one,
     * only stopSpin ends it.
     */
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        mPtrFrameLayout = ptrFrameLayout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores the height spec, so the header is always the diameter plus vertical
        // padding tall.
        int height = mDiameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth();
        float left = (getWidth() - mDiameter) / 2f;
        mArcRect.set(left + inset, getPaddingTop() + inset, left + mDiameter - inset, getPaddingTop() + mDiameter - inset);
        mPaint.setColor(mColors[mColorIndex % mColors.length]);
        // Canvas angle 0 points right, so subtracting 90 starts an unrotated arc at the top.
        // Example: percent 0.5 gives rotation 90 and a 150-degree arc from the right-hand side.
        // While spinning the arc is always 270 degrees.
        float sweep = mSpinning ? 270 : 300 * Math.min(1f, mPercent);
        canvas.drawArc(mArcRect, mRotation - 90, sweep, false, mPaint);
    }

    private void stopSpin() {
        mSpinning = false;
        removeCallbacks(mSpin);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopSpin();
        mPercent = 0;
        mRotation = 0;
        mColorIndex = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mPercent = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // The guard keeps a repeated begin from posting a second spin loop.
        if (!mSpinning) {
            mSpinning = true;
            postDelayed(mSpin, FRAME_MS);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        stopSpin();
        // A full arc stays drawn while the header closes, until the next position change sets the
        // percent from the indicator again.
        mPercent = 1;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        mPercent = ptrIndicator.getCurrentPercent();
        // While spinning, the spin loop owns the rotation, so position changes only change the
        // percent.
        if (!mSpinning) {
            mRotation = mPercent * 180;
        }
        invalidate();
    }
}
