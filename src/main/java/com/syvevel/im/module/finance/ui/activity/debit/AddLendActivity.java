/*
 * Form screen for adding a loan. setupView inflates the layout, wires the rows and seeds calendar
 * with today; tapping the repayment-date row hides the keyboard and opens a date wheel from today
 * to five years ahead, whose choice goes to the row text and back into calendar. Tapping the term
 * row opens AddLendTimeActivity. showPayPwdDialog builds a bottom payment-password dialog driven
 * by a custom keyboard.
 */
package com.syvevel.im.module.finance.ui.activity.debit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加借款界面
 */
public class AddLendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddLendActivity";

    private ImageView backButton;
    private TextView lastTimeText;
    private TextView lifeNumText;

    /**
     * Last chosen repayment date; it is the picker's starting date, so it must be set in setupView
     * before showDatePicker can run.
     */
    private Calendar calendar;
    private KeyboardHelper keyboard;
    /**
     * keyboard and dialog are replaced each time showPayPwdDialog runs; the cancel listener
     * dismisses whichever dialog this field holds at click time.
     */
    private Dialog dialog;

    @Override
    protected void setupView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_debit_add_lend);
        initViews();

        calendar = Calendar.getInstance();
        // set(year, month, day) changes only those three fields, so the time of day from
        // getInstance stays as it was.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        View titleLayout = findViewById(R.id.title_layout);
        // back is looked up inside title_layout, so the included title bar must hold an ImageView
        // with that id or the cast throws.
        backButton = (ImageView) titleLayout.findViewById(R.id.back);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lastTimeText = (TextView) findViewById(R.id.refund_last_time);
        lifeNumText = (TextView) findViewById(R.id.refund_life_num);
        // Both rows share this activity as listener; onClick tells them apart by view id.
        lastTimeText.setOnClickListener(this);
        lifeNumText.setOnClickListener(this);
    }

    @Override
    protected void setupData() {
    }

    /**
     * 显示支付密码对话框
     */
    private void showPayPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.finance_check_pay_pwd_dialog, null);
        dialog = new Dialog(this);
        dialog.show();

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A transparent background lets only the inflated layout draw, and BOTTOM gravity with
        // FILL_PARENT width turns the dialog into a full-width bottom panel.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        params.width = WindowManager.LayoutParams.FILL_PARENT;

        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.setContentView(view);
        // The helper is built on the inflated dialog view with the keyboardview id and the hexkbd
        // keyboard XML, and is then handed to initStyle for the password field.
        keyboard = new KeyboardHelper(this, view, R.id.keyboardview, R.xml.hexkbd);

        ImageView cancelView = (ImageView) view.findViewById(R.id.cancel);
        PayPwdEditText pwdEditText = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);
        TextView forgetView = (TextView) view.findViewById(R.id.forget_pwd);

        pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33F, R.color.color999999, R.color.color999999, 20, keyboard);
        final InputMethodManager imm = (InputMethodManager) pwdEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        /* 显示密码输入法键盘 */
        imm.showSoftInput(pwdEditText, 0);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
            }
        });

        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 显示日期选择器
            case R.id.refund_last_time:
                // 隐藏键盘
                QMUIKeyboardHelper.hideKeyboard(lastTimeText);
                showDatePicker();
                break;
            // 跳转到期限设置页面
            case R.id.refund_life_num:
                // Starts the term screen with no extras and without asking for a result.
                Intent intent = new Intent(this, AddLendTimeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 显示时间选择器
     */
    private void showDatePicker() {
        /**
         * 此处获取当前时间
         */
        Calendar selectedDate = Calendar.getInstance();
        /**
         * 最大时间为5年后
         */
        Calendar lastCalendar = Calendar.getInstance();
        selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        // The range runs from today to the same month and day five years on; a leap-day start
        // rolls to the next day, since Calendar is lenient by default.
        lastCalendar.set(selectedDate.get(Calendar.YEAR) + 5, selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

        // The builder enables only the three date wheels, starts at calendar, limits choices to
        // the range above, can be dismissed by tapping outside and does not wrap the wheels.
        new TimePickerView
                .Builder(this, new TimePickerView.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String dataTimeStr = formatDate(date);
                        lastTimeText.setText(dataTimeStr);
                        // formatDate gives an unpadded month and day, so the parts are found by
                        // the 年, 月 and 日 markers rather than fixed offsets. With a four-digit year
                        // and a one-digit month and day the indexes are 4, 6 and 8, giving
                        // substrings [0,4), [5,6) and [7,8); a month of 3 is stored as 2 because
                        // Calendar months start at 0.
                        int year_index = dataTimeStr.indexOf("年");
                        int month_index = dataTimeStr.indexOf("月");
                        int day_index = dataTimeStr.indexOf("日");
                        int year = Integer.parseInt(dataTimeStr.substring(0, year_index));
                        int month = Integer.parseInt(dataTimeStr.substring(year_index + 1, month_index));
                        int day = Integer.parseInt(dataTimeStr.substring(month_index + 1, day_index));
                        LogUtils.e(TAG, "YEAR=" + year + "month=" + month + "day=" + day);
                        calendar.set(year, month - 1, day);
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText("还款日期")
                .setRangDate(selectedDate, lastCalendar)
                .setDate(calendar)
                .setOutSideCancelable(true)
                .setContentSize(19)
                .isCyclic(false)
                .build().show();
    }

    /**
     * 格式化日期
     */
    private String formatDate(Date date) {
        // With no padding, a month or day below 10 gives a shorter string, which is why
        // onTimeSelect searches for the markers; the format uses the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
        return sdf.format(date);
    }
}
