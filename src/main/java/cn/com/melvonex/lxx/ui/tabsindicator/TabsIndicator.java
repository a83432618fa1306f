/*
 * Keeps a row of equal-width tabs and a pager in step through pageListener. onPageScrolled stores
 * the pager's page and fraction and redraws; dispatchDraw then draws the line under that tab,
 * moved toward the next tab by the fraction. onPageSelected recolors the tabs. A tap calls
 * setCurrentItem, and the pager's own callbacks then move the line and the selection. setViewPager
 * must come first, since taps read viewPager.
 */
package cn.com.melvonex.lxx.ui.tabsindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;

/**
 * A row of tabs over a ViewPager, titled from the adapter's getPageTitle, with a line under the
 * current tab. Tapping a tab shows its page; paging selects its tab. It adds its own page listener,
 * so the screen's own listener on the pager keeps working; binding again (after new titles)
 * rebuilds the tabs.
 */
public class TabsIndicator extends LinearLayout {

    /**
     * The last bound pager; a tab click reads it at the moment of the tap.
     */
    private ViewPager viewPager;
    private boolean smoothScroll;
    /**
     * The page the pager reports at its left edge, and the fraction, from 0 to below 1, it has
     * moved toward the next.
     */
    private int scrollPosition;
    private float scrollOffset;
    private final Paint linePaint = new Paint();
    private final int lineHeight;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public TabsIndicator(Context context) {
        this(context, null);
    }

    public TabsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        linePaint.setColor(getResources().getColor(R.color.tabs_indicator_selected));
        lineHeight = getResources().getDimensionPixelSize(R.dimen.tabs_indicator_line_height);
    }

    /**
     * Builds one tab per page and selects currentPos; smoothScroll is used when a tap changes page.
     */
    public void setViewPager(int currentPos, ViewPager pager, boolean smoothScroll) {
        // Unhooks the previous pager so a rebind does not leave two listeners driving the tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = pager;
        this.smoothScroll = smoothScroll;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // No adapter gives no tabs, and dispatchDraw then draws no line.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(makeTab(i, adapter.getPageTitle(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(pageListener);
        // Sets the line and colors for currentPos directly; the pager's page is not changed here.
        scrollPosition = currentPos;
        scrollOffset = 0;
        select(currentPos);
    }

    public void changeTitle(int index, String title) {
        // An index outside the tabs is ignored.
        if (index >= 0 && index < getChildCount()) {
            ((TextView) getChildAt(index)).setText(title);
        }
    }

    private TextView makeTab(final int index, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page changes, the pager calls onPageSelected, which selects this tab.
                viewPager.setCurrentItem(index, smoothScroll);
            }
        });
        return tab;
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(getResources().getColor(
                    i == position ? R.color.tabs_indicator_selected : R.color.tabs_indicator_normal));
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips the line when there are no tabs or the position is past the last tab.
        if (getChildCount() == 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // For example, tabs at 0–100 and 100–200 with offset 0.25 draw the line from 25 to 125.
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // Drawn after the children, so the line lies over the bottom lineHeight pixels of the
        // tabs.
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
    }
}
