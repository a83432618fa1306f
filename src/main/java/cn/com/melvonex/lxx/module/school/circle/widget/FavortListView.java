package cn.com.melvonex.lxx.module.school.circle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.melvonex.lxx.module.school.circle.adapter.FavortListAdapter;

/**
 * The praise line under a circle post: a TextView whose text its FavortListAdapter builds.
 */
public class FavortListView extends TextView {

    public FavortListView(Context context) {
        super(context);
    }

    public FavortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FavortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The adapter writes into this view from then on. */
    public void setAdapter(FavortListAdapter adapter) {
        adapter.bindListView(this);
    }
}
