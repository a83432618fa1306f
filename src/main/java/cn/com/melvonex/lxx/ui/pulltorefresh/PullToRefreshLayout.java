/*
 * Places the head line, the content and the foot line in one column shifted by pullDownY +
 * pullUpY, so moving the content means changing those two fields and requesting a layout.
 * dispatchTouchEvent turns finger movement, halved by RESISTANCE, into one of the two offsets. As
 * the pull crosses triggerDistance it moves the state between INIT and a RELEASE state. On release
 * it enters REFRESHING or LOADING, slides to hold the line fully out and calls the listener;
 * refreshFinish or loadmoreFinish then set DONE and post hideResult, which returns to INIT and
 * slides both offsets to 0. slideTo animates the same two fields, so a new touch cancels it first.
 */
package cn.com.melvonex.lxx.ui.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.Pullable;

/**
 * Pull down to refresh, pull up to load more, around one Pullable content view (the layout's
 * child, e.g. a PullableListView). The layout makes its own head and foot state lines. Releasing
 * past the head's height calls OnRefreshListener.onRefresh (past the foot's: onLoadMore) and keeps
 * the line shown until refreshFinish / loadmoreFinish report the result (SUCCEED or FAIL), which is
 * shown briefly before the content slides back.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Results for refreshFinish and loadmoreFinish; any value other than SUCCEED shows the fail
     * text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * States of one pull cycle; DONE is set only by showResult and leaves both texts as the finish
     * call set them.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** The content moves half as far as the finger. */
    private static final float RESISTANCE = 2f;
    /**
     * RESULT_SHOW_MS is the delay before hideResult runs; SLIDE_BACK_MS is the length of every
     * slideTo animation.
     */
    private static final int RESULT_SHOW_MS = 500;
    private static final int SLIDE_BACK_MS = 200;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener onRefreshListener;
    private int state = INIT;
    /** How far the content is moved down (head shown), >= 0. */
    private float pullDownY;
    /** How far the content is moved up (foot shown), <= 0. */
    private float pullUpY;
    /**
     * Finger Y of the previous event, so each move adds only the step since then.
     */
    private float lastY;
    /**
     * Used three ways: the height given to the head and foot lines, the pull that arms a refresh
     * or load, and the offset held while one runs.
     */
    private final int triggerDistance;
    private final TextView headView;
    private final TextView footView;
    /**
     * The running slide, kept so a new touch or a new slide can cancel it; otherwise two animators
     * would write the offsets at once.
     */
    private ValueAnimator slideAnimator;

    /**
     * Posted by showResult; changeState(INIT) restores both pull texts before the content slides
     * back.
     */
    private final Runnable hideResult = new Runnable() {
        @Override
        public void run() {
            changeState(INIT);
            slideTo(0, 0);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        triggerDistance = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_head_height);
        headView = makeStateView(context);
        footView = makeStateView(context);
        // onMeasure and onLayout tell these two from the content by identity, so every other child
        // is measured and placed as content.
        addView(headView);
        addView(footView);
        changeState(INIT);
    }

    private static TextView makeStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(context.getResources().getColor(R.color.pull_to_refresh_text));
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /** Ends a refresh: shows the result (SUCCEED or FAIL) for a moment, then hides the head. */
    public void refreshFinish(int refreshResult) {
        headView.setText(refreshResult == SUCCEED ? R.string.pull_to_refresh_succeed : R.string.pull_to_refresh_fail);
        showResult();
    }

    /** Ends a load-more: shows the result (SUCCEED or FAIL) for a moment, then hides the foot. */
    public void loadmoreFinish(int refreshResult) {
        footView.setText(refreshResult == SUCCEED ? R.string.pull_to_load_succeed : R.string.pull_to_load_fail);
        showResult();
    }

    /**
     * Stores DONE without changeState so the result text set by the caller stays. Removing a
     * pending hideResult first lets a second finish restart the delay instead of hiding twice.
     */
    private void showResult() {
        state = DONE;
        removeCallbacks(hideResult);
        postDelayed(hideResult, RESULT_SHOW_MS);
    }

    /**
     * Only INIT rewrites both lines; each other state rewrites just its own line, and DONE falls
     * to the default case.
     */
    private void changeState(int newState) {
        state = newState;
        switch (newState) {
            case INIT:
                headView.setText(R.string.pull_to_refresh_pull);
                footView.setText(R.string.pull_to_load_pull);
                break;
            case RELEASE_TO_REFRESH:
                headView.setText(R.string.pull_to_refresh_release);
                break;
            case REFRESHING:
                headView.setText(R.string.pull_to_refresh_refreshing);
                break;
            case RELEASE_TO_LOAD:
                footView.setText(R.string.pull_to_load_release);
                break;
            case LOADING:
                footView.setText(R.string.pull_to_load_loading);
                break;
            default:
                break;
        }
    }

    /**
     * The first Pullable child, looked up again on every event; null makes moves do nothing. The
     * head and foot are plain TextViews, so they never match.
     */
    private Pullable pullableContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Pullable content = pullableContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancelling the slide leaves the offsets where the animation stopped, so the
                // finger picks the content up from there.
                lastY = ev.getY();
                if (slideAnimator != null) {
                    slideAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a finger that moves 30px down gives dy 15, and the content moves
                // 15px.
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                if (content == null) {
                    break;
                }
                // The head moves only when no load runs and the foot is in. It also needs either
                // the head already out, so moving up pushes it back, or the finger moving down
                // with the content at its top. With triggerDistance 60, pullDownY 50 and dy 15,
                // the offset reaches 65 and arms the refresh; falling back under 60 disarms it.
                // While REFRESHING the offset still follows the finger but the state stays.
                if (state != LOADING && pullUpY == 0 && (pullDownY > 0 || (dy > 0 && content.canPullDown()))) {
                    pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
                    if (state == INIT && pullDownY >= triggerDistance) {
                        changeState(RELEASE_TO_REFRESH);
                    } else if (state == RELEASE_TO_REFRESH && pullDownY < triggerDistance) {
                        changeState(INIT);
                    }
                } else if (state != REFRESHING && pullDownY == 0 && (pullUpY < 0 || (dy < 0 && content.canPullUp()))) {
                    pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
                    if (state == INIT && -pullUpY >= triggerDistance) {
                        changeState(RELEASE_TO_LOAD);
                    } else if (state == RELEASE_TO_LOAD && -pullUpY < triggerDistance) {
                        changeState(INIT);
                    }
                } else {
                    // Neither branch applies, so no layout is requested and the children get the
                    // event unchanged.
                    break;
                }
                requestLayout();
                if (pullDownY > 0 || pullUpY < 0) {
                    // the content is being pulled: the list must not scroll or click meanwhile
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state changes and the slide starts before the listener runs, so a listener
                // that calls refreshFinish or loadmoreFinish at once gets DONE and the posted
                // hide.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    slideTo(triggerDistance, 0);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    slideTo(0, -triggerDistance);
                    if (onRefreshListener != null) {
                        onRefreshListener.onLoadMore(this);
                    }
                } else if (state == REFRESHING) {
                    slideTo(Math.min(pullDownY, triggerDistance), 0);
                } else if (state == LOADING) {
                    slideTo(0, Math.max(pullUpY, -triggerDistance));
                } else if (state != DONE) {
                    slideTo(0, 0);
                }
                break;
            default:
                break;
        }
        // Children get the event after any change to CANCEL. Returning true keeps the rest of the
        // gesture coming here even when no child took the down event.
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Starts from the offsets at call time and moves both by the animator's fraction; pullDownY
     * going from 100 to 60 is 80 at fraction 0.5. Each frame requests a layout.
     */
    private void slideTo(final float down, final float up) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        slideAnimator = ValueAnimator.ofFloat(0f, 1f);
        slideAnimator.setDuration(SLIDE_BACK_MS);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                pullDownY = fromDown + (down - fromDown) * fraction;
                pullUpY = fromUp + (up - fromUp) * fraction;
                requestLayout();
            }
        });
        slideAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes come from the specs as given, whatever the mode. Head and foot are exactly
        // triggerDistance tall, and any other child is the full layout size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == headView || child == footView ? triggerDistance : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // With offset 60 and triggerDistance 60, the head sits at 0 to 60 and the content starts
        // at 60; a negative offset raises the foot into view from below the bottom edge.
        int offset = (int) (pullDownY + pullUpY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headView) {
                child.layout(0, offset - triggerDistance, width, offset);
            } else if (child == footView) {
                child.layout(0, offset + height, width, offset + height + triggerDistance);
            } else {
                child.layout(0, offset, width, offset + height);
            }
        }
    }
}
