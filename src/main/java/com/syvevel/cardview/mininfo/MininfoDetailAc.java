/*
 * Shows a one-week calendar strip above the signed-in user's history list and totals for a chosen
 * day. The constructor works out today's date and which row of the month holds it. onCreate then
 * builds a seven-column grid for that week inside a ViewFlipper and asks GetHistoryDetailPresenter
 * for today's records. Horizontal flings step displayWeek forward or back, normalizeDisplayMonth
 * rolls it across month and year edges, and a fresh grid and CalendarGridAdapter replace the old
 * ones. Tapping a day updates the header and requests that day's history, which comes back through
 * the HistoryDetailView callbacks that fill the totals and the collapsible list.
 */
package com.syvevel.cardview.mininfo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.syvevel.cardview.mininfo.adapter.MininfoDetailAdapter;
import com.syvevel.cardview.mininfo.model.MininfoDetailItem;
import com.syvevel.im.Presenter.Im.GetHistoryDetailPresenter;
import com.syvevel.im.Presenter.Im.view.HistoryDetailView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.adapter.CalendarGridAdapter;
import com.syvevel.im.module.wallet.yjbwallet.util.CalendarUtil;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MininfoDetailAc extends Activity implements GestureDetector.OnGestureListener, HistoryDetailView
{
    private String logTag="MininfoDetailAc";
    private ImageView backButton=null;
    private LinearLayout dateLayout=null;
    private TextView monthText=null;
    private TextView yearText=null;
    private TextView dayText=null;
    private ImageView todayButton=null;
    private SharePreferenceUtil spUtil=null;
    private RelativeLayout detailToggleLayout=null;
    private TextView creditText=null;
    private TextView yjcText=null;
    private ImageView moreArrow=null;
    /**
     * Cleared and refilled on each successful response; the list adapter is built over this same
     * list.
     */
    private List<MininfoDetailItem> historyItems=new ArrayList<MininfoDetailItem>();
    private MininfoDetailAdapter historyAdapter=null;
    private ListView historyList=null;
    /**
     * Replaced for each query (on create and on every day tap) and set back to null once either
     * callback has run.
     */
    private GetHistoryDetailPresenter historyRequest=null;
    private String resultCode;
    private ViewFlipper flipper=null;
    private GridView calendarGrid=null;
    private GestureDetector gestureDetector=null;
    /**
     * baseYear, baseMonth and baseDay hold today's date as parsed in the constructor; the header
     * text starts from these values.
     */
    private int baseYear=0;
    private int baseMonth=0;
    private int baseDay=0;
    /**
     * 1-based row of the current month that contains today.
     */
    private int startWeek=0;
    private int rowCount=0;
    private String todayText="";
    /**
     * Number of days in the month, written by computeMonthInfo.
     */
    private int monthOffset=0;
    /**
     * Weekday of the month's first day from CalendarUtil; computeDisplayRows and the constructor
     * treat the value 7 as no leading cells.
     */
    private int startOffset=0;
    /**
     * Written by both getWeekCount and computeDisplayRows, so each call overwrites the last
     * result.
     */
    private int weekCount=0;
    private CalendarUtil calendarUtil=null;

    private static int pauseState=0;
    private static int unusedCount=0;
    private static int unusedTotal=0;
    private TextView totalText=null;
    /**
     * When true, the next tap on the toggle row shows the list; when false, the next tap hides it.
     */
    private boolean listVisible=true;
    /**
     * Kept across flings, so the same column stays selected and its cell decides the header month
     * and year.
     */
    private int selectedIndex=0;//选中的位置
    /**
     * Static, so both arrays are shared by every instance and reloaded in each initViews.
     */
    private static String[] mString_choiceYears=null;
    private static String[] mString_choiceMonth=null;
    private boolean yearInfo=false;
    private PopupWindow popupWindow;

    /**
     * todayYear, todayMonth and todayDay are read from Calendar in initViews and used only for the
     * first query.
     */
    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private CalendarGridAdapter calendarAdapter;
    /**
     * selectedYear, selectedMonth and selectedDay are parsed back out of the header texts when a
     * day is tapped.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;

    /**
     * Runs before onCreate and uses no Context, only date arithmetic. All field initializers,
     * including those declared further down such as dayValue, have already run by this point.
     */
    public MininfoDetailAc()
    {
        // 获取当天日期
        Date date = new Date();
        // No zero padding in the pattern; splitting on '-' yields year, 1-based month and day,
        // each parsed as an int.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
        todayText = dateFormat.format(date);
        baseYear = Integer.parseInt(todayText.split("-")[0]);
        baseMonth = Integer.parseInt(todayText.split("-")[1]);
        baseDay = Integer.parseInt(todayText.split("-")[2]);
        displayYear = baseYear;
        displayMonth = baseMonth;
        displayDay = baseDay;
        calendarUtil = new CalendarUtil();
        computeMonthInfo(baseYear, baseMonth);//得到相关的数据
        // 1.计算显示多少行
        rowCount = computeDisplayRows();//一共有多少行（得到星期一共有多少整数行）
        // The display starts in today's month, so its row count equals rowCount.
        this.displayWeekCount = this.rowCount;
        // 2.计算周数(找到对应的是哪一个星期--对应的是整数星期)
        if (startOffset == 7)
        {// 说明当天后面没有占位的日期了
            // With no leading cells, every row is a plain block of seven days.
            startWeek = (baseDay / 7) + 1;
        } else
        {
            // The first row holds 7 - startOffset days of this month; any day up to that count
            // falls in row 1.
            if (baseDay <= (7 - startOffset))
            {
                startWeek = 1;
            } else
            {
                // Example: startOffset 3 puts days 1-4 in row 1. Day 11 gives 11-4 = 7, a multiple
                // of 7, so row 7/7+1 = 2. Day 12 gives 8, so row 8/7+2 = 3.
                if ((baseDay - (7 - startOffset)) % 7 == 0)
                {
                    startWeek = ((baseDay - (7 - startOffset)) / 7) + 1;
                } else
                {
                    startWeek = ((baseDay - (7 - startOffset)) / 7) + 2;
                }
            }
        }
        displayWeek = startWeek;
        // If today's row is the last one and the next month shares it, this moves the display to
        // week 1 of the next month before any adapter is built.
        normalizeDisplayMonth();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.card_mininfo_detail);
        // initViews must run before bindListeners, since the listeners attach to views it looks
        // up.
        this.initViews();
        this.bindListeners();
    }

    private void initViews()
    {
        backButton = (ImageView) this.findViewById(R.id.card_mininfo_detail_back);
        dateLayout = (LinearLayout) this.findViewById(R.id.card_mininfo_detail_date);
        monthText = (TextView) this.findViewById(R.id.card_mininfo_detail_month);
        yearText = (TextView) this.findViewById(R.id.card_mininfo_detail_year);
        dayText = (TextView) this.findViewById(R.id.card_mininfo_detail_day);
        todayButton = (ImageView) this.findViewById(R.id.card_mininfo_detail_today);
        detailToggleLayout = (RelativeLayout) this.findViewById(R.id.rl_card_mininfo_detail);
        creditText = (TextView) this.findViewById(R.id.card_mininfo_detail_credit);
        yjcText = (TextView) this.findViewById(R.id.card_mininfo_detail_yjc);
        moreArrow = (ImageView) this.findViewById(R.id.card_mininfo_detail_more);
        historyList = (ListView) this.findViewById(R.id.card_mininfo_detail_listv);
        flipper = (ViewFlipper) this.findViewById(R.id.card_mininfo_detail_flipper);
        totalText = (TextView) this.findViewById(R.id.card_mininfo_detail_total);
        // Supplies the user identifier and user id sent with every history query.
        spUtil = YjbApplication.getInstance().getSpUtil();
        mString_choiceYears=getResources().getStringArray(R.array.years);
        mString_choiceMonth=getResources().getStringArray(R.array.months);
        // The header starts from today's values; later flings and taps rewrite it from the
        // adapter.
        monthText.setText(baseMonth+getResources().getString(R.string.month));//初始获取当前日期月份
        yearText.setText(baseYear+getResources().getString(R.string.year));
        // Built with this activity as the listener; both the grid's touch listener and
        // onTouchEvent feed events into it.
        gestureDetector=new GestureDetector(this);
        // 生成动态数组，加入数据
        calendarAdapter = new CalendarGridAdapter(this, this.getResources(), displayYear, displayMonth,displayWeek,displayWeekCount,selectedIndex, (displayWeek==1?true:false));
        // createGridView has to run before setAdapter, because it is what creates calendarGrid.
        createGridView();
        dayValue=calendarAdapter.getDayNumbers();
        calendarGrid.setAdapter(calendarAdapter);
        // The adapter's current position becomes selectedIndex, which later flings reuse for the
        // new week.
        selectedIndex=calendarAdapter.getCurrentPosition();
        calendarGrid.setSelection(selectedIndex);
        // Becomes the flipper's first child; each fling adds its grid at index 1 and then removes
        // index 0.
        flipper.addView(calendarGrid, 0);
        //历史明细查询
        // 生成查询日期并格式化
        Calendar ca = Calendar.getInstance();
        todayYear = ca.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        todayMonth=ca.get(Calendar.MONTH)+1;
        todayDay=ca.get(Calendar.DAY_OF_MONTH);
        // The presenter gets this activity as its HistoryDetailView, so the reply arrives in
        // showHistoryDetailSuccess or showHistoryDetailError.
        historyRequest = new GetHistoryDetailPresenter(this, spUtil.getUserIdentifier(), "0", "1000", spUtil.getUserId(), "Android", ""+todayYear, ""+todayMonth,""+todayDay,"api/cardadv.php");
        historyRequest.fetchData();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MininfoDetailAc.this.finish();
            }
        });

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     *
     * @param year
     *            当前年份
     * @param month
     *            当前月份
     */
    public int getWeekCount(int year, int month) {
        // monthLength receives the first day's weekday from getMonthLength, and offset the month's
        // day count; a weekday of 7 becomes zero leading cells. Rows are the ceiling of (days +
        // leading cells) / 7: for example, 31 days with weekday 3 give 34, which is 4 full rows
        // plus one, so 5.
        int monthLength = getMonthLength(year, month);
        int offset = calendarUtil.getDaysOfMonth(calendarUtil.isLeapYear(year), month);
        if (monthLength == 7)
            monthLength = 0;
        if ((offset + monthLength) % 7 == 0) {
            weekCount = (offset + monthLength) / 7;
        } else {
            weekCount = ((offset + monthLength) / 7) + 1;
        }
        return weekCount;
    }

    // 该月第一天是星期几
    public int getMonthLength(int year, int month) {
        return calendarUtil.getWeekdayOfFirstDay(year, month);
    }

    // 该月最后一天是星期几
    public int getMonthLengthOffset(int year, int month) {
        // The leap flag comes from year. A result of 6 means the last row ends inside this month.
        int offset = calendarUtil.getWeekdayOfDate(year, month, calendarUtil.getDaysOfMonth(calendarUtil.isLeapYear(year), month));
        return offset;
    }

    /**
     *
     * @param year
     *            当前年份
     * @param month
     *            当前月份
     */
    public void computeMonthInfo(int year, int month) {
        // Call this first, because computeDisplayRows reads the fields it
        // sets: yearInfo, monthOffset (days in the month) and startOffset (the first day's
        // weekday).
        yearInfo = calendarUtil.isLeapYear(year);
        monthOffset = calendarUtil.getDaysOfMonth(yearInfo, month);
        startOffset = calendarUtil.getWeekdayOfFirstDay(year, month);
    }

    // 计算当前月份显示的行数
    public int computeDisplayRows() {
        // Same ceiling formula as getWeekCount, but over the fields computeMonthInfo set. For
        // example, 28 days with startOffset 7 give exactly 4 rows, while 30 days give 30/7 + 1 =
        // 5.
        int offset = 0;
        if (startOffset != 7) {// 如果公历月份对应正好星期天刚好结束,计算结果
            offset = startOffset;
        }
        if ((monthOffset + offset) % 7 == 0) {
            weekCount = (monthOffset + offset) / 7;
        } else {
            weekCount = ((monthOffset + offset) / 7) + 1;
        }
        return weekCount;
    }

    /**
     * @功能: 创建GridView视图
     */
    private void createGridView() {
        // A new GridView is made on every call; the caller must set its adapter and add it to the
        // flipper.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        calendarGrid = new GridView(this);
        calendarGrid.setNumColumns(7);
        calendarGrid.setGravity(Gravity.CENTER_VERTICAL);
        // A transparent selector means the highlight on the chosen day comes only from the
        // adapter's selected position.
        calendarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        calendarGrid.setVerticalSpacing(1);
        calendarGrid.setHorizontalSpacing(1);
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {
            // 将gridView中的触摸事件交给GestureDetector处理
            public boolean onTouch(View v, MotionEvent event) {//当滑动calendar时
                // Returning the detector's result lets a fling on the grid turn the week, while a
                // plain tap is not consumed and still reaches the item click listener.
                return gestureDetector.onTouchEvent(event);//GestureDetector
            }
        });
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                            {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                                {
                                                    // dayValue is the shown week's day array from the
                                                    // adapter, indexed directly by grid position.
                                                    Logger.log(logTag,"day="+dayValue[position]);
                                                    //得到选中的位置
                                                    selectedIndex = position;
                                                    calendarAdapter.setSelectedPosition(position);//设置选中的position,并显示该item被选中的背景
                                                    calendarAdapter.notifyDataSetChanged();//调整gridview
                                                    /**
                                                     * 计算日期
                                                     */
                                                    monthText.setText(calendarAdapter.getMonthAt(selectedIndex) + getResources().getString(R.string.month));//选择月份
                                                    yearText.setText(calendarAdapter.getYearAt(selectedIndex) + getResources().getString(R.string.year));//选择年份
                                                    dayText.setText(""+dayValue[position]);
                                                    // The year is taken as the first four characters of
                                                    // its label, and the month by dropping exactly one
                                                    // trailing character, so the month parse relies on
                                                    // R.string.month being one character long.
                                                    selectedYear=yearText.getText().toString().substring(0,4);
                                                    selectedMonth=monthText.getText().toString().substring(0,monthText.getText().toString().length()-1);
                                                    selectedDay=dayText.getText().toString();
                                                    // Each tap starts a new query for the tapped date,
                                                    // and its result replaces the list and the totals.
                                                    historyRequest = new GetHistoryDetailPresenter(MininfoDetailAc.this, spUtil.getUserIdentifier(), "0", "1000", spUtil.getUserId(), "Android", selectedYear, selectedMonth,selectedDay,"api/cardadv.php");
                                                    historyRequest.fetchData();
                                                }
                                            }

        );
        calendarGrid.setLayoutParams(params);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Static, so this value is shared by every instance of the activity.
        pauseState = 0;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false leaves ACTION_DOWN unclaimed, which is what lets taps on the grid still
        // work.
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
     * displayYear, displayMonth and displayWeek give the month and 1-based row now on screen, and
     * displayWeekCount is that month's row count.
     */
    private int displayYear;
    private int displayMonth;
    private int displayWeek;
    /**
     * Replaced by the adapter's array each time a grid is built.
     */
    private String[] dayValue=new String[7];
    private int displayDay;
    private int displayWeekCount;

    /**
     * Brings displayWeek back inside displayMonth after a step. Past the last row, it wraps to
     * week 1 of the next month, with December rolling to January of the next year. On the last
     * row, it also moves on unless the last day is weekday 6, so a row shared by two months is
     * shown as week 1 of the later month. Below 1, it steps to the previous month and lands on
     * that month's last row when the row is full, otherwise on the row before it.
     */
    public void normalizeDisplayMonth() {
        if (displayWeek > displayWeekCount) {
            if ((displayMonth+1) <= 12) {
                displayMonth = displayMonth+1;
            } else {
                displayMonth = 1;
                displayYear = displayYear+1;
            }
            displayWeek=1;
            displayWeekCount = getWeekCount(displayYear, displayMonth);
        } else if (displayWeek == displayWeekCount) {
            // 有些月份占用displayMonth+1的个数不足7天则继续显示下去
            if(getMonthLengthOffset(displayYear,displayMonth)!=6){
                if ((displayMonth+1) <= 12) {
                    displayMonth = displayMonth+1;
                } else {
                    displayMonth = 1;
                    displayYear = displayYear+1;
                }
                displayWeek=1;
                displayWeekCount = getWeekCount(displayYear,displayMonth);
            }
        } else if (displayWeek<1) {
            if ((displayMonth-1) >= 1) {
                displayMonth = displayMonth-1;
            } else {
                displayMonth = 12;
                displayYear = displayYear-1;
            }
            displayWeekCount = getWeekCount(displayYear,displayMonth);
            displayWeek=(getMonthLengthOffset(displayYear,displayMonth)==6)?displayWeekCount:displayWeekCount-1;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
        // A horizontal difference of more than 80 pixels in either direction counts as a swipe;
        // velocity and vertical motion are ignored.
        boolean gestureResult = false;
        if (e1.getX() - e2.getX() > 80) { // 像左滑动
            // The order matters: build a fresh grid, step and normalize the week, then build an
            // adapter for the new display values, so that dayValue and the header both describe
            // the week being shown.
            createGridView();
            this.displayWeek++;
            normalizeDisplayMonth();
            calendarAdapter = new CalendarGridAdapter(this, this.getResources(), displayYear, displayMonth,displayWeek,displayWeekCount,selectedIndex, (displayWeek==1?true:false));
            dayValue=calendarAdapter.getDayNumbers();//得到该月对应的所有日期
            calendarGrid.setAdapter(calendarAdapter);
            // The header reads the month and year of the cell at selectedIndex, so it can change
            // when a week spans two months.
            monthText.setText(calendarAdapter.getMonthAt(selectedIndex) + getResources().getString(R.string.month));
            yearText.setText(calendarAdapter.getYearAt(selectedIndex) + getResources().getString(R.string.year));
            // The new grid goes in at index 1 and is shown by showNext; removing index 0 then
            // leaves exactly one child.
            flipper.addView(calendarGrid, 1);//添加GridView
            calendarAdapter.setSelectedPosition(selectedIndex);
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
            // 动画效果
            flipper.showNext();
            flipper.removeViewAt(0);
            gestureResult=true;
        } else if (e1.getX() - e2.getX() < -80) { // 向右滑动
            createGridView();
            // Mirrors the left swipe one week back; with two children, showPrevious wraps from
            // index 0 to the new grid at index 1.
            this.displayWeek--;
            normalizeDisplayMonth();
            calendarAdapter = new CalendarGridAdapter(this, this.getResources(), displayYear, displayMonth,displayWeek,displayWeekCount, selectedIndex, (displayWeek==1?true:false));
            dayValue=calendarAdapter.getDayNumbers();
            calendarGrid.setAdapter(calendarAdapter);
            monthText.setText(calendarAdapter.getMonthAt(selectedIndex) + getResources().getString(R.string.month));
            yearText.setText(calendarAdapter.getYearAt(selectedIndex) + getResources().getString(R.string.year));
            flipper.addView(calendarGrid, 1);
            calendarAdapter.setSelectedPosition(selectedIndex);
            // 动画效果
            flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
            flipper.showPrevious();
            flipper.removeViewAt(0);
            gestureResult=true;
        }
        // True only when one of the two swipe branches ran.
        return gestureResult;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//当滑动calendar时
        // Touches that no child view consumes also feed the detector, so a swipe outside the grid
        // turns the week too.
        return gestureDetector.onTouchEvent(event);
    }

    class DismissListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            // Restores full opacity once the popup this listener is attached to closes.
            setWindowAlpha(1.0f);
        }
    }
    /**
     * 功能：设置窗口的透明度
     *
     * @param bgAlpha
     *            透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // The same attributes object is written back, which applies the new alpha to the whole
        // activity window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }
    @Override
    public void showHistoryDetailSuccess(String result)
    {
        // Expects a data object holding user_gold, total_amt, total_score and an mgc_history
        // array; any parse failure jumps to the catch, which still releases the request.
        try
        {
            Logger.log(logTag, "showGetHistoryDetaiSuccess message=" + JsonHelper.getString2(result, "message"));
            String amtString = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "user_gold");
            String yjcString = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "total_amt");
            String creditString = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "total_score");
            String invtListString = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "mgc_history");//jsonarray
            resultCode = JsonHelper.getString2(result, "code");
            //利用Json解析具体数据
            JSONArray jsonArray=new JSONArray(invtListString);
            // Cleared before refilling, so each response replaces the previous day's rows.
            historyItems.clear();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                // getString throws when a key is missing, which ends the loop and goes to the
                // catch.
                String yjcTrans=jsonObject.getString("gold_amt");
                String statusTrans=jsonObject.getString("status");
                String timeString=jsonObject.getString("create_time");
                String creditTrans=jsonObject.getString("score");
                MininfoDetailItem item=new MininfoDetailItem();
                item.setCredit(creditTrans);
                item.setYjc(yjcTrans);
                item.setTime(timeString);
                historyItems.add(item);
            }
            // Credit is shown with a leading minus sign, and the yjc amount with a plus sign.
            creditText.setText("-"+creditString);
            yjcText.setText("+"+yjcString);
            totalText.setText(amtString);//总的金额
            historyAdapter=new MininfoDetailAdapter(this, historyItems);
            historyList.setAdapter(historyAdapter);
            // Registered again on every successful response, replacing the earlier listener;
            // setOnClickListener also makes the row clickable again after an error disabled it.
            detailToggleLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (listVisible)
                    {
                        historyList.setVisibility(View.VISIBLE);
                        moreArrow.setImageResource(R.drawable.card_mininfo_gray_up);
                        listVisible = false;
                    }
                    else
                    {
                        historyList.setVisibility(View.GONE);
                        moreArrow.setImageResource(R.drawable.card_mininfo_gray_down);
                        listVisible = true;
                    }
                }
            });
            // Drops the finished presenter; the next query creates a new one.
            if (historyRequest != null)
            {
                historyRequest = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if (historyRequest != null)
            {
                historyRequest = null;
            }
        }

    }

    @Override
    public void showHistoryDetailError(String errorString)
    {
        // errorString is read as JSON with code and message fields.
        try{
            Logger.log(logTag, "showGetHistoryDetaiError message=" + JsonHelper.getString2(errorString, "message"));
            resultCode = JsonHelper.getString2(errorString, "code");
            // Only code "500" zeroes both totals; any other code leaves them as they were.
            if("500".equals(resultCode)){
                creditText.setText("0");
                yjcText.setText("0");
            }
            historyList.setVisibility(View.GONE);
            moreArrow.setImageResource(R.drawable.card_mininfo_gray_down);
            // Stays disabled until the next successful response re-registers the click listener.
            detailToggleLayout.setClickable(false);
            Toast.makeText(this, JsonHelper.getString2(errorString, "message"), Toast.LENGTH_SHORT).show();
            if (historyRequest != null)
            {
                historyRequest = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if (historyRequest != null)
            {
                historyRequest = null;
            }
        }
    }
}
