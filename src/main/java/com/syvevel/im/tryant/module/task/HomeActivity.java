/*
 * Hosts a three-page ViewPager (HallFragment, MyPublishFragment, TakeinListFragment) with a
 * matching row of three tab layouts plus back, search and add images in the top bar. onCreate
 * reads an optional start page from the intent, builds views, then fragments, and only moves to
 * that page once the adapter is set. Tabs and pager stay in step through onPageSelected, which
 * repaints the tabs and records currentPage; a tab click only moves the pager. The add image opens
 * PublishTaskActivity for a result, and an OK result jumps to page 1.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 任务大厅首页
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    // views
    private View topView;
    private ImageView backImg;
    private ImageView searchImg;
    private ImageView addImg;
    private LinearLayout hallLayout;
    private TextView hallTv;
    private ImageView hallImg;
    private LinearLayout mypubLayout;
    private TextView mypubTv;
    private ImageView mypubImg;
    private LinearLayout mypartLayout;
    private TextView mypartTv;
    private ImageView mypartImg;
    private ViewPager viewPager;

    // fragments
    private HallFragment hallFragment;
    private MyPublishFragment myPublishFragment;
    private TakeinListFragment takeinListFragment;

    // params
    private int currentPage;
    /**
     * Marker for how page 1 was reached: 111 after its tab is clicked, 222 after a successful
     * publish if no tab click came first. The field is never reset, so once it is 111 it stays
     * 111.
     */
    private int publishTab;
    /**
     * Request code for the publish screen, matched in onActivityResult.
     */
    private static final int REQUEST_PUBLISH = 88;
    /**
     * Intent key for the page index to open first; it defaults to 0, the first page.
     */
    public static final String EXTRA_VIEWPAGER_ITEM_ID = "viewpager_item_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_home);

        int viewPagerItemId = getIntent().getIntExtra(EXTRA_VIEWPAGER_ITEM_ID, 0);

        initViews();
        // The top view is kept only where the translucent status flag above was set; below API 19
        // it is removed from the layout.
        if (Build.VERSION.SDK_INT < 19) {
            topView.setVisibility(View.GONE);
        }
        initFragments();
        // Applied after initFragments sets the adapter; with no adapter the pager would have no
        // page to move to.
        viewPager.setCurrentItem(viewPagerItemId);
    }

    /**
     * 控件初始化
     */
    private void initViews(){

        topView = findViewById(R.id.top_view);
        backImg = (ImageView) findViewById(R.id.back_task);
        searchImg = (ImageView) findViewById(R.id.search_img);
        addImg = (ImageView) findViewById(R.id.add_img);

        hallLayout = (LinearLayout) findViewById(R.id.hall_llayout);
        mypubLayout = (LinearLayout) findViewById(R.id.mypub_llayout);
        mypartLayout = (LinearLayout) findViewById(R.id.mypart_llayout);

        hallImg = (ImageView) findViewById(R.id.task_hall_img);
        hallTv = (TextView) findViewById(R.id.task_hall_tv);
        mypubImg = (ImageView) findViewById(R.id.task_mypub_img);
        mypubTv = (TextView) findViewById(R.id.task_mypub_tv);
        mypartImg = (ImageView) findViewById(R.id.task_mypart_img);
        mypartTv = (TextView) findViewById(R.id.task_mypart_tv);

        viewPager = (ViewPager) findViewById(R.id.viewpager_task);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        addImg.setClickable(true);
        addImg.setOnClickListener(this);
        searchImg.setClickable(true);
        searchImg.setOnClickListener(this);
        hallLayout.setClickable(true);
        hallLayout.setOnClickListener(this);
        mypubLayout.setClickable(true);
        mypubLayout.setOnClickListener(this);
        mypartLayout.setClickable(true);
        mypartLayout.setOnClickListener(this);

        // onPageSelected is the only callback with work; it fires for swipes and also for the
        // setCurrentItem calls made by tab clicks and onActivityResult whenever the page actually
        // changes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                updateTabs(position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_task:
                this.finish();
                break;
            case R.id.search_img:
                startActivity(new Intent(HomeActivity.this, TaskSearchActivity.class));
                break;
            case R.id.add_img:
                // Started for a result so onActivityResult can switch to page 1 when publishing
                // returns RESULT_OK.
                startActivityForResult(new Intent(HomeActivity.this, PublishTaskActivity.class), REQUEST_PUBLISH);
                break;
            case R.id.hall_llayout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.mypub_llayout:
                publishTab = 111;
                viewPager.setCurrentItem(1);
                break;
            case R.id.mypart_llayout:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * 切换选中的选项卡
     */
    private void updateTabs(int position) {

        // All three tabs are first reset to their unselected icon and text color, then only the
        // one at position is highlighted, so exactly one tab looks selected for positions 0 to 2.
        // Search stays visible only on page 0.
        hallImg.setImageResource(R.drawable.task_hall_ht_un);
        hallTv.setTextColor(Color.parseColor("#999999"));
        mypubImg.setImageResource(R.drawable.ht_mypub_un);
        mypubTv.setTextColor(Color.parseColor("#999999"));
        mypartImg.setImageResource(R.drawable.ht_unselected_my);
        mypartTv.setTextColor(Color.parseColor("#999999")); //先全部设置为未选中状态

        switch (position) {
            case 0:
                hallImg.setImageResource(R.drawable.task_hall_ht_pre);
                hallTv.setTextColor(Color.parseColor("#ff783c"));
                searchImg.setVisibility(View.VISIBLE);
                break;
            case 1:
                mypubImg.setImageResource(R.drawable.ht_mypub_sel);
                mypubTv.setTextColor(Color.parseColor("#ff783c"));
                searchImg.setVisibility(View.GONE);
                break;
            case 2:
                mypartImg.setImageResource(R.drawable.ht_seleted_my);
                mypartTv.setTextColor(Color.parseColor("#ff783c"));
                searchImg.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * 加载fragment
     */
    private void initFragments() {

        hallFragment = new HallFragment();
        myPublishFragment = new MyPublishFragment();
        takeinListFragment = new TakeinListFragment();

        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(hallFragment);
        fragmentList.add(myPublishFragment);
        fragmentList.add(takeinListFragment);

        // A limit of 2 with three pages keeps every fragment alive once created, so switching tabs
        // does not rebuild their views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the user backing out, leave the pager where it is.
        if (resultCode == Activity.RESULT_OK ){ // 返回数据成功的结果码
            switch (requestCode) {
                case REQUEST_PUBLISH:
                    viewPager.setCurrentItem(1);
                    if (publishTab == 0) {
                        publishTab = 222;
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
