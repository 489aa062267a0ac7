/*
 * Hosts the task-center home screen: a three-page ViewPager (hall, my-publish list, taken-in list)
 * with a bottom tab row and a top bar of back, add and search icons. Tab taps and swipes both end
 * up changing the pager's current item. The page-change listener then records currentPage and
 * repaints the tabs through updateTabs. Search is shown only on page 0. The add icon opens the
 * publish screen for a result, and a successful publish switches the pager to page 1; the start
 * page comes from the set_current_item extra.
 */
package com.syvevel.im.tryant.module.cpc;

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

public class CpcHomeActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = CpcHomeActivity.class.getSimpleName();
    /**
     * Intent extra holding the page index to open first; onCreate reads it and falls back to 0,
     * the hall, when it is absent.
     */
    public static final String setCurrentItemExtra = "set_current_item";
    /**
     * Request code that links the publish screen's result back to onActivityResult.
     */
    private static final int REQUEST_PUBLISH_TASK = 88;

    private ImageView backButton;
    private ImageView addButton;
    private ImageView searchButton;

    private ViewPager viewPager;
    private LinearLayout taskHallLayout;
    private LinearLayout myPublishLayout;
    private LinearLayout myPartLayout;
    private ImageView homeIcon;
    private ImageView contactIcon;
    private ImageView myIcon;
    private TextView taskHallText;
    private TextView myPublishText;
    private TextView myPartText;
    /**
     * Index reported by the most recent onPageSelected call.
     */
    private int currentPage;

    private CpcHallFragment taskHallFragment;
    private CpcTakeInFragment takeInFragment;
    private CpcMyPublishFragment myPublishFragment;
    private int initialItem;

    private boolean needsRefresh = true;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or the framework throws, so window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Locks the screen to portrait; the check skips the call when portrait is already
        // requested.
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main_cpc);
        initialItem = getIntent().getIntExtra(setCurrentItemExtra, 0);
        // Order matters: initViews finds the ViewPager that initFragments gives an adapter, and
        // setCurrentItem only has pages to move to once that adapter is set.
        initViews();
        initFragments();
        viewPager.setCurrentItem(initialItem);
	}
	
	/**
	 * Looks up the top-bar icons, tab rows and pager. It routes every tap to onClick and adds the
	 * page-change listener that keeps the tabs and the search icon in step with swipes.
	 */
	private void initViews() {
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
        taskHallText = (TextView) findViewById(R.id.cpc_hall_m);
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

		// Fires for swipes and for setCurrentItem calls that change the page, so tab colours are
		// driven from here rather than from onClick.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				updateTabs(currentPage);
				// Search is offered only on the hall page, index 0.
				searchButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.back_hand_makemoney:
            finish();
            break;
        case R.id.search_img:
            Logger.print(TAG, "click search_img");
            startActivity(new Intent(this, CpcSearchActivity.class));
            break;
        case R.id.add_img:
            // Started for a result so onActivityResult can react when publishing succeeds.
            startActivityForResult(new Intent(this, CpcPublishTaskActivity.class), REQUEST_PUBLISH_TASK);
            break;
		case R.id.taskhall_layout:
			viewPager.setCurrentItem(0);
            // Sets visibility at once; onPageSelected sets it again when the page actually
            // changes.
            searchButton.setVisibility(View.VISIBLE);
			break;
		case R.id.mypub_layout:
            needsRefresh = false;
			viewPager.setCurrentItem(1);
            searchButton.setVisibility(View.GONE);
			break;
		case R.id.mypart_layout:
			viewPager.setCurrentItem(2);
            searchButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Resets all three tabs to their unselected icon and grey text, then highlights the one at
	 * position. For example, position 2 leaves hall and publish grey and gives the third tab its
	 * selected icon and orange text. A position outside 0 to 2 leaves every tab unselected.
	 */
	public void updateTabs(int position) {
		Logger.print(TAG, "setCurPage----- ");
		homeIcon.setImageResource(R.drawable.task_hall_ht_un);
		contactIcon.setImageResource(R.drawable.ht_mypub_un);
		myIcon.setImageResource(R.drawable.ht_unselected_my);
        taskHallText.setTextColor(Color.parseColor("#666666"));
        myPublishText.setTextColor(Color.parseColor("#666666"));
        myPartText.setTextColor(Color.parseColor("#666666"));

		if (position == 0) {
			homeIcon.setImageResource(R.drawable.task_hall_ht_pre);
            taskHallText.setTextColor(Color.parseColor("#ff783c"));
		}
		if (position == 1) {
			contactIcon.setImageResource(R.drawable.ht_mypub_sel);
            myPublishText.setTextColor(Color.parseColor("#ff783c"));
		}
		if (position == 2) {
			myIcon.setImageResource(R.drawable.ht_seleted_my);
            myPartText.setTextColor(Color.parseColor("#ff783c"));
		}
	}

	/**
	 * Builds the pages in tab order: index 0 hall, 1 my-publish, 2 the taken-in page. The fields
	 * are created in a different order from the list, but only the list order sets the indices.
	 */
	public void initFragments() {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		taskHallFragment = new CpcHallFragment();
		takeInFragment = new CpcTakeInFragment();
		myPublishFragment = new CpcMyPublishFragment();
		fragmentList.add(taskHallFragment);
		fragmentList.add(myPublishFragment);
		fragmentList.add(takeInFragment);

		// A limit of 2 with three pages keeps every page alive whichever one is shown, so
		// switching tabs does not rebuild a fragment's view.
		viewPager.setOffscreenPageLimit(2);
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.print(TAG, "onDestroy-----");
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PUBLISH_TASK:
                    viewPager.setCurrentItem(1);
                    if (needsRefresh) {
                        needsRefresh = false;
                    }
                    break;
            }
        }
    }
}
