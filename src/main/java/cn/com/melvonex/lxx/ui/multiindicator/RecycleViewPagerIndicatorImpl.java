/*
 * RecyclerView subclass that only passes the three standard view constructors through, adding no
 * behaviour, and does not implement RecycleViewPagerIndicator.
 */
package cn.com.melvonex.lxx.ui.multiindicator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecycleViewPagerIndicatorImpl extends RecyclerView {



    public RecycleViewPagerIndicatorImpl(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from an XML layout.
     */
    public RecycleViewPagerIndicatorImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycleViewPagerIndicatorImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



}
