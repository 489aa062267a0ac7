/*
 * Hosts a two-page ViewPager, recent chats (MainHomeFragment) and contacts (MainContactFragment),
 * under two tab headers. onCreateView binds views, builds the pager and then wires the clicks, in
 * that order because setupViewPager needs viewPager and bindListeners needs the headers. Tapping a
 * header switches the page, and every page change recolours the headers. The more button opens a
 * ScanPopup and the search button starts the search screen. Recent chats handed in reach the home
 * page, and its unread callbacks are passed on to whichever RecentListener or ContactListener the
 * host has set.
 */
package com.syvevel.newpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.ScanPopup;
import com.syvevel.im.MyFragmentPagerAdapter;
import com.syvevel.im.R;
import com.syvevel.im.bean.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class MainContactFragment2 extends Fragment implements View.OnClickListener, MainHomeFragment.UnreadCountListener, MainHomeFragment.UnreadDecreaseListener {

    private String tag = "MainContactFragment2";
    private Context context;
    private LinearLayout recentContactsLayout;
    private LinearLayout contactLayout;
    private TextView recentContactsLabel;
    private TextView contactLabel;
    private View recentContactsIndicator;
    private View contactIndicator;
    private ViewPager viewPager;
    private MainHomeFragment homeFragment;
    private MainContactFragment contactFragment;
    private ImageView moreButton;
    private ImageView searchButton;
    /**
     * Recent chat list for the home page; a list from setPendingContacts wins, and the arguments
     * are read only while this is still null.
     */
    private ArrayList<GroupMember> pendingContacts;
    /**
     * Set by the host; onUnreadDecreased forwards to it and does nothing while it is null.
     */
    public ContactListener contactListener;
    /**
     * Set by the host; onUnreadCountChanged forwards to it and does nothing while it is null.
     */
    public RecentListener recentListener;

    public interface RecentListener {
        void onRecentSelected(int position);
    }

    public interface ContactListener {
        void onContactSelected(int position);
    }

    public void setRecentListener (RecentListener listener) {
        this.recentListener = listener;
    }

    public void setContactListener (ContactListener listener) {
        this.contactListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_contact_fragment2, container, false);
        
        // 初始化视图
        initViews(view);
        
        // 初始化数据
        initialize();
        
        // 设置监听器
        bindListeners();
        
        return view;
    }
    
    /**
     * 初始化视图
     */
    private void initViews(View view) {
        recentContactsLayout = (LinearLayout) view.findViewById(R.id.ll_recent_contacts);
        contactLayout = (LinearLayout) view.findViewById(R.id.ll_contact);
        recentContactsLabel = (TextView) view.findViewById(R.id.tv_recent_contacts);
        contactLabel = (TextView) view.findViewById(R.id.tv_contact);
        recentContactsIndicator = view.findViewById(R.id.view_recent_contacts);
        contactIndicator = view.findViewById(R.id.view_contact);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        moreButton = (ImageView) view.findViewById(R.id.right_more);
        searchButton = (ImageView) view.findViewById(R.id.main_search);
    }
    
    /**
     * 初始化数据
     */
    private void initialize() {
        this.context = getActivity();
        setupViewPager();
    }
    
    /**
     * 绑定事件监听
     */
    private void bindListeners() {
        recentContactsLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    private void setupViewPager() {
        // Reuses pages the child FragmentManager already holds, as after a restore, so the pager
        // gets no second copies and the listeners go to the live home page.
        homeFragment = findRestoredPage(MainHomeFragment.class);
        if (homeFragment == null) {
            homeFragment = new MainHomeFragment();
        }
        contactFragment = findRestoredPage(MainContactFragment.class);
        if (contactFragment == null) {
            contactFragment = new MainContactFragment();
        }
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(homeFragment);
        fragmentList.add(contactFragment);
        // With two pages, a limit of 1 keeps both fragments alive while either one is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
        // MainActivity2 passes on AppStart's recent chats as this page's arguments.
        if (pendingContacts == null && getArguments() != null) {
            pendingContacts = getArguments().getParcelableArrayList("lastfirendinfos");
        }
        // Runs on every view creation, so the list reaches the new or the restored home fragment.
        if (pendingContacts != null) {
            homeFragment.setLoadedChatInfos(pendingContacts);
        }
        // Registered after the home fragment has been settled, so unread events from a restored
        // instance also reach this fragment.
        this.homeFragment.setUnreadCountListener((MainHomeFragment.UnreadCountListener) this);
        this.homeFragment.setUnreadDecreaseListener((MainHomeFragment.UnreadDecreaseListener) this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Matches the exact class, not subclasses, and returns the first hit; it returns null when the
     * manager holds no fragments or none of that class.
     */
    private <T extends Fragment> T findRestoredPage(Class<T> type) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.getClass() == type) {
                    return type.cast(fragment);
                }
            }
        }
        return null;
    }

    /**
     * Only stores the list; it reaches the home page at the next setupViewPager, i.e. when the
     * view is created again.
     */
    public void setPendingContacts(ArrayList<GroupMember> infos) {
        this.pendingContacts = infos;
    }

    /**
     * Dims both headers to white with 0xB4 alpha and hides both indicators, then shows the
     * selected one in opaque white; any position other than 0 or 1 leaves both dimmed.
     */
    private void updateTabs(int position) {
        recentContactsLabel.setTextColor(Color.parseColor("#B4FFFFFF"));
        recentContactsIndicator.setVisibility(View.GONE);
        contactLabel.setTextColor(Color.parseColor("#B4FFFFFF"));
        contactIndicator.setVisibility(View.GONE);
        switch (position) {
            case 0:
                recentContactsLabel.setTextColor(Color.parseColor("#ffffff"));
                recentContactsIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                contactLabel.setTextColor(Color.parseColor("#ffffff"));
                contactIndicator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_more:
                // The host is cast to MainActivity2, so this fragment must sit in that activity;
                // the popup uses the set_add layout and is anchored to moreButton with offsets 0
                // and 5.
                ScanPopup popupWindow = new ScanPopup(getActivity(), (MainActivity2) getActivity(), (MainActivity2) getActivity(), R.layout.set_add, moreButton, 0, 5);
                popupWindow.show();
                break;
            case R.id.main_search:
                // The search screen is named by a string, so the compiler does not check that the
                // class exists.
                startActivity(new Intent().setClassName(getActivity(), "com.syvevel.im.module.search.SearchAc"));
                break;
            case R.id.ll_recent_contacts:
                // A real page change fires onPageSelected, which recolours the headers; tapping
                // the header of the current page changes nothing.
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_contact:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnreadCountChanged(int count) {
        if (recentListener != null) {
            recentListener.onRecentSelected(count);
        }
    }

    @Override
    public void onUnreadDecreased(int count) {
        if (contactListener != null) {
            contactListener.onContactSelected(count);
        }
    }
}
