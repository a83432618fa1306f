package cn.com.melvonex.lxx.ui.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView for PullToRefreshLayout: it can be pulled down when its first row is shown from the
 * top (or it is empty), and pulled up when its last row is fully shown.
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first != null && first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) {
            return false;
        }
        int last = getLastVisiblePosition();
        View lastChild = getChildAt(last - getFirstVisiblePosition());
        return last == getCount() - 1 && lastChild != null
                && lastChild.getBottom() <= getHeight() - getPaddingBottom();
    }
}
