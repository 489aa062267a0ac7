/*
 * Lists the months of a chosen year, newest first, and opens the calendar screen for a tapped
 * month. loadMonths takes the year from the first four characters of yearText, fills the shared
 * months list with DetailItem entries and attaches a fresh adapter. A wheel dialog offers
 * yearOptions. Its confirm button writes the picked text into yearText, clears months and calls
 * loadMonths again. onCreate must set currentYear and currentMonth before the first loadMonths,
 * because that method compares against them.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.module.energytransfer.adapter.DetailDateAdapter;
import com.syvevel.im.module.energytransfer.bean.DetailItem;
import com.syvevel.im.module.energytransfer.util.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 能量进出账详情日期列表
 */

public class EnergyTransDetailDateAc extends Activity {
    private ImageView backButton;
    private TextView yearText;
    private ImageView yearArrow;
    private ListView listView;
    private String logTag = "EnergyTransDetailDateAc";
    /**
     * Each option is a four-digit year followed by 年. loadMonths parses only the first four
     * characters, so any new entry must keep that shape.
     */
    private String[] yearOptions
            = new String[]{"2015年", "2016年", "2017年"};
    private int currentYear;
    private int selectedMonth;//选中月份
    private int currentMonth;//当前月份
    private String selectedYear;//选中年份
    private DetailDateAdapter adapter;
    /**
     * Shared by loadMonths and the year dialog. The list is cleared before each reload, so rows
     * from the previous year do not pile up.
     */
    private List<DetailItem> months = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.energy_trans_detail_date);

        backButton = (ImageView) findViewById(R.id.etarns_detail_date_back);
        yearText = (TextView) findViewById(R.id.tv_etarns_detail_date_year);
        yearArrow = (ImageView) findViewById(R.id.iv_etarns_detail_date_year);
        listView = (ListView) findViewById(R.id.etrans_detail_date_listv);


        //获取当前年份和月份
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so adding one gives 1 to 12. For example, May yields 4
        // + 1 = 5.
        currentMonth = calendar.get(Calendar.MONTH) + 1;

        loadMonths();
        setListeners();

    }

    /**
     * 加载月份
     */
    private void loadMonths() {
        //选中年份，和选中月份
        selectedYear = yearText.getText().toString().substring(0, 4);

        // substring throws if the text has fewer than four characters, and valueOf throws
        // NumberFormatException if those characters are not digits.
        int tempSelectedYear = Integer.valueOf(selectedYear);


        // An earlier year lists all twelve months, from 12 down to 1. The current year, or any
        // later one, lists only currentMonth down to 1. In May of the current year, for example,
        // the rows are 5, 4, 3, 2, 1.
        if (Integer.valueOf(selectedYear) < currentYear) {
            for (int i = 12; i > 0; i--) {
                System.out.println("i=" + i);
                // After either loop, selectedMonth is left at 1, the last value written.
                selectedMonth = i;

                DetailItem detailItem = new DetailItem();
                detailItem.setMonth(selectedMonth);
                detailItem.setYear(tempSelectedYear);

                months.add(detailItem);
            }

            Logger.log(logTag, "----------" + 12);

            adapter = new DetailDateAdapter(this, months);
            listView.setAdapter(adapter);
        } else {
            // currentMonth is at least 1, so this branch always adds at least one row.
            for (int i = currentMonth; i > 0; i--) {
                System.out.println("i=" + i);
                selectedMonth = i;

                DetailItem detailItem = new DetailItem();
                detailItem.setMonth(selectedMonth);
                detailItem.setYear(tempSelectedYear);

                months.add(detailItem);
            }

            Logger.log(logTag, "-----------1");

            adapter = new DetailDateAdapter(this, months);
            listView.setAdapter(adapter);
        }


    }

    private void setListeners() {
        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //选择器
        yearArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出年份选择框
                final View view = getLayoutInflater()
                        .inflate(R.layout.energy_trans_wheel_dialog, null);
                final TextView cancle = (TextView) view.findViewById(R.id.wheel_dialog_sub);
                final TextView selectedYearText = (TextView) view.findViewById(R.id.wheel_dialog_year);
                WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
                wheelView.setOffset(1);
                wheelView.setItems(Arrays.asList(yearOptions));
                wheelView.setSeletion(3);
                // The wheel only changes the dialog's own label. The confirm handler later copies
                // that label into yearText.
                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        selectedYearText.setText(item);
                    }
                });
                final Dialog dialog = new Dialog(EnergyTransDetailDateAc.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The window is styled after show, with a transparent background and centered
                // gravity, and the inflated view is set afterward.
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(winParams);
                dialog.setContentView(view);
                //确认选择的年份，重新加载月份
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the wheel never reported a selection, this copies whatever text the
                        // dialog label had when it was inflated.
                        yearText.setText(selectedYearText.getText().toString());

                        // The reload runs only when months holds rows. Every load adds at least
                        // one row, so this holds after the first load.
                        if(!months.isEmpty()) {
                            months.clear();
                            loadMonths();
                        }

                        dialog.dismiss();


                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not a DetailItem are ignored, and no screen is opened for them.
                Object o = listView.getItemAtPosition(position);
                if (o instanceof DetailItem) {
                    DetailItem datailItem = (DetailItem) o;

                    // These locals shadow the fields of the same names, so a tap does not change
                    // the selectedYear string that loadMonths uses.
                    int selectedYear = datailItem.getYear();
                    int selectedMonth = datailItem.getMonth();

                    // The extra keys "year" and "month" must match those read by
                    // EnergyTransDetailCalendarAc. The month is sent one-based, as stored in
                    // DetailItem.
                    Intent intent=new Intent(EnergyTransDetailDateAc.this,EnergyTransDetailCalendarAc.class);
                    intent.putExtra("year",selectedYear);
                    intent.putExtra("month",selectedMonth);

                    startActivity(intent);


                }
            }
        });
    }



}
