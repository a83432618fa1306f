package cn.com.melvonex.lxx.ui.pulltorefresh.pullableview;

/**
 * A content view of PullToRefreshLayout tells whether it is at its top (pull down refreshes) or at
 * its end (pull up loads more).
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
