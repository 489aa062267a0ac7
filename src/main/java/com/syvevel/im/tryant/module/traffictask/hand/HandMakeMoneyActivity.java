package com.syvevel.im.tryant.module.traffictask.hand;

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

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class HandMakeMoneyActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = HandMakeMoneyActivity.class.getSimpleName();
    /**
     * Intent extra choosing the first page shown: 0 hall, 1 published, 2 joined; when it is
     * absent, 0 is used.
     */
    public static final String EXTRA_CURRENT_ITEM = "set_current_item";

    //返回键
    private ImageView backButton;
    //添加按钮
    private ImageView addButton;
    private ImageView searchButton;

    private ViewPager viewPager;

    private LinearLayout taskHallLayout;

    private LinearLayout myPublishLayout;

    private LinearLayout myPartLayout;

    private ImageView homeIcon;
    private TextView taskHallText;

    private ImageView contactIcon;
    private TextView myPublishText;

    private ImageView myIcon;
    private TextView myPartText;

    private HallFragment hallFragment;
    private MyPublishFragment myPublishFragment;
    private TakeinFragmentHt takeinFragment;


    /**
     * Index last reported by onPageSelected, passed straight to updateTabState.
     */
    private int currentPage;

    private boolean hallEnabled = true;

    // 发布任务的请求码
    private static final int REQUEST_PUBLISH = 88;

    private View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_main_ht);
        int currentItem = this.getIntent().getIntExtra(EXTRA_CURRENT_ITEM, 0);
        initViews();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.GONE);
        }
        initFragments();
        viewPager.setCurrentItem(currentItem);
    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.back_hand_makemoney);
        addButton = (ImageView) findViewById(R.id.add_img);
        searchButton = (ImageView) findViewById(R.id.search_img);
        viewPager = (ViewPager) findViewById(R.id.viewpager_ht);
        taskHallLayout = (LinearLayout) findViewById(R.id.taskhall_layout);
        myPublishLayout = (LinearLayout) findViewById(R.id.mypub_layout);
        myPartLayout = (LinearLayout) findViewById(R.id.mypart_layout);
        homeIcon = (ImageView) findViewById(R.id.iv_activity_main_home);
        contactIcon = (ImageView) findViewById(R.id.iv_activity_main_contact);
        myIcon = (ImageView) findViewById(R.id.iv_activity_main_my);
        taskHallText = (TextView) findViewById(R.id.task_hall_tv);
        myPublishText = (TextView) findViewById(R.id.mypub_tv);
        myPartText = (TextView) findViewById(R.id.mypart_tv);

        taskHallLayout.setClickable(true);
        taskHallLayout.setOnClickListener(this);
        myPublishLayout.setClickable(true);
        myPublishLayout.setOnClickListener(this);
        myPartLayout.setClickable(true);
        myPartLayout.setOnClickListener(this);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        addButton.setClickable(true);
        addButton.setOnClickListener(this);
        searchButton.setClickable(true);
        searchButton.setOnClickListener(this);
        // This listener is the only caller of updateTabState here; setCurrentItem from a tab click
        // also triggers onPageSelected when the page changes, so both routes repaint the tabs.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTabState(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_hand_makemoney:
                this.finish();
                break;
            case R.id.search_img:
                Logger.log(TAG, "click search_img");
                startActivity(new Intent(HandMakeMoneyActivity.this, SearchHtActivity.class));
                break;
            case R.id.add_img:
                Intent intent = new Intent(HandMakeMoneyActivity.this, PublishTaskActivity.class);
                // The result comes back in onActivityResult under REQUEST_PUBLISH.
                this.startActivityForResult(intent, REQUEST_PUBLISH);
                break;
            // Search visibility is set only in these click cases and not in onPageSelected, so it
            // changes on tab taps but not on swipes.
            case R.id.taskhall_layout:
                viewPager.setCurrentItem(0);
                searchButton.setVisibility(View.VISIBLE);
                break;
            case R.id.mypub_layout:
                hallEnabled = false;
                viewPager.setCurrentItem(1);
                searchButton.setVisibility(View.GONE);
                break;
            case R.id.mypart_layout:
                viewPager.setCurrentItem(2);
                searchButton.setVisibility(View.GONE);
                Logger.log(TAG, "click mypart_layout");
                break;
        }
    }

    /**
     * 更新标签切换状态
     */
    public void updateTabState(int currentPage) {
        // Every call first resets all three tabs to their unselected icons and grey #666666, then
        // highlights at most one in #ff783c. An index outside 0 to 2 leaves all three grey.
        Logger.log(TAG, "setCurPage----- ");

        homeIcon.setImageResource(R.drawable.task_hall_ht_un);
        contactIcon.setImageResource(R.drawable.ht_mypub_un);
        myIcon.setImageResource(R.drawable.ht_unselected_my);
        taskHallText.setTextColor(Color.parseColor("#666666"));
        myPublishText.setTextColor(Color.parseColor("#666666"));
        myPartText.setTextColor(Color.parseColor("#666666"));

        if (currentPage == 0) {
            homeIcon.setImageResource(R.drawable.task_hall_ht_pre);
            taskHallText.setTextColor(Color.parseColor("#ff783c"));
        }
        if(currentPage == 1) {
            contactIcon.setImageResource(R.drawable.ht_mypub_sel);
            myPublishText.setTextColor(Color.parseColor("#ff783c"));
        }
        if(currentPage == 2) {
            myIcon.setImageResource(R.drawable.ht_seleted_my);
            myPartText.setTextColor(Color.parseColor("#ff783c"));
        }
    }


    /**
     * 初始化fragment
     */
    public void initFragments() {
        // The add order fixes the page indexes (hall 0, published 1, joined 2) that the click
        // cases, updateTabState and onActivityResult rely on.
        ArrayList<Fragment> fragments = new ArrayList<>();
        hallFragment = new HallFragment();
        myPublishFragment = new MyPublishFragment();
        takeinFragment = new TakeinFragmentHt();
        fragments.add(hallFragment);
        fragments.add(myPublishFragment);
        fragments.add(takeinFragment);
        // viewpager设置左右预加载的页面数
        viewPager.setOffscreenPageLimit(2);
        // The offscreen limit of 2 set just above covers both neighbours of any page, so with
        // three pages all fragments stay loaded whichever one is shown.
        viewPager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), fragments));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the publish screen moves to page 1; a cancelled return leaves the
        // current page unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PUBLISH:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    }
}
