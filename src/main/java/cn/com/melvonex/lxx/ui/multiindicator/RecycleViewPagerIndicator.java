/*
 * Contract for a page indicator that attaches to a ViewPager, optionally at a start page, and also
 * listens to that pager's page changes.
 */
package cn.com.melvonex.lxx.ui.multiindicator;

import android.support.v4.view.ViewPager;

public interface RecycleViewPagerIndicator extends ViewPager.OnPageChangeListener{

        void setViewPager(ViewPager view);

        void setViewPager(ViewPager view, int initialPosition);

        void setCurrentItem(int item);

        void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

        void notifyDataSetChanged();

}
