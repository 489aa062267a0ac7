/*
 * Shows the user's published tasks as three tabs, each a MyPublishCheckFragment whose type is "1",
 * "2" or "3" in tab order. Building is deferred through needsLoad until the view exists and a
 * visibility hint has arrived, or the page is already visible at view creation. It then runs once.
 */
package com.syvevel.im.tryant.module.cpc;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.cpc.MyPublishCheckFragment;
import com.syvevel.im.tryant.adapter.task.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class CpcMyPublishFragment extends Fragment  {

    public static final String TASK_ID = "task_id";//任务id
    private static final String TAG = CpcMyPublishFragment.class.getSimpleName();
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;


    public CpcMyPublishFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mypublish_cpc, container, false);
        // Handles the case where the page was already visible before its view existed, since the
        // hint alone could not build the tabs then.
        if (needsLoad && getUserVisibleHint()) {
            needsLoad = false;
            setupTabs();
        }
        return rootView;
    }

    /**
     * Ensures the tabs are built once. It is cleared when a visibility hint arrives after the
     * view exists, whether the page is shown or hidden, or at view creation if already visible.
     */
    private boolean needsLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (needsLoad && rootView != null) {
            needsLoad = false;

            setupTabs();
        }
        // Every visibility change is logged at error level.
        Log.e(TAG, "setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
    }


    private void setupTabs() {
        // tabLayout is assigned only inside this block, so a second call on the same fragment does
        // nothing.
        if (tabLayout==null){
                    tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            List<String> titles = new ArrayList<>();
            titles.add("待审核");
            titles.add("已通过");
            titles.add("被驳回");

            for (int i = 0; i < titles.size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
            }

            List<Fragment> fragmentList = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                MyPublishCheckFragment fragment = new MyPublishCheckFragment();
                // Type strings are 1-based and follow the order of the titles, so tab i shows type
                // i+1.
                fragment.setType(String.valueOf(i + 1));

                fragmentList.add(fragment);
            }
            // Uses the child fragment manager so the page fragments belong to this fragment, not
            // to the activity.
            FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, titles);
            viewPager.setAdapter(adapter);
            // setupWithViewPager rebuilds the tab list from the adapter, which removes the tabs
            // added above.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabsFromPagerAdapter(adapter);
            // With three pages, a limit of 2 keeps every page alive from any position. From page
            // 0, pages 1 and 2 are both within two.
            viewPager.setOffscreenPageLimit(2);
        }
    }

}
