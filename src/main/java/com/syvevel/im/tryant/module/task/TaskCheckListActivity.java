/*
 * Hosts three review tabs for one task: pending, passed and rejected. Each tab is backed by a
 * fragment given the task id from the launching intent's "task_id" extra. The tab bar is linked to
 * the view pager so that swiping and tapping stay in step, and the back image closes the screen.
 */
package com.syvevel.im.tryant.module.task;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.task.CheckFragment;
import com.syvevel.im.tryant.adapter.task.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskCheckListActivity extends FragmentActivity implements View.OnClickListener {
  private String taskId;

  private ViewPager viewPager;
  private TabLayout tabLayout;
  private ImageView backImage;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置竖屏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //透明状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.activity_task_checklist);
    // Must be read before initTabs, which hands it to all three fragments.
    taskId = getIntent().getExtras().getString("task_id");
    this.initTabs();

    backImage = (ImageView)findViewById(R.id.back_task);
    backImage.setClickable(true);
    backImage.setOnClickListener(TaskCheckListActivity.this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_task:
        this.finish();
        break;
    }
  }

  /**
   * 初始化tab
   */
  private void initTabs() {
    // The null check makes the tab and fragment setup run only once. Titles and fragments are
    // added in the same order, so page i pairs with title i in the adapter.
    if (tabLayout == null) {
      tabLayout = (TabLayout)this.findViewById(R.id.tab_layout);
      viewPager = (ViewPager)this.findViewById(R.id.viewpager_task);
      List<String> titles = new ArrayList<>();
      titles.add("待审核");
      titles.add("已通过");
      titles.add("被驳回");
      for (int i = 0; i < titles.size(); i++) {
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
      }
      List<Fragment> fragments = new ArrayList<>();
      CheckFragment checkFragment = new CheckFragment();
      // The pending tab's fragment gets filter value "0" together with the task id.
      checkFragment.setFilter(taskId, "0");
      fragments.add(checkFragment);
      // The passed and turned-back tabs open their own detail screens.
      TaskPassedFragment passedFragment = new TaskPassedFragment();
      passedFragment.setUserId(taskId);
      fragments.add(passedFragment);
      TaskTuredFragment turnedFragment = new TaskTuredFragment();
      turnedFragment.setType(taskId);
      fragments.add(turnedFragment);
      FragmentAdapter adapter = new FragmentAdapter(
          getSupportFragmentManager(), fragments, titles);
      viewPager.setAdapter(adapter);
      tabLayout.setupWithViewPager(viewPager);
      tabLayout.setTabsFromPagerAdapter(adapter);
      // A limit of 2 keeps both neighbours of the current page alive, so with three pages none is
      // destroyed while swiping.
      viewPager.setOffscreenPageLimit(2);
    }
  }
}
