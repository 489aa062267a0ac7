/*
 * Shows a coin summary for one day and a calendar strip whose viewed month and week row can be
 * swiped through. The constructor computes today's month layout and the week row holding today
 * before any view exists; initViews then builds the first grid and requests today's figures from
 * GetMgcHistoryPresenter. Tapping a grid cell records that date and issues a new request.
 * onSuccess writes the returned totals into the text views. Each category row opens
 * YJCTradeDetailsAc with a type code and either the tapped date or today. Swipes move viewWeek by
 * one row, then shiftMonth brings it back inside a valid month before a fresh grid replaces the
 * old one.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.GetMgcHistoryPresenter;
import com.syvevel.im.Presenter.Im.view.CoinHistoryCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.adapter.CalendarGridAdapter;
import com.syvevel.im.module.wallet.yjbwallet.util.CalendarUtil;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 金币明细
 */
public class YJCDetailAc extends Activity implements GestureDetector.OnGestureListener, CoinHistoryCallback {
	/**
	 * Tag passed to every Logger.log call in this activity.
	 */
	private String logTag = "YJCDetailAc";
	private TextView yearText;      //日历控制部分——年
	private TextView monthText;     //日历控制部分——月
	private TextView dayText;       //日历控制部分——日
	private ViewFlipper flipper = null;       //切换被选月的返回上个月或者返回下个月
	private CalendarGridAdapter calendarAdapter = null;    //引入适配器
	private PopupWindow popupWindow;
	private GridView gridView = null;           //日历控制部分
	private GestureDetector gestureDetector = null;
	private int currentYear = 0;      //日历初始部分-----年
	private int currentMonth = 0;    //日历初始部分-----月
	private int currentDay = 0;    //日历初始部分-----日
	//当天所在的周数
	private int firstWeekOffset = 0;
	//月份周数
	private int weekRowCount = 0;
	private String dateString = "";       //日历初始部分
	private ImageView backButton;   //返回
	private ImageView todayButton;   //切换至当月
	private LinearLayout dateLayout;

	/**
	 * Filled by initMonth with the day count of the month passed to it, and read by countWeekRows.
	 */
	private int firstWeekday = 0;  //当月天数
	private int leadingBlanks = 0; //每月1号是星期几
	private int weekRows = 0; //月份周数
	private CalendarUtil calendarUtil = null;
	/**
	 * Holds the leap-year flag that initMonth passes to getDaysOfMonth.
	 */
	private boolean anchorYear = false;
	/**
	 * Grid position of the highlighted cell; it is reused when a swipe builds a new adapter, so
	 * the same column stays selected.
	 */
	private int selectedIndex = 0;
	/**
	 * Day numbers from the current adapter, indexed by grid position; onItemClick reads the tapped
	 * day from here, so it must be refreshed whenever the adapter changes.
	 */
	private String[] dayLabels = new String[7];
	private RelativeLayout handLayout;
	private RelativeLayout cardLayout;
	private RelativeLayout intoLayout;
	private RelativeLayout outLayout;
	private RelativeLayout notLayout;
	private RelativeLayout balanceLayout;
	private TextView totalText;
	private TextView handText, cardText, intoText, outText, notText, balanceText;
	private SharePreferenceUtil spUtil;
	private GetMgcHistoryPresenter historyRequest;
	/**
	 * Today's date from Calendar, used for the first request and as the fallback date for the
	 * category rows.
	 */
	private int todayYear, todayMonth, todayDay;
	/**
	 * Date parts of the last tapped cell, as strings; they stay null until the first tap.
	 */
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;

	/**
	 * Removes the title bar and locks the screen to portrait before inflating the layout;
	 * requestWindowFeature has to come before setContentView or the platform rejects it.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.yjb_coin_detail);
		this.initViews();
		this.setListeners();
	}


	/**
	 * Binds the views, then shows the month and year computed in the constructor. It builds the
	 * first calendar grid for the viewed week row and starts the request for today's figures.
	 */
	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.yjb_coin_detail_back);
		handLayout = (RelativeLayout) this.findViewById(R.id.rl_yjb_coin_hand);
		cardLayout = (RelativeLayout) this.findViewById(R.id.rl_yjb_coin_card);
		intoLayout = (RelativeLayout) this.findViewById(R.id.rl_yjb_coin_into);
		outLayout = (RelativeLayout) this.findViewById(R.id.rl_yjb_coin_out);
		notLayout = (RelativeLayout) this.findViewById(R.id.rl_yjb_coin_not);
		balanceLayout = (RelativeLayout) this.findViewById(R.id.rl_yjb_coin_balance);
		handText = (TextView) this.findViewById(R.id.yjb_coin_detail_hand);
		cardText = (TextView) this.findViewById(R.id.yjb_coin_detail_card);
		intoText = (TextView) this.findViewById(R.id.yjb_coin_detail_into);
		outText = (TextView) this.findViewById(R.id.yjb_coin_detail_out);
		notText = (TextView) this.findViewById(R.id.yjb_coin_detail_not);
		balanceText = (TextView) this.findViewById(R.id.yjb_coin_detail_balance);
		todayButton = (ImageView) this.findViewById(R.id.yjb_coin_detail_today);
		dateLayout = (LinearLayout) this.findViewById(R.id.yjb_coin_detail_date);
		dayText = (TextView) this.findViewById(R.id.yjb_coin_detail_day);
		monthText = (TextView) this.findViewById(R.id.yjb_coin_detail_month);
		yearText = (TextView) this.findViewById(R.id.yjb_coin_detail_year);
		flipper = (ViewFlipper) this.findViewById(R.id.yjb_coin_detail_flipper);
		totalText = (TextView) this.findViewById(R.id.yjb_coin_detail_total);
		spUtil = YjbApplication.getInstance().getSpUtil();

		// currentMonth and currentYear were already set by the constructor, which runs before
		// onCreate.
		monthText.setText(currentMonth + "月");                            //显示当月
		yearText.setText(currentYear + "年");                                    //显示当年
		Logger.log(logTag, "tv_year=====" + yearText.getText().toString());
		Logger.log(logTag, "tv_month=====" + monthText.getText().toString());
		// Must exist before the grid is touched, because the grid's touch listener forwards every
		// event to it.
		gestureDetector = new GestureDetector(this);
		calendarAdapter = new CalendarGridAdapter(this, this.getResources(), viewYear, viewMonth, viewWeek, viewWeekRows, selectedIndex, viewWeek == 1);
		this.initGridView();
		dayLabels = calendarAdapter.getDayNumbers();
		gridView.setAdapter(calendarAdapter);
		// The adapter decides which cell starts highlighted; that position becomes the selection
		// that later swipes keep.
		selectedIndex = calendarAdapter.getCurrentPosition();
		gridView.setSelection(selectedIndex);
		flipper.addView(gridView, 0);
		Calendar todayCal = Calendar.getInstance();
		todayYear = todayCal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month the request expects.
		todayMonth = todayCal.get(Calendar.MONTH) + 1;
		todayDay = todayCal.get(Calendar.DAY_OF_MONTH);
		historyRequest = new GetMgcHistoryPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", todayYear + "", todayMonth + "", todayDay + "", "api/coin.php");
		historyRequest.fetchData();
	}
	/**
	 * Wires the back button and the five category rows. Each row starts YJCTradeDetailsAc with its
	 * own type code, "1" to "5", plus a year, month and day.
	 */
	private void setListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YJCDetailAc.this.finish();
			}
		});
		todayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		handLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent handIntent = new Intent(YJCDetailAc.this, YJCTradeDetailsAc.class);
				handIntent.putExtra("type", "1");
				// The three selected fields are only ever set together in onItemClick, so all
				// empty means no day has been tapped and today's date is sent instead.
				if (TextUtils.isEmpty(selectedYear) && TextUtils.isEmpty(selectedMonth) && TextUtils.isEmpty(selectedDay)) {
					handIntent.putExtra("year", todayYear + "");
					handIntent.putExtra("month", todayMonth + "");
					handIntent.putExtra("day", todayDay + "");

				} else {
					handIntent.putExtra("year", selectedYear);
					handIntent.putExtra("month", selectedMonth);
					handIntent.putExtra("day", selectedDay);
				}
				YJCDetailAc.this.startActivity(handIntent);
			}
		});
		cardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cardIntent = new Intent(YJCDetailAc.this, YJCTradeDetailsAc.class);
				cardIntent.putExtra("type", "2");
				if (TextUtils.isEmpty(selectedYear) && TextUtils.isEmpty(selectedMonth) && TextUtils.isEmpty(selectedDay)) {
					cardIntent.putExtra("year", todayYear + "");
					cardIntent.putExtra("month", todayMonth + "");
					cardIntent.putExtra("day", todayDay + "");

				} else {
					cardIntent.putExtra("year", selectedYear);
					cardIntent.putExtra("month", selectedMonth);
					cardIntent.putExtra("day", selectedDay);
				}
				YJCDetailAc.this.startActivity(cardIntent);
			}
		});
		intoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intoIntent = new Intent(YJCDetailAc.this, YJCTradeDetailsAc.class);
				intoIntent.putExtra("type", "3");
				if (TextUtils.isEmpty(selectedYear) && TextUtils.isEmpty(selectedMonth) && TextUtils.isEmpty(selectedDay)) {
					intoIntent.putExtra("year", todayYear + "");
					intoIntent.putExtra("month", todayMonth + "");
					intoIntent.putExtra("day", todayDay + "");

				} else {
					intoIntent.putExtra("year", selectedYear);
					intoIntent.putExtra("month", selectedMonth);
					intoIntent.putExtra("day", selectedDay);
				}
				YJCDetailAc.this.startActivity(intoIntent);
			}
		});
		outLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent outIntent = new Intent(YJCDetailAc.this, YJCTradeDetailsAc.class);
				outIntent.putExtra("type", "4");
				if (TextUtils.isEmpty(selectedYear) && TextUtils.isEmpty(selectedMonth) && TextUtils.isEmpty(selectedDay)) {
					outIntent.putExtra("year", todayYear + "");
					outIntent.putExtra("month", todayMonth + "");
					outIntent.putExtra("day", todayDay + "");

				} else {
					outIntent.putExtra("year", selectedYear);
					outIntent.putExtra("month", selectedMonth);
					outIntent.putExtra("day", selectedDay);
				}
				YJCDetailAc.this.startActivity(outIntent);
			}
		});
		notLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent notIntent = new Intent(YJCDetailAc.this, YJCTradeDetailsAc.class);
				notIntent.putExtra("type", "5");
				if (TextUtils.isEmpty(selectedYear) && TextUtils.isEmpty(selectedMonth) && TextUtils.isEmpty(selectedDay)) {
					notIntent.putExtra("year", todayYear + "");
					notIntent.putExtra("month", todayMonth + "");
					notIntent.putExtra("day", todayDay + "");

				} else {
					notIntent.putExtra("year", selectedYear);
					notIntent.putExtra("month", selectedMonth);
					notIntent.putExtra("day", selectedDay);
				}
				YJCDetailAc.this.startActivity(notIntent);
			}
		});
	}

	/**
	 * Reads each total from the "data" object of the response and shows it, prefixing four of them
	 * with "+". The presenter reference is dropped whether parsing succeeds or throws.
	 */
	@Override
	public void onSuccess(String result) {// 金币历史记录
		try {
			Logger.log(logTag, "showGetMgcHistorySuccess message=" + JsonHelper.getString2(result, "message"));
			// The "data" part is extracted again for each field, and every value is shown exactly
			// as the response gives it.
			String user_gold = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "user_gold");
			String handMine = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "handMine");
			String cardMine = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "cardMine");
			String turnIn = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "turnIn");
			String turnOut = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "turnOut");
			String inProcessAccount = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "inProcessAccount");
			String balance = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "balance");
			totalText.setText(user_gold);
			handText.setText("+" + handMine);
			cardText.setText("+" + cardMine);
			intoText.setText("+" + turnIn);
			outText.setText("+" + turnOut);
			notText.setText(inProcessAccount);
			balanceText.setText(balance);
			Logger.log(logTag, "user_gold=" + user_gold);
			Logger.log(logTag, "handMine=" + handMine);
			Logger.log(logTag, "cardMine=" + cardMine);
			Logger.log(logTag, "turnIn=" + turnIn);
			Logger.log(logTag, "turnOut=" + turnOut);
			Logger.log(logTag, "inProcessAccount=" + inProcessAccount);
			Logger.log(logTag, "balance=" + balance);
			if (historyRequest != null) {
				historyRequest = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (historyRequest != null) {
				historyRequest = null;
			}
		}

	}

	/**
	 * Drops the presenter reference on failure; the shown totals keep their previous values.
	 */
	@Override
	public void onError(String result) {
		try {
			if (historyRequest != null) {
				historyRequest = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (historyRequest != null) {
				historyRequest = null;
			}
		}
	}

	/**
	 * Month and week row the calendar currently shows; swipes change viewWeek, and shiftMonth
	 * keeps all four consistent.
	 */
	private int viewYear;
	private int viewMonth;
	private int viewDay;
	private int viewWeekRows;
	private int viewWeek;

	/**
	 * Runs before onCreate, so every calendar field is ready when initViews builds the first
	 * adapter. It reads today's date and lays out the current month. It then works out which week
	 * row holds today and normalises that row with shiftMonth.
	 */
	public YJCDetailAc() {
		Date date = new Date();
		// The "yyyy-M-d" pattern has no zero padding, so splitting on "-" gives plain numbers, for
		// example "2016-3-5" gives 2016, 3 and 5.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		dateString = sdf.format(date);
		currentYear = Integer.parseInt(dateString.split("-")[0]);
		currentMonth = Integer.parseInt(dateString.split("-")[1]);
		currentDay = Integer.parseInt(dateString.split("-")[2]);
		viewYear = currentYear;
		viewMonth = currentMonth;
		viewDay = currentDay;
		calendarUtil = new CalendarUtil();
		// initMonth must run first, because countWeekRows reads the day count and the weekday of
		// the 1st that it stores.
		this.initMonth(currentYear, currentMonth);
		weekRowCount = this.countWeekRows();
		viewWeekRows = weekRowCount;
		// A weekday value of 7 for the 1st is handled here without leading blanks; otherwise the
		// first row holds 7 - leadingBlanks days.
		if (leadingBlanks == 7) {
			firstWeekOffset = (currentDay / 7) + 1;
		} else {
			// Example: leadingBlanks 3 makes row 1 days 1 to 4; for day 15, 15 - 4 = 11, 11 % 7 =
			// 4, so the row is 11 / 7 + 2 = 3, which covers days 12 to 18.
			if (currentDay <= 7 - leadingBlanks) {
				firstWeekOffset = 1;
			} else {
				// A remainder of 0 means the day closes a full row. For example, with
				// leadingBlanks 3, day 11 gives (11 - 4) / 7 + 1 = 2.
				if ((currentDay - (7 - leadingBlanks)) % 7 == 0) {
					firstWeekOffset = (currentDay - (7 - leadingBlanks)) / 7 + 1;
				} else {
					firstWeekOffset = (currentDay - (7 - leadingBlanks)) / 7 + 2;
				}
			}
		}
		viewWeek = firstWeekOffset;
		// If today falls in the month's last row, shiftMonth may move the viewed row to row 1 of
		// the next month.
		this.shiftMonth();
	}

	/**
	 * 计算这个的月份的行数，也就是计算该月需要多少个周
	 */

	public int calcWeekRows(int year, int month) {

		// Same arithmetic as countWeekRows, but for any month passed in, without touching the
		// initMonth fields; it still overwrites weekRows.
		int firstWeekday = this.firstWeekdayOf(year, month);
		int daysInMonth = calendarUtil.getDaysOfMonth(calendarUtil.isLeapYear(year), month);

		// A weekday of 7 for the 1st means no leading blanks.
		if (firstWeekday == 7) {
			firstWeekday = 0;
		}

		// Rounds blanks plus days up to whole rows. For example, 3 blanks plus 31 days is 34, 34 %
		// 7 = 6, so 34 / 7 + 1 = 5 rows; 0 blanks plus 28 days gives exactly 4 rows.
		if ((firstWeekday + daysInMonth) % 7 == 0) {
			weekRows = (firstWeekday + daysInMonth) / 7;
		} else {
			weekRows = (firstWeekday + daysInMonth) / 7 + 1;
		}

		return weekRows;
	}

	/**
	 * Weekday of the 1st as CalendarUtil numbers it, where 7 is treated elsewhere as zero leading
	 * blanks.
	 */
	public int firstWeekdayOf(int year, int month) {
		return calendarUtil.getWeekdayOfFirstDay(year, month);
	}

	/**
	 * Despite its name, returns the weekday of the month's last day, found by passing the day
	 * count as the day; shiftMonth compares this value with 6.
	 */
	public int daysInMonth(int year, int month) {
		return calendarUtil.getWeekdayOfDate(year, month, calendarUtil.getDaysOfMonth(calendarUtil.isLeapYear(year), month));
	}

	/**
	 * Stores the leap-year flag, the day count and the weekday of the 1st in fields, for
	 * countWeekRows to read later.
	 */
	public void initMonth(int year, int month) {
		anchorYear = calendarUtil.isLeapYear(year);
		firstWeekday = calendarUtil.getDaysOfMonth(anchorYear, month);
		leadingBlanks = calendarUtil.getWeekdayOfFirstDay(year, month);
	}

	public int countWeekRows() {
		// A weekday of 7 counts as zero leading blanks, as in calcWeekRows.
		int weekday = this.leadingBlanks != 7 ? this.leadingBlanks : 0;
		if ((firstWeekday + weekday) % 7 == 0) {
			weekRows = (weekday + firstWeekday) / 7;
		} else {
			weekRows = (weekday + firstWeekday) / 7 + 1;
		}
		return weekRows;
	}

	/**
	 * 初始化gridview布局界面
	 */
	private void initGridView() {
		// Builds a fresh seven-column grid each time and assigns it to gridView, so the listeners
		// set here always belong to the grid on screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView = new GridView(this);
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		// Sends grid touches to the activity's gesture detector, so a swipe that starts on the
		// grid reaches onFling.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// A tap highlights the cell and updates the header from the adapter's month and year at
		// that position, which may differ from the viewed month. It then stores the date and
		// requests that day's figures.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// Index matches the adapter's positions, because dayLabels is refreshed every time
				// a new adapter is set.
				String scheduleDay = dayLabels[position];  //这一天的阳历

				Logger.log(logTag, "day=" + scheduleDay);
				//点击事件触发改变被选中日期的颜色
				selectedIndex = position;
				// notifyDataSetChanged redraws the cells so the highlight moves to the tapped
				// position.
				calendarAdapter.setSelectedPosition(position);
				calendarAdapter.notifyDataSetChanged();
				monthText.setText((calendarAdapter.getMonthAt(selectedIndex) + "月"));
				yearText.setText((calendarAdapter.getYearAt(selectedIndex) + "年"));
				dayText.setText(scheduleDay + "");
				// Takes the first four characters of text like "2016年", which assumes a four-digit
				// year.
				selectedYear = yearText.getText().toString().substring(0, 4);
				// Strips the trailing "月", for example "12月" becomes "12".
				selectedMonth = monthText.getText().toString().substring(0, monthText.getText().toString().length() - 1);
				selectedDay = dayText.getText().toString();
				// A new presenter is created for each tap and replaces the reference in
				// historyRequest.
				historyRequest = new GetMgcHistoryPresenter(YJCDetailAc.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", selectedYear, selectedMonth, selectedDay, "api/coin.php");
				historyRequest.fetchData();
			}
		});
		gridView.setLayoutParams(params);
	}
	private static int savedPosition = 0;
	private static int cachedWeek = 0;
	private static int cachedDay = 0;
	private static final String[] yearLabels = {
			"2015年",
			"2016年",
			"2017年"};
	private static final String[] monthLabels = {
			"1月",
			"2月",
			"3月",
			"4月",
			"5月",
			"6月",
			"7月",
			"8月",
			"9月",
			"10月",
			"11月",
			"12月",
	};

	/**
	 * Restores full window opacity through setWindowAlpha when a popup is dismissed.
	 */
	class PopupDismissListener implements PopupWindow.OnDismissListener {
		//popupwindow关闭时设置activity恢复原来的亮度
		@Override
		public void onDismiss() {
			YJCDetailAc.this.setWindowAlpha(1.0f);
		}
	}


	/**
	 * Resets the static savedPosition each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		savedPosition = 0;
	}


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
	 * Brings viewWeek back inside viewMonth after a swipe. Past the last row, it moves to row 1 of
	 * the next month, rolling December over into January of the next year. Before row 1, it moves
	 * to the previous month at its last row if that month ends on a Saturday, else at row
	 * viewWeekRows - 1.
	 */
	public void shiftMonth() {
		if (viewWeek > viewWeekRows) {

			// Moving past December rolls over to January and increments viewYear.
			if (viewMonth + 1 <= 12) {
				viewMonth = viewMonth + 1;
			} else {
				viewMonth = 1;
				viewYear = viewYear + 1;
			}
			viewWeek = 1;
			// The new month's row count must be recomputed, or the next swipe would compare
			// viewWeek against the old month's rows.
			viewWeekRows = calcWeekRows(viewYear, viewMonth);

		} else if (viewWeek == viewWeekRows) {

			// When the last day's weekday is 6, the last row stays in this month. Otherwise the
			// row is shown as row 1 of the next month.
			if (daysInMonth(viewYear, viewMonth) == 6) {
			} else {
				if (viewMonth + 1 <= 12) {
					viewMonth = viewMonth + 1;
				} else {
					viewMonth = 1;
					viewYear = viewYear + 1;
				}
				viewWeek = 1;
				viewWeekRows = calcWeekRows(viewYear, viewMonth);
			}
		} else if (viewWeek < 1) {

			// Moving back from January goes to December of the previous year.
			if (viewMonth - 1 >= 1) {
				viewMonth = viewMonth - 1;
			} else {
				viewMonth = 12;
				viewYear = viewYear - 1;
			}

			viewWeekRows = calcWeekRows(viewYear, viewMonth);
			// Example: if the previous month has 5 rows and its last day's weekday is not 6,
			// viewWeek becomes 4.
			viewWeek = daysInMonth(viewYear, viewMonth) == 6 ? viewWeekRows : viewWeekRows - 1;
		}

	}

	/**
	 * A horizontal move of more than 80 pixels is a swipe. Leftward moves the view forward one
	 * week row and rightward moves it back. Each swipe builds a new grid and adapter for the
	 * adjusted month and row, animates to it, and discards the old grid.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		boolean isfling = false;
		// Start x greater than end x means the finger moved left.
		if (e1.getX() - e2.getX() > 80) {
			// initGridView must run first, so the adapter below is set on the new grid rather than
			// on the one being removed.
			this.initGridView();
			viewWeek = viewWeek + 1;
			this.shiftMonth();
			// The header is read at the kept selectedIndex, so it follows whatever date now sits
			// in that column.
			calendarAdapter = new CalendarGridAdapter(this, this.getResources(), viewYear, viewMonth, viewWeek, viewWeekRows, selectedIndex, viewWeek == 1);
			dayLabels = calendarAdapter.getDayNumbers();
			gridView.setAdapter(calendarAdapter);
			monthText.setText((calendarAdapter.getMonthAt(selectedIndex) + "月"));
			yearText.setText((calendarAdapter.getYearAt(selectedIndex) + "年"));

			// The new grid is placed after the current one, so the flipper holds exactly two
			// children during the transition.
			flipper.addView(gridView, 1);
			calendarAdapter.setSelectedPosition(selectedIndex);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

			flipper.showNext();
			// Removing index 0 leaves only the new grid, so index 1 is free for the next swipe.
			flipper.removeViewAt(0);
			isfling = true;
		} else if (e1.getX() - e2.getX() < -80) {
			this.initGridView();
			viewWeek = viewWeek - 1;
			this.shiftMonth();
			calendarAdapter = new CalendarGridAdapter(this, this.getResources(), viewYear, viewMonth, viewWeek, viewWeekRows, selectedIndex, viewWeek == 1);
			dayLabels = calendarAdapter.getDayNumbers();
			gridView.setAdapter(calendarAdapter);
			monthText.setText((calendarAdapter.getMonthAt(selectedIndex) + "月"));
			yearText.setText((calendarAdapter.getYearAt(selectedIndex) + "年"));

			flipper.addView(gridView, 1);
			calendarAdapter.setSelectedPosition(selectedIndex);
			flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));

			// With two children and the old grid showing at index 0, showPrevious wraps around to
			// the new grid at index 1.
			flipper.showPrevious();
			flipper.removeViewAt(0);
			isfling = true;
		}

		return isfling;
	}

	/**
	 * Touches outside the grid also reach the gesture detector, so a swipe anywhere on the screen
	 * can change the week.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	/**
	 * Sets the opacity of the whole activity window, from 0 for invisible to 1 for fully opaque.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}
}
