package cn.com.melvonex.lxx.module.school.active.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The scrolling grid of an activity's sign-up tab (the inner scroll view of StickyNavLayout). The
 * tabs use it as a plain GridView: adapter, scroll, click and long-click listeners.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
