/*
 * Puts each BaseView's view into a ViewPager as a page, uses that view itself as the page key, and
 * gives titles by position.
 */
package cn.com.melvonex.lxx.base.viewadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.com.melvonex.lxx.base.BaseView;

/**
 * Pages made of BaseViews (each page shows baseView.getView()); getPageTitle gives the titles.
 */
public class BaseViewPageAdapter extends PagerAdapter {

    private List<BaseView> baseViews;
    private String[] titles;

    public BaseViewPageAdapter(List<BaseView> baseViews, String[] titles) {
        this.baseViews = baseViews;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return baseViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so a page matches only its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = baseViews.get(position).getView();
        // A view can have only one parent, and addView throws if it still has one, for example
        // when it was left in an older container, so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
