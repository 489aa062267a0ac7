/*
 * Hosts a two-page ViewPager, with HomeFragment at index 0 and MineFragment at index 1, under a
 * bottom pair of tab texts. Tapping a tab sets the pager item, and the pager's page-change
 * listener calls updateTabs to restyle both tabs. onCreate has to find the views before attaching
 * the listener and the adapter, because both use viewPager.
 */
package com.syvevel.im.tryant.module.main;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

public class TryantHomeActivity extends FragmentActivity implements View.OnClickListener{

    private ViewPager viewPager;
    private TextView homePageTv;
    private TextView mineTv;

    /**
     * Last index reported by onPageSelected; only written here.
     */
    private int currentPage;
    /**
     * Kept as fields; setupViewPager creates them and hands them to the adapter.
     */
    private HomeFragment homeFragment;
    private MineFragment mineFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= 19) {
            // The translucent-status flag needs API 19, hence the check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_home);
        initViews();
        initPageListener();
        setupViewPager();
        viewPager.setCurrentItem(0);
    }

    private void initViews(){
        viewPager = findViewById(R.id.viewpager_home);
        homePageTv = findViewById(R.id.home_page_tv);
        mineTv = findViewById(R.id.mine_tv);

        homePageTv.setClickable(true);
        homePageTv.setOnClickListener(this);
        mineTv.setClickable(true);
        mineTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to pager indices 0 and 1, matching the order of the list built in
        // setupViewPager.
        switch (v.getId()){
            case R.id.home_page_tv:
                viewPager.setCurrentItem(0);
                break;
            case R.id.mine_tv:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void initPageListener(){
        // Only onPageSelected is used, whether the page changes by swipe or by setCurrentItem from
        // a tab tap.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage = i;
                updateTabs(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Resets both tabs to the off icon and grey text, then highlights the tab for page. A page
     * other than 0 or 1 leaves both off. Drawables are reloaded on each call.
     */
    public void updateTabs(int page){
        Drawable homeDrawableOn = getResources().getDrawable(R.drawable.home_page_icon_o);
        // setCompoundDrawables draws with the drawable's own bounds, so each bound is set to its
        // minimum size; without it the icons would have zero size.
        homeDrawableOn.setBounds(0, 0, homeDrawableOn.getMinimumWidth(),homeDrawableOn.getMinimumHeight());
        Drawable homeDrawableOff = getResources().getDrawable(R.drawable.home_page_icon_w);
        homeDrawableOff.setBounds(0,0,homeDrawableOff.getMinimumWidth(),homeDrawableOff.getMinimumHeight());
        Drawable mineDrawableOn = getResources().getDrawable(R.drawable.mine_icon_o);
        mineDrawableOn.setBounds(0,0,mineDrawableOn.getMinimumWidth(),mineDrawableOn.getMinimumHeight());
        Drawable mineDrawableOff = getResources().getDrawable(R.drawable.mine_icon_w);
        mineDrawableOff.setBounds(0,0,mineDrawableOff.getMinimumWidth(),mineDrawableOff.getMinimumHeight());

        // 恢复默认
        homePageTv.setCompoundDrawables(null,homeDrawableOff,null,null);
        homePageTv.setTextColor(Color.parseColor("#727272"));
        mineTv.setCompoundDrawables(null,mineDrawableOff,null,null);
        mineTv.setTextColor(Color.parseColor("#727272"));
        // 设置高亮
        if (page == 0){
            homePageTv.setCompoundDrawables(null,homeDrawableOn,null,null);
            homePageTv.setTextColor(Color.parseColor("#ff783c"));
        }
        if (page == 1){
            mineTv.setCompoundDrawables(null,mineDrawableOn,null,null);
            mineTv.setTextColor(Color.parseColor("#ff783c"));
        }
    }

    /**
     * List order defines page indices: home is 0 and mine is 1, which onClick and updateTabs rely
     * on.
     */
    private void setupViewPager(){
        ArrayList<Fragment> pages = new ArrayList<>();
        homeFragment = new HomeFragment();
        mineFragment = new MineFragment();
        pages.add(homeFragment);
        pages.add(mineFragment);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),pages));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast from ToastUtils2 so it does not linger after the screen is left.
        ToastUtils2.cancelToast();
    }
}
