/*
 * Feeds a ViewPager from a list of fragments with matching titles. The page count comes from the
 * fragment list, and each title is looked up by the same index.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;
    private List<String> titles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> list, List<String> list_Title) {
        super(fm);
        this.list = list;
        this.titles = list_Title;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs a title for every fragment index, or this get throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
