package cn.com.melvonex.lxx.ui.ptrlib.indicator;

/**
 * How far the header of a PtrFrameLayout is pulled out: the current and the last offset of the
 * content from its rest position (px), and the header height the offsets compare with.
 */
public class PtrIndicator {

    /** The pull, as a share of the header height, that starts a refresh on release. */
    private float mRatioOfHeaderToRefresh = 1.2f;
    private int mHeaderHeight;
    private int mCurrentPos;
    private int mLastPos;

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public void setCurrentPos(int pos) {
        mLastPos = mCurrentPos;
        mCurrentPos = pos;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public int getOffsetToRefresh() {
        return (int) (mHeaderHeight * mRatioOfHeaderToRefresh);
    }

    public boolean isInStartPosition() {
        return mCurrentPos == 0;
    }

    /** Pulled far enough that letting go starts a refresh (a header not measured yet: any pull). */
    public boolean isOverOffsetToRefresh() {
        return mCurrentPos > 0 && mCurrentPos >= getOffsetToRefresh();
    }

    /** The pull as a share of the header height (1 = the header fully out). */
    public float getCurrentPercent() {
        return mHeaderHeight == 0 ? 0 : mCurrentPos * 1f / mHeaderHeight;
    }
}
