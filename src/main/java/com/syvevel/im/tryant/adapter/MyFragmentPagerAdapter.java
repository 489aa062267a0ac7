/*
 * Pages a ViewPager over a fixed list of fragments handed in by the caller; position n shows the
 * fragment at index n, and the page count is the list's size.
 */
package com.syvevel.im.tryant.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Viewpager的适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    /**
     * The caller's list is held by reference, not copied.
     */
    private ArrayList<Fragment> fragments;


    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
