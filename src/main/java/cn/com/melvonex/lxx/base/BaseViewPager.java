/*
 * ViewPager whose swiping can be switched off. When disabled, both touch methods return false, so
 * touches neither page nor get intercepted. Exceptions thrown by the parent are printed, and the
 * event is reported as unhandled.
 */
package cn.com.melvonex.lxx.base;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
    private boolean enabled;

    public BaseViewPager(Context context) {
        super(context);
        // Swiping starts enabled in both constructors.
        this.enabled = true;
    }
    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.enabled) {
            try {
                return super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.enabled) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setViewPagerSlidEnabled(boolean enabled) {
        // Takes effect on the next touch event.
        this.enabled = enabled;
    }
}
