package cn.com.melvonex.lxx.module.school.circle.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

/**
 * A list inside a list row or a ScrollView (the comments of a circle post, the replies of an
 * article comment): it shows all its rows and leaves the scrolling to its parent.
 */
public class CircleNoScrollerListView extends ListViewForScrollView {

    public CircleNoScrollerListView(Context context) {
        super(context);
    }

    public CircleNoScrollerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
