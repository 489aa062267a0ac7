/*
 * Shows the user's published tasks in three swipeable tabs: pending review, approved and rejected.
 * Each tab is a MyPublishCheckFragment given the task type "1", "2" or "3" to match its position.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.task.FragmentAdapter;
import com.syvevel.im.tryant.adapter.traffic.hand.MyPublishCheckFragment;

import java.util.ArrayList;
import java.util.List;

public class MyPublishFragment extends Fragment {

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mypublish_ht, container, false);
        initTabs();
        return rootView;
    }

    private void initTabs() {
        // The null check ensures that the tabs and adapter are built only once per fragment
        // instance.
        if (tabLayout == null) {
            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            List<String> titleStrList = new ArrayList<>();
            titleStrList.add("待审核");
            titleStrList.add("已通过");
            titleStrList.add("被驳回");
            for (int i = 0; i < titleStrList.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titleStrList.get(i)));
            }
            List<Fragment> fragmentList = new ArrayList<>();
            for (int i = 0; i < titleStrList.size(); i++) {
                MyPublishCheckFragment fragment = new MyPublishCheckFragment();
                // Tab index 0, 1 or 2 becomes task type "1", "2" or "3", so the title list and the
                // types must stay in the same order.
                fragment.setTaskType(String.valueOf(i+1));
                fragmentList.add(fragment);
            }
            // The child fragment manager keeps the pages owned by this fragment, not by the
            // hosting activity.
            FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, titleStrList);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(adapter);
            // A limit of 2 keeps both neighbouring pages alive, so with three tabs none is
            // destroyed while swiping.
            viewPager.setOffscreenPageLimit(2);
        }
    }

}
