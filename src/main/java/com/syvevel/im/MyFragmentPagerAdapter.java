/*
 * Pager adapter that serves fragments straight from a list given at construction, one page per
 * entry, in list order.
 */
package com.syvevel.im;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	
	/**
	 * Leaves the list null, and getCount and getItem both read it, so a pager needs an adapter
	 * built with the two-argument constructor.
	 */
	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	 //构造函数  
    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {  
        super(fm);  
        this.fragments = fragments;  
    }
    
    @Override
    public int getCount() { 
        return fragments.size();//页卡数  
    }
    
	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}
