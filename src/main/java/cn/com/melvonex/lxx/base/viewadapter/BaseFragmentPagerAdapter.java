/*
 * Serves a fixed list of fragments to a ViewPager by position, with optional tab titles looked up
 * by the same position.
 */
package cn.com.melvonex.lxx.base.viewadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import cn.com.melvonex.lxx.base.BaseFragment;

/**
 * Pages made of BaseFragments with titles; setTitles + notifyDataSetChanged renames the tabs.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private String[] titles;

    public BaseFragmentPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is held, not copied, so changes to it reach the pager only after
        // notifyDataSetChanged.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title array, or one shorter than the page count, gives no title instead of
        // throwing; for example, 2 titles for 3 pages leave page 2 untitled.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
