package com.syvevel.im.module.yjq.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.beerchat.ui.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The moments screen that the moments tab opens (MainTabHotFragment, main_hot_yjq): the hot, all,
 * friends' and own feeds as pages, in the order of BinderPool's feed types, with a tab row above
 * them and a button that opens ShareMomentActivity to publish a moment.
 */
public class MainYjqFragment extends FragmentActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjq_main);
        viewPager = (ViewPager) findViewById(R.id.yjq_view_pager);
        tabs = new TextView[]{(TextView) findViewById(R.id.yjq_tab_hot), (TextView) findViewById(R.id.yjq_tab_all),
                (TextView) findViewById(R.id.yjq_tab_friend), (TextView) findViewById(R.id.yjq_tab_my)};
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new CircleHotFragment());
        pages.add(new CircleAllFragment());
        pages.add(new CircleFriendFragment());
        pages.add(new CircleMyFragment());
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.yjq_publish).setOnClickListener(this);
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.yjq_publish) {
            startActivity(new Intent(this, ShareMomentActivity.class));
        } else {
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i] == v) {
                    viewPager.setCurrentItem(i);
                }
            }
        }
    }
}
