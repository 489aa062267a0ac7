/*
 * Shows the user's buy records in four tabs (unchecked, rejected, undone, done), each a fragment
 * in a ViewPager. Tapping a label jumps the pager to index 0–3, and the pager's scroll callback
 * recolors the labels to match. The order of fragments in initFragments, the indexes in onClick
 * and the cases in selectTab must stay in step. initViews has to run first, because the listener
 * and the adapter both use viewPager.
 */
package com.syvevel.im.tryant.module.traffictask.buy;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

public class BuyRecordActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView uncheckText, rejectText, undoneText, doneText;
    private View uncheckLine, rejectLine, undoneLine, doneLine;
    private ViewPager viewPager;

    private UnCheckFragment unCheckFragment;
    private RejectFragment rejectFragment;
    private UnDoneFragment unDoneFragment;
    private DoneFragment doneFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_traffic_buy_record);

        initViews();
        initPageListener();
        initFragments();

        // The screen opens on the unchecked tab.
        viewPager.setCurrentItem(0);
    }


    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_traffic);
        uncheckText = (TextView) findViewById(R.id.uncheck_tv);
        uncheckLine = findViewById(R.id.uncheck_view);
        rejectText = (TextView) findViewById(R.id.reject_tv);
        rejectLine = findViewById(R.id.reject_view);
        undoneText = (TextView) findViewById(R.id.undone_tv);
        undoneLine = findViewById(R.id.undone_view);
        doneText = (TextView) findViewById(R.id.done_tv);
        doneLine = findViewById(R.id.done_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        uncheckText.setClickable(true);
        uncheckText.setOnClickListener(this);
        rejectText.setClickable(true);
        rejectText.setOnClickListener(this);
        undoneText.setClickable(true);
        undoneText.setOnClickListener(this);
        doneText.setClickable(true);
        doneText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_traffic:
                finish();
                break;
            case R.id.uncheck_tv:
                viewPager.setCurrentItem(0);
                break;
            case R.id.reject_tv:
                viewPager.setCurrentItem(1);
                break;
            case R.id.undone_tv:
                viewPager.setCurrentItem(2);
                break;
            case R.id.done_tv:
                viewPager.setCurrentItem(3);
                break;
        }
    }


    private void initPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The highlight follows onPageScrolled, where position is the leftmost page on
                // screen. During a swipe from tab 0 to tab 1, tab 0 stays highlighted until the
                // pager settles with position 1.
                selectTab(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    //高亮当前页对应的标签
    private void selectTab(int position) {

        // All four labels are reset to grey with their underlines hidden before one is
        // highlighted. A position outside 0–3 leaves all of them grey.
        uncheckText.setTextColor(Color.parseColor("#666666"));
        uncheckLine.setVisibility(View.GONE);

        rejectText.setTextColor(Color.parseColor("#666666"));
        rejectLine.setVisibility(View.GONE);

        undoneText.setTextColor(Color.parseColor("#666666"));
        undoneLine.setVisibility(View.GONE);

        doneText.setTextColor(Color.parseColor("#666666"));
        doneLine.setVisibility(View.GONE);


        switch (position) {
            case 0:
                // Color.parseColor ignores hex letter case, so "#ff783C" here and "#ff783c" below
                // give the same orange.
                uncheckText.setTextColor(Color.parseColor("#ff783C"));
                uncheckLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                rejectText.setTextColor(Color.parseColor("#ff783c"));
                rejectLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                undoneText.setTextColor(Color.parseColor("#ff783c"));
                undoneLine.setVisibility(View.VISIBLE);
                break;
            case 3:
                doneText.setTextColor(Color.parseColor("#ff783c"));
                doneLine.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void initFragments() {
        unCheckFragment = new UnCheckFragment();
        rejectFragment = new RejectFragment();
        unDoneFragment = new UnDoneFragment();
        doneFragment = new DoneFragment();

        ArrayList<Fragment> _fraList = new ArrayList<>();
        _fraList.add(unCheckFragment);
        _fraList.add(rejectFragment);
        _fraList.add(unDoneFragment);
        _fraList.add(doneFragment);

        // A limit of 3 keeps all four fragments alive, so switching tabs never recreates a list or
        // drops its loaded rows.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),_fraList));
    }

}
