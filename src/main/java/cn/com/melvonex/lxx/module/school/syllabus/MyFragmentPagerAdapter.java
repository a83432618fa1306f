/*
 * Backs a ViewPager with a fragment list and a title list that share indices: page i shows
 * fragments.get(i), titled titles.get(i).
 */
package cn.com.melvonex.lxx.module.school.syllabus;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per class's syllabus, titled with the class name.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<SyllabusFragment> fragments;
    private List<String> titles;

    public MyFragmentPagerAdapter(FragmentManager fm, List<SyllabusFragment> fragments, List<String> titles) {
        super(fm);
        // Both lists are kept by reference, so later changes to them are what the pager reads once
        // it is notified.
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the fragments alone, so titles must be at least as long or
        // getPageTitle throws.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
