/*
 * Shows three nested tabbed list pages, built lazily the first time the host pager calls
 * setUserVisibleHint after the view exists. onCreateView only inflates and stores rootView;
 * setUserVisibleHint checks rootView and needsLoad, so initTabs runs once. initTabs creates one
 * ListFragment per tab title with statuses "1" to "3" and joins the TabLayout to an inner
 * ViewPager through the child fragment manager.
 */
package com.syvevel.im.tryant.module.task;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.task.FragmentAdapter;
import com.syvevel.im.tryant.adapter.task.ListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的fragment
 */
public class MyPublishFragment extends Fragment {

    private static final String TAG = "MyPublishFragment";

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Cleared on the first load so later visibility changes do not rebuild the tabs.
     */
    private boolean needsLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_task_mypublish, container, false);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The test ignores isVisibleToUser, so any hint call after onCreateView, even one with
        // false, triggers the load. A hint that arrives before the view is inflated is skipped,
        // and loading waits for the next call.
        if (needsLoad && rootView != null) { // 第一次滑动到此fragment时，tabLayout才会加载，加载一次之后用boolean值来监控。
            needsLoad = false;
            initTabs();
        }

        Log.e(TAG, "setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * 初始化子tabs
     */
    private void initTabs(){

        if (tabLayout == null) {
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            // 添加tabLayout
            List<String> tabs = new ArrayList<String>();
            tabs.add("待审核");
            tabs.add("已通过");
            tabs.add("被驳回");
            for (int i = 0; i < tabs.size(); i ++) {
                tabLayout.addTab(tabLayout.newTab().setText(tabs.get(i)));
            }

            List<Fragment> fragmentList = new ArrayList<Fragment>();
            for (int i = 0; i < tabs.size(); i++) {
                ListFragment listFragment = new ListFragment();
                // Statuses are 1-based: tab 0 gets "1", tab 1 gets "2", tab 2 gets "3".
                listFragment.setStatus(String.valueOf(i + 1));
                fragmentList.add(listFragment);
            }

            // getChildFragmentManager is used because these pages live inside this fragment, not
            // directly in the activity.
            FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, tabs);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(adapter);

            // With three pages, a limit of 2 keeps every inner list alive once created.
            viewPager.setOffscreenPageLimit(2);

        }
    }
}
