/*
 * Shows one month's calendar for the year and month read from the launching Intent's "year" and
 * "month" extras, under a title built from the same two values. onCreate hides the title bar,
 * forces portrait, binds the layout's views and passes the MonthDateView a one-element list
 * holding 1. It then passes the static setSelectedDate the month minus one and registers a click
 * callback that toasts the chosen day. The back image finishes the activity.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.module.energytransfer.util.MonthDateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 转账详情日历
 */

public class EnergyTransDetailCalendarAc extends Activity {
    private TextView dateText;
    private RelativeLayout systemLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout outLayout;
    private RelativeLayout digLayout;
    private ImageView backButton;
    private TextView systemText;
    private TextView buyText;
    private TextView incomeText;
    private TextView outText;
    private TextView digText;
    private MonthDateView monthDateView;
    private String logTag="";
    private int year;
    private int month;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call comes ahead of the
        // layout being set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The value 1 equals SCREEN_ORIENTATION_PORTRAIT, so the orientation is only changed when
        // portrait is not already requested.
        if (this.getRequestedOrientation() != 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        List<Integer>dataSignList=new ArrayList<>();
        dataSignList.add(1);

        setContentView(R.layout.energy_trans_detail_calendar);
        backButton=(ImageView)findViewById(R.id.etarns_calendar_back);
        dateText=(TextView)findViewById(R.id.etarns_calendar_date);
        systemLayout=(RelativeLayout) findViewById(R.id.etarns_calendar_system);
        systemText=(TextView)findViewById(R.id.tv_etarns_calendar_system);
        buyLayout=(RelativeLayout) findViewById(R.id.etarns_calendar_buy);
        buyText=(TextView)findViewById(R.id.tv_etarns_calendar_buy);
        incomeLayout=(RelativeLayout)findViewById(R.id.etarns_calendar_income);
        incomeText=(TextView)findViewById(R.id.tv_etarns_calendar_income);
        outLayout=(RelativeLayout) findViewById(R.id.etarns_calendar_out);
        outText=(TextView)findViewById(R.id.tv_etarns_calendar_out);
        digLayout=(RelativeLayout)findViewById(R.id.etarns_calendar_dig);
        digText=(TextView)findViewById(R.id.tv_etarns_calendar_dig);
        monthDateView=(MonthDateView) findViewById(R.id.monthDateView);

        //设置数据
        monthDateView.setDaysHasThingList(dataSignList);

        Intent intent=getIntent();
       // Both extras default to -1 when absent, so a launch without them shows the title
       // "-1年-1月能量详情".
       year= intent.getIntExtra("year",-1);
        month=intent.getIntExtra("month",-1);
        Logger.log(logTag,"year------="+year);
        Logger.log(logTag,"month------="+month);


        dateText.setText(year+"年"+month+"月能量详情");

        //设置日期点击回调
        MonthDateView.setSelectedDate(year,month-1,0);
        // The toast combines the one-based fields captured here with the view's selected day. For
        // example, year 2016, month 3 and day 7 read "2016年3月7日".
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onDateClick() {
                Toast.makeText(getApplication(), year + "年" +month+ "月" +
                        monthDateView.getmSelDay() + "日", Toast.LENGTH_SHORT).show();
            }
        });


        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
