/*
 * Shows three tabs above a frame and swaps a child fragment into that frame for whichever tab is
 * chosen. onCreateView inflates the layout, adds ManageDealOne only on a fresh start, and marks
 * the first tab label as active. onClick then recolors the labels, switches the underlines and
 * replaces the frame content. Each tab has a selected flag; when that flag is set, a click only
 * greys the tab's own label instead of switching.
 */
package com.daltatix.four.manage.deal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;

public class ManageDealFragment extends Fragment implements View.OnClickListener {

    private String TAG = "ManageDealFragment";

    private View rootView;
    private FrameLayout contentFrame;

    private LinearLayout tabOne, tabTwo, tabThree;
    private TextView tabOneText, tabTwoText, tabThreeText;
    private View tabOneLine, tabTwoLine, tabThreeLine;
    /**
     * All start false; while a tab's flag is false, a click on that tab takes the switching
     * branch.
     */
    private boolean tabOneSelected, tabTwoSelected, tabThreeSelected;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.manage_money_deal_fragment, container, false);
        // On recreation the child fragment manager restores its own fragments, so adding only on a
        // fresh start avoids a second ManageDealOne stacked in the frame.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.manage_money_deal_frame, new ManageDealOne())
                    .commit();
        }
        //上面切换页面布局
        contentFrame = (FrameLayout) rootView.findViewById(R.id.manage_money_deal_frame);
        tabOne = (LinearLayout) rootView.findViewById(R.id.lin_manage_money_deal);
        tabTwo = (LinearLayout) rootView.findViewById(R.id.lin_manage_money_deal2);
        tabThree = (LinearLayout) rootView.findViewById(R.id.lin_manage_money_deal3);
        tabOneText = (TextView) rootView.findViewById(R.id.tv_manage_money_deal);
        tabTwoText = (TextView) rootView.findViewById(R.id.tv_manage_money_deal2);
        tabThreeText = (TextView) rootView.findViewById(R.id.tv_manage_money_deal3);
        tabOneLine = rootView.findViewById(R.id.view_manage_money_deal);
        tabTwoLine = rootView.findViewById(R.id.view_manage_money_deal2);
        tabThreeLine = rootView.findViewById(R.id.view_manage_money_deal3);

        // 第一个标签默认变蓝色
        tabOneText.setTextColor(Color.parseColor("#5890ff"));
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Blue marks the active tab and grey the inactive ones; each switching branch sets all
            // three labels and underlines, so exactly one tab looks active afterwards.
            case R.id.lin_manage_money_deal:
                // With the flag set, only this label turns grey, the flag clears, and the frame is
                // left as it is.
                if (tabOneSelected) {
                    tabOneText.setTextColor(Color.parseColor("#666666"));
                    tabOneSelected = false;
                } else {
                    tabOneText.setTextColor(Color.parseColor("#5890ff"));
                    tabTwoText.setTextColor(Color.parseColor("#666666"));
                    tabThreeText.setTextColor(Color.parseColor("#666666"));
                    tabOneLine.setVisibility(View.VISIBLE);
                    tabTwoLine.setVisibility(View.GONE);
                    tabThreeLine.setVisibility(View.GONE);

                    // A new fragment instance replaces the frame content on every switch, so the
                    // previous tab's view state is not kept, and clicking the already active tab
                    // rebuilds it.
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.manage_money_deal_frame, new ManageDealOne())
                            .commit();
                }
                break;
            // Same pattern as the first tab, with ManageDealTwo as the content.
            case R.id.lin_manage_money_deal2:
                if (tabTwoSelected) {
                    tabTwoText.setTextColor(Color.parseColor("#666666"));
                    tabTwoSelected = false;
                } else {
                    tabTwoText.setTextColor(Color.parseColor("#5890ff"));
                    tabOneText.setTextColor(Color.parseColor("#666666"));
                    tabThreeText.setTextColor(Color.parseColor("#666666"));

                    tabTwoLine.setVisibility(View.VISIBLE);
                    tabOneLine.setVisibility(View.GONE);
                    tabThreeLine.setVisibility(View.GONE);

                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.manage_money_deal_frame, new ManageDealTwo())
                            .commit();
                }
                break;
            // Same pattern as the first tab, with ManageDealThree as the content.
            case R.id.lin_manage_money_deal3:
                if (tabThreeSelected) {
                    tabThreeText.setTextColor(Color.parseColor("#666666"));
                    tabThreeSelected = false;
                } else {
                    tabThreeText.setTextColor(Color.parseColor("#5890ff"));
                    tabOneText.setTextColor(Color.parseColor("#666666"));
                    tabTwoText.setTextColor(Color.parseColor("#666666"));

                    tabThreeLine.setVisibility(View.VISIBLE);
                    tabOneLine.setVisibility(View.GONE);
                    tabTwoLine.setVisibility(View.GONE);

                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.manage_money_deal_frame, new ManageDealThree())
                            .commit();
                }
                break;
        }

    }

}
