/*
 * Hosts four transaction-list pages (all, unfinished, finished, failed) in a ViewPager, with a tab
 * strip above it. Tapping a tab moves the pager, and the pager's onPageSelected restyles the tabs,
 * so swipes and taps update the strip by the same path. The activity also listens for the
 * close-transaction broadcast that TransactionSuccessActivity sends, and finishes when it arrives;
 * the receiver is registered in onCreate and removed in onDestroy.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.MyFragmentPagerAdapter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

import java.util.ArrayList;

/**
 * 交易记录
 */

public class TransactionRecordActivity extends FragmentActivity implements
        View.OnClickListener {
    private static final String TAG = "TransactionRecordActivity";
    private Context context;
    private ImageView backButton;
    private TextView allTab, unfinishedTab, finishedTab, failedTab;
    private View allIndicator, unfinishedIndicator, finishedIndicator,
            failedIndicator;
    private ViewPager viewPager;
    private TransactionAllFragment allFragment;
    private TransactionUnfinishedFragment unfinishedFragment;
    private TransactionFinishedFragment finishedFragment;
    private TransactionFailedFragment failedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; Android throws if the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen is locked to portrait, and the request is skipped when the orientation is
        // already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so the layout is inflated only after changeAppLanguage has
        // run.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_transaction_record);
        // initViews must come first, because initData builds the pager adapter on viewPager and
        // initListeners attaches listeners to the views it finds.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        allTab = (TextView) findViewById(R.id.tv_all);
        unfinishedTab = (TextView) findViewById(R.id.tv_unfinished);
        finishedTab = (TextView) findViewById(R.id.tv_finished);
        failedTab = (TextView) findViewById(R.id.tv_failed);
        allIndicator = findViewById(R.id.view_all);
        unfinishedIndicator = findViewById(R.id.view_unfinished);
        finishedIndicator = findViewById(R.id.view_finished);
        failedIndicator = findViewById(R.id.view_failed);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initData() {
        context = this;
        initPages();
        IntentFilter filter = new IntentFilter();
        // This action string must match the one TransactionSuccessActivity broadcasts, since
        // closeReceiver finishes this screen on it.
        filter.addAction("intent_filter_action_close_transaction_activity");
        // The receiver stays registered until onDestroy, so it still fires while this activity
        // sits under TransactionSuccessActivity.
        registerReceiver(closeReceiver, filter);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        allTab.setOnClickListener(this);
        unfinishedTab.setOnClickListener(this);
        finishedTab.setOnClickListener(this);
        failedTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both end here, because setCurrentItem fires onPageSelected
                // when the page changes.
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The list order fixes the positions that updateTabs and onClick rely on: 0 all, 1 unfinished,
     * 2 finished, 3 failed.
     */
    private void initPages() {
        allFragment = new TransactionAllFragment();
        unfinishedFragment = new TransactionUnfinishedFragment();
        finishedFragment = new TransactionFinishedFragment();
        failedFragment = new TransactionFailedFragment();
        ArrayList<Fragment> pagerList = new ArrayList<Fragment>();
        pagerList.add(allFragment);
        pagerList.add(unfinishedFragment);
        pagerList.add(finishedFragment);
        pagerList.add(failedFragment);
        // With four pages, a limit of 3 keeps every page in memory from any position; from page 0,
        // for example, pages 1 to 3 stay loaded. This lets each fragment keep its list and
        // needLoad state across tab switches.
        viewPager.setOffscreenPageLimit(3); //默认情况下，左右各预加载一个界面，本次将预加载3个界面。
        viewPager.setAdapter(new MyFragmentPagerAdapter(
                getSupportFragmentManager(), pagerList));
    }

    /**
     * Every tab is first reset to grey with its indicator hidden, then the selected one is set to
     * blue with its indicator shown. A position outside 0 to 3 leaves all tabs grey.
     */
    private void updateTabs(int selectedPosition) {
        allTab.setTextColor(Color.parseColor("#999999"));
        allIndicator.setVisibility(View.GONE);
        unfinishedTab.setTextColor(Color.parseColor("#999999"));
        unfinishedIndicator.setVisibility(View.GONE);
        finishedTab.setTextColor(Color.parseColor("#999999"));
        finishedIndicator.setVisibility(View.GONE);
        failedTab.setTextColor(Color.parseColor("#999999"));
        failedIndicator.setVisibility(View.GONE);
        switch (selectedPosition) {
            case 0:
                allTab.setTextColor(Color.parseColor("#4A90E2"));
                allIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                unfinishedTab.setTextColor(Color.parseColor("#4A90E2"));
                unfinishedIndicator.setVisibility(View.VISIBLE);
                break;
            case 2:
                finishedTab.setTextColor(Color.parseColor("#4A90E2"));
                finishedIndicator.setVisibility(View.VISIBLE);
                break;
            case 3:
                failedTab.setTextColor(Color.parseColor("#4A90E2"));
                failedIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Tab taps only move the pager; the highlighting is left to onPageSelected.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_all:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_unfinished:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_finished:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_failed:
                viewPager.setCurrentItem(3);
                break;
        }
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close action is handled; any other action is ignored.
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    TransactionRecordActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initData; the receiver has to be removed before the
        // activity is destroyed.
        unregisterReceiver(closeReceiver);
    }
}
