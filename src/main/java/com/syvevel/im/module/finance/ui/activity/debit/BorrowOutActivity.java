/*
 * Lent-money screen with two pages, current and paid off, shown as a TabLayout over a ViewPager.
 * setupView inflates the layout, caches the views, builds the tabs and pager, then wires the title
 * bar: back finishes, more_info opens BorrowOutInterestActivity, and the title text is set at
 * runtime.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;
import com.syvevel.im.module.finance.ui.adapter.FragmentAdapter;
import com.syvevel.im.module.finance.ui.fragment.BorrowOutCurrentFragment;
import com.syvevel.im.module.finance.ui.fragment.BorrowOutPaidOffFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 借出
 *
 */
public class BorrowOutActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View titleLayout;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_borrow_out);
        // Must come first, because setupTabs and setupListeners dereference the fields it fills
        // and would throw NullPointerException otherwise.
        findViews();
        setupTabs();
        setupListeners();
    }

    private void findViews() {
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        titleLayout = findViewById(R.id.title_layout);
    }

    @Override
    protected void setupData() {
    }

    /**
     * 配置TAB项
     */
    private void setupTabs() {
        // setupWithViewPager below clears these tabs and rebuilds the strip from the adapter's
        // pages.
        tabLayout.addTab(tabLayout.newTab().setText("当前"));
        tabLayout.addTab(tabLayout.newTab().setText("已还清"));

        ArrayList<String> titleList =  new ArrayList<>();
        titleList.add("当前");
        titleList.add("已还清");

        // Fragments and titles are added in matching order, index 0 current and index 1 paid off,
        // and both lists are passed to FragmentAdapter together.
        List<Fragment> fragmentList = new ArrayList<>();
        BorrowOutCurrentFragment currentFragment = new BorrowOutCurrentFragment();
        BorrowOutPaidOffFragment paidOffFragment = new BorrowOutPaidOffFragment();
        fragmentList.add(currentFragment);
        fragmentList.add(paidOffFragment);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter, so tabs come from the adapter and tab taps and page swipes stay
        // in step.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        ((ImageView) titleLayout.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) titleLayout.findViewById(R.id.more_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BorrowOutActivity.this is required because plain this here refers to the
                // anonymous listener, not a Context.
                Intent intent = new Intent(BorrowOutActivity.this, BorrowOutInterestActivity.class);
                startActivity(intent);
            }
        });

        ((TextView) titleLayout.findViewById(R.id.title)).setText("借出");
    }
}
