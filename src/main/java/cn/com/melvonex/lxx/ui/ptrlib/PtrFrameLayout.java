/*
 * Hosts a header view above one content view and moves both together by a pull offset kept in a
 * PtrIndicator. dispatchTouchEvent turns a downward drag into offsets at half the finger's
 * distance, once the PtrHandler allows it. movePos applies each offset and notifies the UI
 * handlers, and ScrollChecker animates the offset frame by frame after release. Status goes from
 * INIT to PREPARE on the first offset, then to LOADING on release with isOverOffsetToRefresh true
 * or on autoRefresh. It becomes COMPLETE on refreshComplete and returns to INIT once the header is
 * back at rest.
 */
package cn.com.melvonex.lxx.ui.ptrlib;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import cn.com.melvonex.lxx.ui.ptrlib.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh container: one content view (the layout's child) with a header above it. Pulling
 * the content down while the PtrHandler allows it moves both; letting go past the header's height
 * starts a refresh (PtrHandler.onRefreshBegin), and refreshComplete() closes the header again.
 * The PtrUIHandlers (e.g. the header) follow each step.
 */
public class PtrFrameLayout extends ViewGroup {

    /**
     * INIT is at rest, PREPARE is pulled without a refresh, LOADING is during a refresh, and
     * COMPLETE is while the header closes after one.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    /** The content moves half as far as the finger. */
    private static final float RESISTANCE = 0.5f;
    /**
     * Delay between animation steps, roughly sixty steps a second.
     */
    private static final int FRAME_MS = 16;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<>();
    private final PtrIndicator mPtrIndicator = new PtrIndicator();

    /**
     * Minimum time in ms that a refresh stays shown before refreshComplete lets the header close.
     */
    private int mLoadingMinTime = 500;
    private long mLoadingStartTime;
    /**
     * mDurationToClose times both the scroll up to header height for a refresh and the close of an
     * abandoned pull. mDurationToCloseHeader times the close after a completed refresh.
     */
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    /** The screen whose refreshes this frame shows (the fragment), kept for the header. */
    private Object mLastUpdateTimeRelateObject;

    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    /**
     * True from ACTION_DOWN until UP or CANCEL. While set, movePos skips the reset and a completed
     * refresh leaves the header open until release.
     */
    private boolean mIsUnderTouch;
    /**
     * Set once this view has taken the gesture away from its children, by sending them a cancel.
     */
    private boolean mIsDragging;

    private final ScrollChecker mScrollChecker = new ScrollChecker();

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs at inflation, normally before setHeaderView, so the last inflated child becomes the
        // content.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                mContent = getChildAt(i);
            }
        }
    }

    // ---- what the screens set ----

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        // Null and duplicates are ignored, so each handler is notified once per event.
        if (ptrUIHandler != null && !mPtrUIHandlers.contains(ptrUIHandler)) {
            mPtrUIHandlers.add(ptrUIHandler);
        }
    }

    public void setHeaderView(View header) {
        // A different header set earlier is removed before the new one is added.
        if (mHeaderView != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        // Headers without layout params get full width and wrapped height. addView converts any
        // other params type through generateLayoutParams, because checkLayoutParams rejects it.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        addView(header);
    }

    /** A refresh shows its header at least this long (ms). */
    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    /** How long the header takes to close after refreshComplete (ms). */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        mLastUpdateTimeRelateObject = object;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    // ---- refresh ----

    /** Opens the header and starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        // Works only from rest with content present; during a pull or a refresh this does nothing.
        if (mStatus != PTR_STATUS_INIT || mContent == null) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        // Status is LOADING before the scroll starts. So movePos during the scroll keeps LOADING,
        // and onRefreshBegin runs before the header is fully shown.
        performRefresh();
        // Needs a prior measure: the header height is set in onMeasure, and before that the target
        // is whatever the indicator holds.
        mScrollChecker.scrollTo(mPtrIndicator.getHeaderHeight(), mDurationToClose);
    }

    /** The refresh is done: the header closes (after the minimum loading time). */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        // Example: a minimum of 500 and a refresh that began 180 ms ago give a delay of 320 ms; a
        // refresh older than 500 ms completes at once.
        long delay = mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime);
        if (delay <= 0) {
            performRefreshComplete();
        } else {
            // performRefreshComplete checks the status again, so a second refreshComplete posted
            // meanwhile finds COMPLETE and does nothing.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    performRefreshComplete();
                }
            }, delay);
        }
    }

    private void performRefresh() {
        mStatus = PTR_STATUS_LOADING;
        // refreshComplete reads this start time to enforce mLoadingMinTime.
        mLoadingStartTime = SystemClock.uptimeMillis();
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private void performRefreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        // With a finger down the header stays open; the release then goes through onRelease, which
        // closes it with mDurationToCloseHeader.
        if (!mIsUnderTouch) {
            mScrollChecker.scrollTo(0, mDurationToCloseHeader);
        }
    }

    /** Back at rest: a completed or abandoned pull ends here. */
    private void tryToReset() {
        // Needs both a COMPLETE or PREPARE status and the header back at the start position; a
        // LOADING status is never reset here.
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) && mPtrIndicator.isInStartPosition()) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    private void onRelease() {
        // A pull released with isOverOffsetToRefresh true starts the refresh, and the header is
        // then held open at its full height. Anything else closes the header.
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            performRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING) {
            mScrollChecker.scrollTo(mPtrIndicator.getHeaderHeight(), mDurationToClose);
        } else {
            mScrollChecker.scrollTo(0, mStatus == PTR_STATUS_COMPLETE ? mDurationToCloseHeader : mDurationToClose);
        }
    }

    private void movePos(int to) {
        // Negative offsets clamp to 0, so the content never moves above its resting place.
        to = Math.max(0, to);
        if (to == mPtrIndicator.getCurrentPosY()) {
            return;
        }
        // The first move away from 0 while idle turns the pull into PREPARE and tells the UI
        // handlers before the position change.
        if (mStatus == PTR_STATUS_INIT && to > 0) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        // The views are shifted by the difference instead of being laid out again; onLayout
        // applies the same offset if a layout happens later.
        int change = to - mPtrIndicator.getCurrentPosY();
        mPtrIndicator.setCurrentPos(to);
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(change);
        }
        mContent.offsetTopAndBottom(change);
        invalidate();
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIPositionChange(this, mIsUnderTouch, mStatus, mPtrIndicator);
        }
        // A pull dragged back to 0 under the finger stays PREPARE. On release, scrollTo finds
        // nothing to move and resets it.
        if (!mIsUnderTouch) {
            tryToReset();
        }
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Disabled, or without both content and header, the frame passes touches straight to the
        // children.
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsUnderTouch = true;
                mIsDragging = false;
                mDownY = mLastY = e.getY();
                mScrollChecker.stop();
                // The down also goes to the children, so taps and their own scrolling work until a
                // pull is recognised. Returning true keeps the rest of the gesture coming here.
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (!mIsDragging) {
                    // A pull starts only once the finger is more than the touch slop below the
                    // down point, from rest, and with a handler that allows it. A header already
                    // out, for example during a refresh, is dragged at once in either direction.
                    boolean pullingDown = e.getY() - mDownY > mTouchSlop;
                    boolean headerOut = mPtrIndicator.getCurrentPosY() > 0;
                    if (headerOut || (pullingDown && mStatus == PTR_STATUS_INIT && mPtrHandler != null
                            && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView))) {
                        mIsDragging = true;
                        // The children get a cancel so they drop any press or scroll they began in
                        // this gesture.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else {
                        return super.dispatchTouchEvent(e);
                    }
                }
                // Example: a 9 px finger move gives a step of (int) 4.5 = 4. mLastY is then set as
                // if the finger had moved 8 px, so the truncated 1 px carries into the next move's
                // dy instead of being lost.
                int step = (int) (dy * RESISTANCE);
                mLastY = e.getY() - dy + step / RESISTANCE;
                movePos(mPtrIndicator.getCurrentPosY() + step);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsUnderTouch = false;
                if (mIsDragging) {
                    mIsDragging = false;
                    onRelease();
                    return true;
                }
                // A gesture that never became a drag but ends with the header out, such as a tap
                // during a refresh, still settles the header; the event also reaches the children.
                if (mPtrIndicator.getCurrentPosY() > 0) {
                    onRelease();
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    /** Moves the header to a position over a duration, one frame at a time. */
    private class ScrollChecker implements Runnable {
        /**
         * Moves linearly from mFrom to mTo over mDuration ms, timed from mStart. mRunning makes a
         * run that is still queued after stop return at once.
         */
        private int mFrom;
        private int mTo;
        private long mStart;
        private int mDuration;
        private boolean mRunning;

        void scrollTo(int to, int duration) {
            stop();
            // Already at the target: nothing animates, but a finished pull still gets its reset.
            if (to == mPtrIndicator.getCurrentPosY()) {
                tryToReset();
                return;
            }
            mFrom = mPtrIndicator.getCurrentPosY();
            mTo = to;
            mStart = SystemClock.uptimeMillis();
            // At least 1 ms, so the division in run never divides by zero.
            mDuration = Math.max(1, duration);
            mRunning = true;
            postDelayed(this, FRAME_MS);
        }

        void stop() {
            if (mRunning) {
                mRunning = false;
                removeCallbacks(this);
            }
        }

        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Example: from 0 to 120 over 200 ms, 50 ms in gives done 0.25 and position 30. Past
            // 200 ms, done caps at 1 and the last step lands exactly on 120.
            float done = Math.min(1f, (SystemClock.uptimeMillis() - mStart) * 1f / mDuration);
            movePos(mFrom + Math.round((mTo - mFrom) * done));
            if (done < 1f) {
                postDelayed(this, FRAME_MS);
            } else {
                mRunning = false;
                // Every animation ends by trying a reset, which takes effect only when it ended at
                // position 0.
                tryToReset();
            }
        }
    }

    // ---- measure and layout: the header sits just above the content, both moved by the pull ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this frame's own size from the specs; header and content are then
        // measured with their margins against it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            // The header height including margins is the target for a refresh and the distance
            // onLayout places the header above the content.
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        if (mContent != null) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            // Example: with a 120 px header, offset 0 puts the header top at -120, fully hidden.
            // Offset 120 brings the header to 0 and the content to 120.
            int headerTop = top + lp.topMargin + offset - mPtrIndicator.getHeaderHeight();
            mHeaderView.layout(left + lp.leftMargin, headerTop,
                    left + lp.leftMargin + mHeaderView.getMeasuredWidth(), headerTop + mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int contentTop = top + lp.topMargin + offset;
            mContent.layout(left + lp.leftMargin, contentTop,
                    left + lp.leftMargin + mContent.getMeasuredWidth(), contentTop + mContent.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params pass, so other types are converted to margin-aware ones, which
        // onMeasure and onLayout cast to MarginLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
