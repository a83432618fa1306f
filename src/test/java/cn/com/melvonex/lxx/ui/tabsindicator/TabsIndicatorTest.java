/*
 * Binds a TabsIndicator to a ViewPager of three empty pages on a bare activity and checks that
 * tabs and pager stay in step in both directions. The screen's own page listener is set before the
 * binding, as the class screens do. Page is the smallest BaseView possible: initView gives a plain
 * View and its other hooks do nothing. Each tap or page change is followed by idling the main
 * looper, so the selection updates posted to it run before the asserts.
 */
package cn.com.melvonex.lxx.ui.tabsindicator;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.melvonex.lxx.base.BaseView;
import cn.com.melvonex.lxx.base.viewadapter.BaseViewPageAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * As the class list and detail screens use it: the screen sets its own page listener, then binds the
 * indicator; tapping a tab shows that page, paging selects the tab, and the screen's listener still
 * hears the page changes.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsIndicatorTest {

    static class Page extends BaseView {
        Page(Activity activity) {
            super(activity);
        }

        @Override
        protected void initView() {
            view = new View(mContext);
        }

        @Override
        protected void setListener() {
        }

        @Override
        protected void initDate() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabsIndicator indicator = new TabsIndicator(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // Fixed heights of 100 and 400 pixels give both views a nonzero size when they are laid
        // out.
        root.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);

        List<BaseView> pages = new ArrayList<BaseView>();
        pages.add(new Page(activity));
        pages.add(new Page(activity));
        pages.add(new Page(activity));
        // The titles array supplies one tab label per page, in page order.
        pager.setAdapter(new BaseViewPageAdapter(pages, new String[]{"家长", "学生", "老师"}));
        final List<Integer> screenHeard = new ArrayList<Integer>();
        // Set before setViewPager on purpose; the final assert shows that binding the indicator
        // did not drop this listener.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                screenHeard.add(position);
            }
        });
        indicator.setViewPager(0, pager, true);
        shadowOf(getMainLooper()).idle();

        // One child per page, each a TextView carrying that page's title.
        assertEquals(3, indicator.getChildCount());
        assertEquals("学生", ((TextView) indicator.getChildAt(1)).getText().toString());
        // Tab 0 is selected right after binding, matching the pager's first page.
        assertTrue(indicator.getChildAt(0).isSelected());

        indicator.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());

        // Changes the page without a smooth scroll, to show that paging alone moves the tab
        // selection.
        pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(2).isSelected());
        // The screen hears the tap-driven change to 2 and then the direct change to 1, and nothing
        // for the initial page 0.
        assertEquals("[2, 1]", screenHeard.toString());
    }
}
