package cn.com.melvonex.lxx.module.school.active.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The activity screens' sticky header layout: the same layout as the homework one (children,
 * listener and behaviour).
 */
public class StickyNavLayout extends cn.com.melvonex.lxx.module.school.homework.stickynavlayout.StickyNavLayout {

    public StickyNavLayout(Context context) {
        super(context);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called before the detail is loaded again: re-measures the header and keeps the strip and the
     * scroll position consistent with it.
     */
    public void setisStickNavAndScroll() {
        updateTopViews();
    }
}
