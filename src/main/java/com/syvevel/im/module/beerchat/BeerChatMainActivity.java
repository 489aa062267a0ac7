/*
 * Hosts the main screen: three fragments in a ViewPager, a tab bar that switches between them, and
 * a drop-down menu under the add icon. A tab tap calls setCurrentItem with index 0, 1 or 2. Page
 * changes, whether from taps or swipes, come back through onPageSelected into selectTab, so the
 * underlines follow the pager rather than the tap itself. While the add menu is open the window is
 * dimmed to 0.8 alpha, and the popup's dismiss listener restores full opacity. The sliding pane
 * only logs its slide events.
 */
package com.syvevel.im.module.beerchat;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.module.beerchat.ui.activity.base.BaseActivity;
import com.syvevel.im.module.beerchat.ui.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class BeerChatMainActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager; // 承载3个fragment的viewPager
    private PopupWindow popupWindow; // 右上角的弹出菜单

    private SlidingPaneLayout pane;

    /**
     * Tab views follow the same order as the pager pages: chat is 0, contact is 1, discover is 2.
     */
    private LinearLayout tabChat, tabContact, tabDiscover;
    private ImageView ivChat, ivContact, ivDiscover,me,search,add;
    private View tabLineChat, tabLineContact, tabLineDiscover;

    private MainChatFragment chatFragment;
    private MainContactFragment contactFragment;
    private MainDiscoverFragment discoverFragment;

    private String TAG = BeerChatMainActivity.class.getSimpleName();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.beerchat_activity_main);
        initViews();
        // initPages needs mViewPager, which initViews looks up, so that order must hold; the pager
        // then starts on the chat page.
        initPages();
        mViewPager.setCurrentItem(0);
    }

    private void initViews() {
        // 顶部三个
        me = (ImageView) findViewById(R.id.nav_white_me);
        search = (ImageView) findViewById(R.id.nav_white_search);
        add = (ImageView) findViewById(R.id.nav_white_add);

        tabChat = (LinearLayout) findViewById(R.id.lin_chat);
        ivChat = (ImageView) findViewById(R.id.iv_nav_chat);
        tabLineChat = findViewById(R.id.nav_chat_view);

        tabContact = (LinearLayout) findViewById(R.id.lin_contact);
        ivContact = (ImageView) findViewById(R.id.iv_nav_contact);
        tabLineContact = findViewById(R.id.nav_contact_view);

        tabDiscover = (LinearLayout) findViewById(R.id.lin_discover);
        ivDiscover = (ImageView) findViewById(R.id.iv_nav_discover);
        tabLineDiscover = findViewById(R.id.nav_discover_view);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        pane = (SlidingPaneLayout)findViewById(R.id.slidingPaneLayout);

        // All clickable views share this activity as their listener, and onClick tells them apart
        // by view id.
        me.setClickable(true);
        me.setOnClickListener(this);

        search.setClickable(true);
        search.setOnClickListener(this);

        add.setClickable(true);
        add.setOnClickListener(this);

        tabChat.setClickable(true);
        tabChat.setOnClickListener(this);

        tabContact.setClickable(true);
        tabContact.setOnClickListener(this);

        tabDiscover.setClickable(true);
        tabDiscover.setOnClickListener(this);

        pane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Logger.log(TAG, "slidingPaneLayout 正在滑动");
            }

            @Override
            public void onPanelOpened(View panel) {
                Logger.log(TAG, "slidingPaneLayout 打开");
            }

            @Override
            public void onPanelClosed(View panel) {
                Logger.log(TAG, "slidingPaneLayout 关闭");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        View popupView;
        switch (v.getId()) {
            case R.id.nav_white_add:
                // Each tap on add inflates a fresh menu and stores a new PopupWindow in the field,
                // and the item listener below dismisses that latest popup.
                popupView = LayoutInflater.from(this).inflate(R.layout.popup_top, null);
                // Dimming happens before the popup is shown; WindowAlphaResetListener undoes it on
                // dismiss, so every way of closing the popup restores 1.0.
                setWindowAlpha(0.8f);
                TextView popup_scanqrcode = (TextView) popupView.findViewById(R.id.popup_scanqrcode);
                TextView popup_newfriends = (TextView) popupView.findViewById(R.id.popup_newfriends);
                TextView popup_newgroupchat = (TextView) popupView.findViewById(R.id.popup_newgroupchat);
                TextView popup_transfer = (TextView) popupView.findViewById(R.id.popup_transfer);
                View.OnClickListener popupItemListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View item) {
                        switch (item.getId()){
                            case R.id.popup_scanqrcode:
                                Logger.log(TAG,"scanqrcode");
                                break;
                            case R.id.popup_newfriends:
                                Logger.log(TAG,"popup_newfriends");
                                break;
                        }
                        // Dismissing from an item also fires the dismiss listener, so the window
                        // alpha returns to 1.0 on this path too.
                        popupWindow.dismiss();
                    }
                };
                popup_scanqrcode.setOnClickListener(popupItemListener);
                popup_newfriends.setOnClickListener(popupItemListener);
                // Focusable with a background drawable set, so a touch outside the popup or the
                // back key dismisses it and triggers the alpha reset.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOnDismissListener(new WindowAlphaResetListener());
                // Anchored just below the add icon that was tapped.
                popupWindow.showAsDropDown(v);
                break;

            case R.id.lin_chat:
                // Only moves the pager; the tab highlight changes afterwards through
                // onPageSelected.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.lin_contact:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.lin_discover:
                mViewPager.setCurrentItem(2);
                break;
            default:

                break;
        }
    }

    /**
     * Resets all three tabs first, so at most one underline is visible afterwards; for example, i
     * = 2 hides the chat and contact lines and shows the discover line. An index outside 0 to 2
     * leaves all three hidden.
     */
    private void selectTab(int i) {
        ivChat.setImageResource(R.drawable.nav_chats_normal);
        tabLineChat.setVisibility(View.GONE);
        ivContact.setImageResource(R.drawable.nav_contacts_normal);
        tabLineContact.setVisibility(View.GONE);
        ivDiscover.setImageResource(R.drawable.nav_discover_normal);
        tabLineDiscover.setVisibility(View.GONE);
        switch (i) {
            case 0:
                ivChat.setImageResource(R.drawable.nav_chats_normal);
                tabLineChat.setVisibility(View.VISIBLE);
                break;
            case 1:
                ivContact.setImageResource(R.drawable.nav_contacts_normal);
                tabLineContact.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivDiscover.setImageResource(R.drawable.nav_discover_normal);
                tabLineDiscover.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 将三个界面加入viewpage
     */
    private void initPages() {
        chatFragment = new MainChatFragment();
        contactFragment = new MainContactFragment();
        discoverFragment = new MainDiscoverFragment();
        // List order fixes the page indices and must match the tab indices used in onClick and
        // selectTab.
        ArrayList<Fragment> mFragmentList = new ArrayList();
        mFragmentList.add(chatFragment);
        mFragmentList.add(contactFragment);
        mFragmentList.add(discoverFragment);
        // With three pages, no page is more than two positions from another, so a limit of 3 keeps
        // every fragment alive instead of tearing it down on a swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fires for tab taps and for swipes alike, which keeps the tab bar in step with
                // the visible page.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Alpha applies to the whole activity window: 0.8 while the popup is open, and 1.0 to restore
     * it.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    class WindowAlphaResetListener implements PopupWindow.OnDismissListener { // 右上角popupWindow关闭后恢复透明度
        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }



}
