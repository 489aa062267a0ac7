/*
 * Shows three task pages, TaskHallFragment, MyTaskFragment and DoneTaskFragment, in a ViewPager
 * with a matching row of tab headers. Tapping a header moves the pager to index 0, 1 or 2, and
 * each page change calls selectTab to recolor the headers, so swipes and taps restyle the tabs the
 * same way. The order in which initPages adds the fragments fixes those indices.
 */
package com.syvevel.im.module.taskstate;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.MyFragmentPagerAdapter;
import com.syvevel.im.R;

import java.util.ArrayList;

/**
 * 获取任务状状态页面入口 file
 */

public class GetTaskStateFac extends FragmentActivity implements View.OnClickListener {

    private String TAG = "GetTaskStateFac";

    private ImageView backButton;
    private LinearLayout hallLayout;
    private TextView hallText;
    private View hallLine;
    private LinearLayout myTaskLayout;
    private TextView myTaskText;
    private View myTaskLine;
    private LinearLayout signLayout;
    private TextView signText;
    private View signLine;

    private ViewPager pager;
    private TaskHallFragment hallFragment;
    private MyTaskFragment myTaskFragment;
    private DoneTaskFragment doneFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Forces portrait orientation unless portrait is already requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//set the  portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.get_task_state);
        initViews();

        initPages();

        // The first page, the task hall, is requested after the adapter is set in initPages,
        // because the pager has no pages to select before that.
        pager.setCurrentItem(0);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.get_task_state_back);
        hallLayout = (LinearLayout) findViewById(R.id.lin_task_hall);
        hallText = (TextView) findViewById(R.id.get_task_state_hall);
        hallLine = findViewById(R.id.get_task_state_hall_view);
        myTaskLayout = (LinearLayout) findViewById(R.id.lin_my_task);
        myTaskText = (TextView) findViewById(R.id.get_task_my_task);
        myTaskLine = findViewById(R.id.get_task_my_task_view);
        signLayout = (LinearLayout) findViewById(R.id.lin_task_sign);
        signText = (TextView) findViewById(R.id.get_task_state_sign);
        signLine = findViewById(R.id.get_task_state_sign_view);
        pager = (ViewPager) findViewById(R.id.get_task_state_viewpager);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        hallLayout.setClickable(true);
        hallLayout.setOnClickListener(this);
        myTaskLayout.setClickable(true);
        myTaskLayout.setOnClickListener(this);
        signLayout.setClickable(true);
        signLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each header only changes the pager's page. The header styling follows through
        // onPageSelected, not through this method.
        switch (v.getId()){
            case R.id.get_task_state_back:
                finish();
                break;
            case R.id.lin_task_hall:
                pager.setCurrentItem(0);
                break;
            case R.id.lin_my_task:
                pager.setCurrentItem(1);
                break;
            case R.id.lin_task_sign:
                pager.setCurrentItem(2);
                break;
        }
    }

    /*
    选中时更改相应的控键
     */
    private void selectTab(int index) {
        // All three headers are reset first so that exactly one ends up highlighted. An index
        // outside 0 to 2 leaves every header in the default color.
        hallText.setTextColor(Color.parseColor("#333333"));
        hallLine.setVisibility(View.GONE);
        myTaskText.setTextColor(Color.parseColor("#333333"));
        myTaskLine.setVisibility(View.GONE);
        signText.setTextColor(Color.parseColor("#333333"));
        signLine.setVisibility(View.GONE);
        switch (index){
            case 0:
                hallText.setTextColor(Color.parseColor("#ff783d"));
                hallLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                myTaskText.setTextColor(Color.parseColor("#ff783d"));
                myTaskLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                signText.setTextColor(Color.parseColor("#ff783d"));
                signLine.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化页面，以ViewPager加载
     */
    private void initPages() {
        hallFragment = new TaskHallFragment();
        myTaskFragment = new MyTaskFragment();
        doneFragment = new DoneTaskFragment();
        // List position is the page index: 0 hall, 1 my tasks, 2 done. The onClick and selectTab
        // cases rely on this order.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(hallFragment);
        fragmentList.add(myTaskFragment);
        fragmentList.add(doneFragment);
        //设置预加载页面的数量
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // The page-change listener ties header styling to page changes; only onPageSelected acts,
        // and the scroll callbacks are left empty.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }
}
