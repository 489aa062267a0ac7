/*
 * Shows coin totals for one chosen day and opens per-category trade details for that day. The day
 * is picked from a Sunday-to-Saturday strip of day numbers. The millisecond anchor selectedTime is
 * the single source of the chosen day: buildDayList splits it into year, month, day and weekIndex,
 * writes the header, starts a GetMgcHistoryPresenter fetch and refills the seven-entry list that
 * CalendarAdapter draws. A cell tap, a sideways fling of one week, the today button and the
 * year/month picker each move selectedTime, then rebuild or refetch. Results arrive through
 * onSuccess or onError, and the header texts are later parsed back into the extras for the detail
 * screen.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.XHorizontalListView;
import com.syvevel.im.Presenter.Im.GetMgcHistoryPresenter;
import com.syvevel.im.Presenter.Im.view.CoinHistoryCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.util.WheelViewPopup;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own gesture listener, click listener and history callback, so every input path and
 * both response paths share the date fields below.
 */
public class YJBCoinDetailAc extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener,CoinHistoryCallback {
    /**
     * Weekday of the selected day, 0 for Sunday through 6 for Saturday, and also the position of
     * the highlighted cell; CalendarAdapter reads and writes this field directly.
     */
    private int             weekIndex;
    /**
     * Calendar fields of the selected day, taken from selectedTime by buildDayList or a cell tap;
     * month runs 1 to 12, not Calendar's 0 to 11.
     */
    private int            year;
    private int            month;
    private int            day;
    private GestureDetector gestureDetector;
    private CalendarAdapter calendarAdapter;
    /**
     * Day-of-month numbers for Sunday to Saturday of the selected week. The same list object is
     * handed to CalendarAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<Integer>   dayList;
    /**
     * Epoch milliseconds anchoring the selected day; each navigation path changes this first and
     * derives year, month, day and weekIndex from it.
     */
    private long            selectedTime;
    private ImageView             todayView;
    private TextView             yearView;
    private TextView             monthView;
    private TextView             dayView;
    private XHorizontalListView   dateListView;
    private LinearLayout          dateLayout;
    private ImageView             backView;

    private String        logTag = "YJBCoinDetailAc";
    //奖励和提现
    private RelativeLayout handLayout,cardLayout,intoLayout,outLayout,notLayout,balanceLayout,extractLayout;
    /**
     * Amount views that onSuccess fills and that both callbacks can reset to the dash placeholder.
     */
    private TextView totalView,handView,cardView,intoView,outView,notView,extractView,balanceView;

    /**
     * Numeric parts cut from the header texts when a detail row is clicked, then sent as extras.
     */
    private String queryYear,queryMonth,queryDay;
    /**
     * Picker labels carry a one-character 年 or 月 suffix that the confirm handler strips before
     * parsing, so "2017年" becomes 2017 and "3月" becomes 3.
     */
    private static final String[] YEARS  = new String[]{"2015年", "2016年", "2017年", "2018年"};
    private static final String[] MONTHS = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月","12月"};

    /**
     * Kept as a field so that the cancel and confirm handlers, which are created before the popup
     * exists, can dismiss whichever popup is current when they run.
     */
    private PopupWindow datePopup;

    /**
     * Must run after setContentView, since it looks views up in that layout. notLayout and
     * balanceLayout get no click listener, so only five amount rows open the detail screen.
     */
    private void bindViews() {
        todayView = (ImageView) findViewById(R.id.yjb_coin_detail_today);
        yearView = (TextView) findViewById(R.id.yjb_coin_detail_year);
        monthView = (TextView) findViewById(R.id.yjb_coin_detail_month);
        dayView = (TextView) findViewById(R.id.yjb_coin_detail_day);
        dateLayout = (LinearLayout) findViewById(R.id.yjb_coin_detail_date);
        dateListView = (XHorizontalListView) findViewById(R.id.listView);
        backView = (ImageView) findViewById(R.id.yjb_coin_detail_back);

        handLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_hand);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_card);
        intoLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_into);
        outLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_out);
        notLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_not);
        extractLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_extract);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_yjb_coin_balance);

        handView = (TextView) findViewById(R.id.yjb_coin_detail_hand);
        cardView = (TextView) findViewById(R.id.yjb_coin_detail_card);
        intoView = (TextView) findViewById(R.id.yjb_coin_detail_into);
        outView = (TextView) findViewById(R.id.yjb_coin_detail_out);
        notView = (TextView) findViewById(R.id.yjb_coin_detail_not);
        extractView = (TextView) findViewById(R.id.yjb_coin_detail_extract);
        balanceView = (TextView) findViewById(R.id.yjb_coin_detail_balance);

        totalView = (TextView) findViewById(R.id.yjb_coin_detail_total);

        backView.setOnClickListener(this);
        todayView.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        handLayout.setOnClickListener(this);
        cardLayout.setOnClickListener(this);
        intoLayout.setOnClickListener(this);
        outLayout.setOnClickListener(this);
        extractLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_coin_detail_ac);
        // Order matters: initData calls buildDayList, which writes to the header views, so the
        // views must be bound first.
        bindViews();
        initData();
        initListeners();
        // Only onFling in this activity acts on gestures; the other callbacks are empty or return
        // false.
        gestureDetector = new GestureDetector(this);// 获取手势探测
        dateListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards strip touches to the detector so a sideways swipe on the strip changes
                // week. Because onDown returns false, a press is not consumed here and the list
                // still sees it for item clicks.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    private SharePreferenceUtil spUtil;
    private GetMgcHistoryPresenter detailTask;
    /**
     * Sets the anchor to now before buildDayList reads it; buildDayList also issues the first
     * history request.
     */
    private void initData() {
        spUtil = YjbApplication.getInstance().getSpUtil();
        selectedTime = System.currentTimeMillis();
        dayList = new ArrayList<Integer>();
        buildDayList();
        // The adapter is created only after dayList is filled, because its getCount reports 7
        // regardless and the first draw reads all seven entries.
        calendarAdapter = new CalendarAdapter(dayList, YJBCoinDetailAc.this);
        dateListView.setAdapter(calendarAdapter);
    }

    private void initListeners() {
        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                weekIndex = position;
                calendarAdapter.setSelected(position);
                calendarAdapter.notifyDataSetInvalidated();
                // Shifts the anchor by the gap between the tapped cell and the weekday of the
                // still-unchanged previous day. For example, if the previous day is a Wednesday
                // (3) and position 5 is tapped, the anchor gains 2 days and lands on Friday. The
                // long literal keeps the product in long arithmetic.
                selectedTime += (position - getWeekday(year, month, day)) * 86400000L;
                // Re-derives all three fields from the shifted anchor, so a tap across a month
                // edge also updates month and year. Tapping the 30 cell while the 1st is selected
                // gives the previous month.
                String[] tapped = new SimpleDateFormat("yyyy-M-d").format(new Date(selectedTime)).split("-");
                year = Integer.parseInt(tapped[0]);
                month = Integer.parseInt(tapped[1]);
                day = Integer.parseInt(tapped[2]);
                // weekIndex is overwritten with the tapped position, which marks the highlighted
                // cell and, since index 0 is always Sunday, the weekday of the tapped day that
                // selectedTime now holds.
                Logger.log(logTag, year + "年" + month + "月" + dayList.get(position) + "日" + "  " + "星期" + weekIndex);

                yearView.setText(year+"年");
                monthView.setText(month+"月");
                dayView.setText(dayList.get(position)+"日");

               // Queries the tapped day using its own year and month.
               detailTask = new GetMgcHistoryPresenter(YJBCoinDetailAc.this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android",""+year,""+month,""+dayList.get(position),"api/coin.php");
               // Each tap starts a new fetch and replaces detailTask; the strip itself is not
               // rebuilt because the tapped day stays in the same week.
               detailTask.fetchData();

            }
        });
    }

    /**
     * 计算当前日期所在这一周周日到周六的日期并查询记录 weekIndex 0-6 对应 周日到周六
     */
    private void buildDayList() {
        // Empties the shared list; callers notify the adapter after this method returns.
        dayList.clear();
        // The pattern has no zero padding, so a date formats as 2017-3-5 and splits on the dash
        // into three plain integers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        String date = sdf.format(new Date(selectedTime));
        year = Integer.parseInt(date.split("-")[0]);
        month = Integer.parseInt(date.split("-")[1]);
        day = Integer.parseInt(date.split("-")[2]);
        // Resets the highlight to the selected day's weekday, so after any rebuild the selected
        // day is the highlighted cell.
        weekIndex = getWeekday(year, month, day);
        Logger.log(logTag, "compute()=" + year + "年" + month + "月" + day + "日" + "  " + "星期" + weekIndex);

        yearView.setText(year+"年");
        monthView.setText(month+"月");
        dayView.setText(day+"日");
        //查询记录
        detailTask = new GetMgcHistoryPresenter(YJBCoinDetailAc.this,spUtil.getUserIdentifier(),spUtil.getUserId(),"Android",""+year,""+month,""+day,"api/coin.php");
        // The fetch starts before the strip is rebuilt and uses only year, month and day, so the
        // list work below has no effect on it.
        detailTask.fetchData();
        // Each branch adds weekIndex earlier days, then the selected day, then 6 minus weekIndex
        // later days, which gives seven entries with Sunday first. The int products, up to 6 *
        // 86400000 = 518400000, stay within int range before they are combined with the long
        // anchor.
        if (weekIndex == 1) {// 周一
            // Only the day of month is kept, so a week crossing a month edge shows, for example,
            // 31 followed by 1.
            int Monday = Integer.parseInt(sdf.format(new Date(selectedTime - 86400000)).split("-")[2]);// 周日的日期
            dayList.add(Monday);
            dayList.add(day);
            for (int i = 0; i < 5; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime + ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(mDay);
            }
        } else if (weekIndex == 2) {// 周二
            for (int i = 0; i < 2; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime - ((i + 1) * 86400000))).split("-")[2]);
                // Inserting at index 0 while stepping further back keeps ascending order. A
                // Tuesday the 1st after a 28-day month yields 27, 28, then 1, followed by 2 to 5.
                dayList.add(0, mDay);
            }
            dayList.add(day);
            for (int i = 0; i < 4; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime + ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(mDay);
            }
        } else if (weekIndex == 3) {// 周三
            for (int i = 0; i < 3; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime - ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(0, mDay);
            }
            dayList.add(day);
            for (int i = 0; i < 3; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime + ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(mDay);
            }
        } else if (weekIndex == 4) {// 周四
            for (int i = 0; i < 4; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime - ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(0, mDay);
            }
            dayList.add(day);
            for (int i = 0; i < 2; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime + ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(mDay);
            }
        } else if (weekIndex == 5) {// 周五
            for (int i = 0; i < 5; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime - ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(0, mDay);
            }
            dayList.add(day);
            int mDay = Integer.parseInt(sdf
                    .format(new Date(selectedTime + 86400000)).split("-")[2]);
            // A Friday needs only one later day, the Saturday.
            dayList.add(mDay);

        } else if (weekIndex == 6) {// 周六
            for (int i = 0; i < 6; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime - ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(0, mDay);
            }
            // A Saturday is the last cell, so no later days are added.
            dayList.add(day);
        }else if (weekIndex == 0) {// 周日
            // A Sunday is the first cell, so no earlier days are added.
            dayList.add(day);
            for (int i = 0; i < 6; i++) {
                int mDay = Integer.parseInt(sdf
                        .format(new Date(selectedTime + ((i + 1) * 86400000))).split("-")[2]);
                dayList.add(mDay);
            }
        }

    }

    /**
     * 设置页面的透明度
     *
     * @param bgAlpha 1表示不透明
     */
    public void setWindowAlpha(float bgAlpha) {
        // Dims or restores the whole activity window by writing alpha into its layout params;
        // onClick sets 0.6 when the picker opens and PopupDismissListener sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.yjb_coin_detail_back:
                finish();
                break;
            case R.id.yjb_coin_detail_date://日期选择器

                // A new picker layout, new listeners and a new popup are built on every tap of the
                // date area.
                View contentView = LayoutInflater.from(YJBCoinDetailAc.this).inflate(R.layout.yjb_detail_timepicker, null);

                final WheelViewPopup yearPickerView = (WheelViewPopup)contentView.findViewById(R.id.yjb_detail_timepicker_year);
                final WheelViewPopup monthPickerView = (WheelViewPopup)contentView.findViewById(R.id.yjb_detail_timepicker_month);

                Button cancel = (Button)contentView.findViewById(R.id.yjb_detail_timepicker_cancle);
                Button sub = (Button)contentView.findViewById(R.id.yjb_detail_timepicker_sub);
                final TextView yearPickerText = (TextView)contentView.findViewById(R.id.detail_timepicker_year);
                final TextView monthPickerText = (TextView)contentView.findViewById(R.id.detail_timepicker_month);

                yearPickerView.setOffset(1);
                yearPickerView.setItems(Arrays.asList(YEARS));
                yearPickerView.setSeletion(4);
                yearPickerView.setOnWheelViewListener(new WheelViewPopup.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // The confirm handler parses this label rather than the wheel, so each
                        // wheel selection is copied here.
                        yearPickerText.setText(item);
                    }
                });

                monthPickerView.setOffset(1);
                monthPickerView.setSeletion(9);
                monthPickerView.setItems(Arrays.asList(MONTHS));
                monthPickerView.setOnWheelViewListener(new WheelViewPopup.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        monthPickerText.setText(item);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePopup.dismiss();
                    }
                });

                sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datePopup.dismiss();
                        monthView.setText(monthPickerText.getText().toString());
                        yearView.setText(yearPickerText.getText().toString());
                        // Drops the last character and parses the rest, so "10月" gives 10 and
                        // "2017年" gives 2017.
                        int query_month = Integer.parseInt(monthPickerText.getText().toString().substring(0,monthPickerText.getText().toString().length()-1));
                        int query_year = Integer.parseInt(yearPickerText.getText().toString().substring(0,yearPickerText.getText().toString().length()-1));
                        Logger.log("TAG","onClick="+year+"年"+query_month+"月"+day+"日");
                        Logger.log("TAG","onClick=="+query_year+"年"+query_month+"月"+day+"日");

                        Calendar calendar = Calendar.getInstance();
                        // Keeps the current day of month with the picked year and month. Calendar
                        // is lenient by default, so day 31 with month 4 rolls over to 1 May.
                        calendar.set(query_year,query_month-1,day);
                        // The time of day comes from the current time held by getInstance, since
                        // set replaces only the date fields.
                        selectedTime = calendar.getTimeInMillis();

                        // Rebuilding recomputes weekIndex and the header day and fetches the new
                        // day's records; the adapter is then told to redraw the refilled list.
                        buildDayList();
                        calendarAdapter.notifyDataSetChanged();

                    }
                });

                //弹出显示
                setWindowAlpha(0.6f);
                // Focusable popup with wrapped height. The cancel and confirm handlers read the
                // datePopup field when clicked, and by then this assignment has run.
                datePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
                datePopup.setTouchable(true);
                datePopup.setFocusable(true);
                datePopup.setBackgroundDrawable(new BitmapDrawable());
                // Restores full window alpha however the popup closes, including through the
                // cancel and confirm buttons.
                datePopup.setOnDismissListener(new PopupDismissListener());
                datePopup.showAsDropDown(v);

                break;
            case R.id.yjb_coin_detail_today:
                // Resets the time, then rebuilds the strip and fetches the records.
                selectedTime = System.currentTimeMillis();
                buildDayList();
                calendarAdapter.notifyDataSetChanged();
                break;
            case R.id.rl_yjb_coin_hand:
                // Parses the header texts back into numbers: the first four characters of the year
                // label, and the month and day labels minus their last character. For example,
                // "2017年", "3月" and "5日" become 2017, 3 and 5.
                queryYear = yearView.getText().toString().substring(0,4);
                queryMonth = monthView.getText().toString().substring(0,monthView.getText().toString().length()-1);
                queryDay = dayView.getText().toString().substring(0,dayView.getText().toString().length()-1);

                Intent handintent = new Intent(this,YJCTradeDetailsAc.class);
                // Row type codes are hand 1, card 2, into 3, out 4 and extract 6; all five rows
                // send the same date extras.
                handintent.putExtra("type", "1");
                handintent.putExtra("year", queryYear);
                handintent.putExtra("month",queryMonth);
                handintent.putExtra("day",queryDay);
                startActivity(handintent);
                break;
            case R.id.rl_yjb_coin_card:

                queryYear = yearView.getText().toString().substring(0,4);
                queryMonth = monthView.getText().toString().substring(0,monthView.getText().toString().length()-1);
                queryDay = dayView.getText().toString().substring(0,dayView.getText().toString().length()-1);

                Intent cardintent = new Intent(this,YJCTradeDetailsAc.class);
                cardintent.putExtra("type","2");
                cardintent.putExtra("year", queryYear);
                cardintent.putExtra("month",queryMonth);
                cardintent.putExtra("day",queryDay);
                startActivity(cardintent);
                break;
            case R.id.rl_yjb_coin_into:

                queryYear = yearView.getText().toString().substring(0,4);
                queryMonth = monthView.getText().toString().substring(0,monthView.getText().toString().length()-1);
                queryDay = dayView.getText().toString().substring(0,dayView.getText().toString().length()-1);

                Intent intointent = new Intent(this,YJCTradeDetailsAc.class);
                intointent.putExtra("type","3");
                intointent.putExtra("year", queryYear);
                intointent.putExtra("month", queryMonth);
                intointent.putExtra("day", queryDay);
                startActivity(intointent);
                break;
            case R.id.rl_yjb_coin_out:
                queryYear = yearView.getText().toString().substring(0,4);
                queryMonth = monthView.getText().toString().substring(0,monthView.getText().toString().length()-1);
                queryDay = dayView.getText().toString().substring(0,dayView.getText().toString().length()-1);

                Intent tidyintent = new Intent(this,YJCTradeDetailsAc.class);
                tidyintent.putExtra("type","4");
                tidyintent.putExtra("year", queryYear);
                tidyintent.putExtra("month", queryMonth);
                tidyintent.putExtra("day", queryDay);
                startActivity(tidyintent);
                break;
            case R.id.rl_yjb_coin_extract:

                queryYear = yearView.getText().toString().substring(0,4);
                queryMonth = monthView.getText().toString().substring(0,monthView.getText().toString().length()-1);
                queryDay = dayView.getText().toString().substring(0,dayView.getText().toString().length()-1);

                Intent extractintent = new Intent(this,YJCTradeDetailsAc.class);
                extractintent.putExtra("type","6");
                extractintent.putExtra("year", queryYear);
                extractintent.putExtra("month", queryMonth);
                extractintent.putExtra("day", queryDay);
                startActivity(extractintent);
                break;
        }
    }

    /**
     * 结果返回
     *
     * @param responseString
     */
    @Override
    public void onSuccess(String responseString) {
        // Reads each field from the response's data object, extracting data again for every key.
        // When user_gold is present the amount views are filled; otherwise every view shows the
        // dash placeholder.
        try{
            Logger.log(logTag,"showGetMgcHistorySuccess message="+ JsonHelper.getString2(responseString,"message"));

            String user_gold = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "user_gold");
            String handMine = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "handMine");
            String cardMine = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "cardMine");
            String turnIn = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "turnIn");
            String turnOut = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "turnOut");
            String inProcessAccount = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "inProcessAccount");
            String turnOutQT = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "turnOutQT");
            String balance = JsonHelper.getString2(JsonHelper.getString2(responseString, "data"), "balance");

            Logger.log(logTag, "user_gold=" + user_gold);
            Logger.log(logTag, "handMine=" + handMine);
            Logger.log(logTag, "turnIn=" + turnIn);
            Logger.log(logTag, "cardMine=" + cardMine);
            Logger.log(logTag, "turnOut=" + turnOut);
            Logger.log(logTag, "inProcessAccount=" + inProcessAccount);
            Logger.log(logTag, "turnOutQT=" + turnOutQT);
            Logger.log(logTag, "balance=" + balance);

            // TextUtils.isEmpty is true for both null and the empty string, so either one leads to
            // the placeholder branch.
            if (!TextUtils.isEmpty(user_gold)) {
                totalView.setText(user_gold);
                // Hand, card, into and out amounts are shown with a plus sign; the pending and
                // balance amounts are shown unsigned.
                handView.setText("+" + handMine);
                cardView.setText("+" + cardMine);
                intoView.setText("+" + turnIn);
                outView.setText("+" + turnOut);
                notView.setText(inProcessAccount);
                // Only the exact text "0" is shown unsigned. "12.5" is shown as -12.5, and "0.00"
                // as -0.00.
                if ("0".equals(turnOutQT)) {
                    extractView.setText(turnOutQT);
                } else {
                    extractView.setText("-" + turnOutQT);
                }
                balanceView.setText(balance);

            } else {
                totalView.setText("— —");
                handView.setText("— —");
                cardView.setText("— —");
                intoView.setText("— —");
                outView.setText("— —");
                notView.setText("— —");
                extractView.setText("— —");
                balanceView.setText("— —");
            }
            // Drops the presenter reference once its answer is handled; the catch below does the
            // same if parsing throws.
            if (detailTask != null)
                detailTask = null;

        }catch (Exception e){
            e.printStackTrace();
            if (detailTask != null)
                detailTask = null;
        }

    }

    /**
     * Shows the dash placeholder in all eight amount views, as a success without user_gold does;
     * message is not used.
     */
    @Override
    public void onError(String message) {
        try{
            totalView.setText("— —");
            handView.setText("— —");
            cardView.setText("— —");
            intoView.setText("— —");
            outView.setText("— —");
            notView.setText("— —");
            extractView.setText("— —");
            balanceView.setText("— —");

            if (detailTask != null)
                detailTask = null;

        }catch (Exception e){
            e.printStackTrace();
            if (detailTask != null)
                detailTask = null;
        }
    }

    /**
     * Attached to each new date popup so the dimming from onClick is undone on every dismissal.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Alpha 1 is the fully opaque window state described on setWindowAlpha.
            setWindowAlpha(1f);
        }

    }

    /**
     * Draws seven day cells from the shared dayList and highlights the one whose position equals
     * the activity's weekIndex; as an inner class it reads and writes that field directly.
     */
    public class CalendarAdapter extends BaseAdapter {
        private List<Integer> dates;
        private Context       context;

        public CalendarAdapter(List<Integer> dates, Context context) {
            this.dates = dates;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Fixed at seven rather than dates.size(), so dayList must hold seven entries whenever
            // the strip draws.
            return 7;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified only by position; the day numbers are read from dates in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled view is offered. Text, colour and highlight are
                // set on every call, so a reused cell never keeps the highlight of an earlier
                // position.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
            }
            TextView dateTv = (TextView) convertView.findViewById(R.id.item_calendar_date);
            ImageView bgImg = (ImageView) convertView.findViewById(R.id.item_calendar_bg);
            dateTv.setText(dates.get(position) + "");
            // White text over the visible background marks the selected cell; the other cells use
            // dark text with the background hidden.
            if (position == weekIndex) {
                bgImg.setVisibility(View.VISIBLE);
                dateTv.setTextColor(Color.parseColor("#ffffff"));
            } else {
                bgImg.setVisibility(View.GONE);
                dateTv.setTextColor(Color.parseColor("#333333"));
            }
            return convertView;
        }

        /**
         * Only changes the field; callers must still notify the adapter before the highlight
         * moves.
         */
        public void setSelected(int index) {
            weekIndex = index;
        }
    }

    /**
     * Returns 0 for Sunday through 6 for Saturday by subtracting one from Calendar.DAY_OF_WEEK,
     * which runs from 1 (SUNDAY) to 7 (SATURDAY). The month argument is 1-based; for example, a
     * date whose DAY_OF_WEEK is 4 returns 3, a Wednesday.
     */
    public int getWeekday(int year, int month, int day) {
        int week = 0;
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day);// 月份需要减一
        week = c.get(Calendar.DAY_OF_WEEK);
        week = week - 1;
        return week;
    }

    /**
     * Returns false, so a press is left to the view under the finger.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A leftward drag of more than 80 pixels, measured as start x minus end x, moves forward one
     * week; for example, 300 to 200 gives 100. A rightward drag of the same size moves back one
     * week. Smaller flings change nothing and return false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 80) {
            selectedTime += 604800000;// 1000*60*60*24*7
            buildDayList();
            calendarAdapter.notifyDataSetChanged();
            return true;
        } else if (e1.getX() - e2.getX() < -80) {
            selectedTime -= 604800000;// 1000*60*60*24*7
            buildDayList();
            calendarAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Touches that reach the activity itself also go to the detector, so a swipe outside the strip
     * can change the week too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Only clears the presenter reference held by the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if (detailTask != null)
                detailTask = null;
        }catch (Exception e){
            e.printStackTrace();
            if (detailTask != null)
                detailTask = null;
        }
    }

}
