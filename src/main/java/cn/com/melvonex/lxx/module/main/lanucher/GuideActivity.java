/*
 * Shows a five-page swipeable guide with a row of indicator dots under it. init builds the five
 * page objects, puts their views into the list behind the pager adapter, wires the page-change
 * listener and the dots, then posts a delayed message that starts the first page's animations.
 * Swiping or tapping a dot keeps the pager and the dots in step through setCurDot, which records
 * the selected index in currentIndex. The last page opens the login screen and then closes this
 * screen through closeGuideActivityListener.
 */
package cn.com.melvonex.lxx.module.main.lanucher;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.module.main.lanucher.guideviews.GuideViewFive;
import cn.com.melvonex.lxx.module.main.lanucher.guideviews.GuideViewFour;
import cn.com.melvonex.lxx.module.main.lanucher.guideviews.GuideViewOne;
import cn.com.melvonex.lxx.module.main.lanucher.guideviews.GuideViewThree;
import cn.com.melvonex.lxx.module.main.lanucher.guideviews.GuideViewTwo;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
 
    private ViewPager viewPager;
 
    private ArrayList<View> views;
 
    private GuideViewPagerAdapter vpAdapter;
 
    /**
     * One dot per page, taken from the children of R.id.ll; a disabled dot marks the current page.
     */
    private ImageView[] points;
 
    /**
     * Index of the dot now shown as current; setCurDot keeps it equal to the pager's selected
     * page.
     */
    private int currentIndex;
 
    private GuideViewOne guideViewOne;
    private GuideViewTwo guideViewTwo;
    private GuideViewThree guideViewThree;
    private GuideViewFour guideViewFour;
    private GuideViewFive guideViewFive;

    /**
     * Starts the first page's animations 500 ms after init, which covers the page on screen before
     * any page change is reported; any message reaching this handler does the same.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (guideViewOne != null) {
                guideViewOne.startAnims();
            }
        }
    };
 
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_main_guide_activity);
        setStartusBarOpen(false);
    }

    @Override
    protected void findViewById() {
        // The list is given to the adapter while still empty and init fills it before the adapter
        // is set on the pager, so this method must run before init.
        views = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        vpAdapter = new GuideViewPagerAdapter(views);
 
    }

    @Override
    protected void setListener() {

    }
 
    @Override
    protected void init() {

        guideViewOne = new GuideViewOne(this);
        guideViewTwo = new GuideViewTwo(this);
        guideViewThree = new GuideViewThree(this);
        guideViewFour = new GuideViewFour(this);
        guideViewFive = new GuideViewFive(this, new closeGuideActivityListener() {
            @Override
            public void close() {
                GuideActivity.this.finish();
            }
        });


        views.add(guideViewOne.getView());
        views.add(guideViewTwo.getView());
        views.add(guideViewThree.getView());
        views.add(guideViewFour.getView());
        views.add(guideViewFive.getView());
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(this);
        initPoint();

        handler.sendEmptyMessageDelayed(0,500);

    }
 
    private void initPoint() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
        points = new ImageView[views.size()];
 
        // R.id.ll must hold at least as many ImageView children as there are pages; each dot's tag
        // is its page index, which onClick reads back.
        for (int i = 0; i < views.size(); i++) {
            points[i] = (ImageView) linearLayout.getChildAt(i);
            points[i].setEnabled(true);
            points[i].setOnClickListener(this);
            points[i].setTag(i);
        }
 
        // Every dot starts enabled, then dot 0 is disabled to match the pager's first page.
        currentIndex = 0;
        points[currentIndex].setEnabled(false);
    }
 
 
    @Override
    public void onPageScrollStateChanged(int state) {
 
    }
 
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
 
    }
 
    /**
     * Moves the dot first, then replays the newly shown page's animations; a position outside 0 to
     * 4 only reaches setCurDot, which rejects it.
     */
    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
        if (position == 0) {
            guideViewOne.startAnims();
        }else if (position == 1) {
            guideViewTwo.startAnims();
        }else if (position == 2) {
            guideViewThree.startAnims();
        }else if (position == 3) {
            guideViewFour.startAnims();
        }else if (position == 4) {
            guideViewFive.startAnims();
        }
    }
 
    /**
     * Tapping dot 2 while on page 0 moves the pager to page 2; if that has already run
     * onPageSelected, the later setCurDot(2) returns on the currentIndex check, so the dot moves
     * once.
     */
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }
 

    private void setCurView(int position) {
        if (position < 0 || position >= views.size()) {
            return;
        }
 
        viewPager.setCurrentItem(position);
    }
 
    /**
     * Ignores out-of-range positions and the already current one; otherwise disables the new dot,
     * re-enables the old one and records the new index.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
 
        points[positon].setEnabled(false);
        points[currentIndex].setEnabled(true);
 
        currentIndex = positon;
    } public interface closeGuideActivityListener {
        /**
         * Called by the last guide page after it starts the login screen; here it finishes the
         * guide.
         */
        void close();
    }
}
