/*
 * Shows an exchange screen where the user converts cash to beans or beans to cash, previews the
 * converted amount as they type, and submits the exchange to the server. On start two independent
 * requests run: one loads the exchange rate into mExchgConfig and one loads the user's balances
 * into mUserBalance. Neither arrives in a fixed order, so the text watcher and submit handler
 * check each for null before using it. The popup switches mExMode, relabels the views and clears
 * the input. Submission checks the balance, asks for confirmation, then sends the previewed
 * converted amount and the mode number, finishing with RESULT_OK on success.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.WarningDialog;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.model.home.HomeBanner;
import com.syvevel.im.tryant.model.home.HomeTag;
import com.syvevel.im.tryant.request.ConfigValueFetcher;
import com.syvevel.im.tryant.request.ExchangeRequest;
import com.syvevel.im.tryant.request.GoldMoneyRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.math.BigDecimal;

public class MineExMoneyActivity extends Activity implements View.OnClickListener {
    public static final String TOTAL_GOLD_RMB = "total_gold_rmb";
    /**
     * Mode values are sent to the server as strings, so "1" and "2" are part of the exchange
     * request.
     */
    private static final int MODE_RMB_TO_GOLD = 1;
    private static final int MODE_GOLD_TO_RMB = 2;
    private static final String TAG = MineExMoneyActivity.class.getSimpleName();
    private PayPasswordDialog pd;
    private TextView mBalanceTv, mTotalMoneyTv, mSelectExTv, mGoldExMsgTv, mCanExMoneyTv;
    private TextView mYuanTv, mGoldTv, mExAmtsTv;
    private EditText mExAmtsEdt;
    private Button mSubmitBtn;
    /**
     * Holds MODE_RMB_TO_GOLD or MODE_GOLD_TO_RMB; it decides the preview formula, which balance is
     * checked and what doExchange sends.
     */
    private int mExMode;
    private PopupWindow pop;
    /**
     * Filled by getGoldRateMsg; its cfgVal is parsed as a long rate meaning how many beans one
     * yuan buys, and stays null until that request succeeds.
     */
    private HomeBanner mExchgConfig;
    /**
     * 当前余额
     */
    private HomeTag mUserBalance;
    private ImageView mExchangeBackIv;
    private Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found by initControl before setListener attaches watchers to them, and the
        // mode is set before the popup and requests so the first preview uses the cash-to-beans
        // formula.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
        }
        setContentView(R.layout.activity_mine_exmoney);
        initControl();
        setListener();
        mExMode = MODE_RMB_TO_GOLD;
        initPopupWindow();
        // Both requests are asynchronous; the screen stays usable before they return, but no
        // preview is computed until the rate arrives.
        getGoldRateMsg("RMB_CHANGE_GOLD");
        getConvertMoneyMsg();
    }


    private void initControl() {
        mExchangeBackIv = (ImageView) findViewById(R.id.back_mine);
        mTotalMoneyTv = (TextView) findViewById(R.id.total_money_tv);
        mSelectExTv = (TextView) findViewById(R.id.select_ex_tv);
        mBalanceTv = (TextView) findViewById(R.id.balace_tv);
        mGoldExMsgTv = (TextView) findViewById(R.id.gold_exmsg_tv);
        mCanExMoneyTv = (TextView) findViewById(R.id.canex_money_tv);
        mExAmtsEdt = (EditText) findViewById(R.id.examts_edt);
        mYuanTv = (TextView) findViewById(R.id.yuan_tv);
        mExAmtsTv = (TextView) findViewById(R.id.exrs_tv);
        mGoldTv = (TextView) findViewById(R.id.gold_tv);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);

        mExchangeBackIv.setClickable(true);
        mExchangeBackIv.setOnClickListener(this);

        mSelectExTv.setClickable(true);
        mSelectExTv.setOnClickListener(this);

        // setOnClickListener on the next line marks the view clickable again, so the button still
        // receives taps; its background is what signals whether the amount fits the balance.
        mSubmitBtn.setClickable(false);
        mSubmitBtn.setOnClickListener(this);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        // Limits input to two decimal places, adds a leading zero to a bare dot, and recomputes
        // the converted preview on every edit.
        mExAmtsEdt.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged and read in afterTextChanged to decide whether the last typed
            // character must be removed; it is only reassigned when the text contains a dot.
            boolean tag;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s.toString().contains(".")) {
                        int position = s.toString().lastIndexOf(".");
                        Logger.d(TAG, "s.length(): " + s.length());
                        Logger.d(TAG, "s.toString().lastIndexOf(.): " + s.toString().lastIndexOf("."));
                        // True when three or more characters follow the last dot, e.g. "1.234" has
                        // length 5 and dot at 1, 5 - 1 = 4, so tag becomes true.
                        if ((s.length() - position) >= 3 + 1) {
                            tag = true;
                        } else {
                            tag = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "mExAmtsEdtonTextChanged " + e.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                if (tag) {
                    // Drops the last character so "1.234" becomes "1.23", and moves the cursor to
                    // the end because setText resets it.
                    mExAmtsEdt.setText(s.toString().substring(0, s.toString().length() - 1));
                    mExAmtsEdt.setSelection(mExAmtsEdt.getText().length());
                }
                if (s.toString().startsWith(".")) {
                    // Turns ".5" into "0.5" so later parsing and display start with a digit.
                    mExAmtsEdt.setText("0" + s);
                    mExAmtsEdt.setSelection(mExAmtsEdt.getText().length());
                }
                // An empty field greys the button and clears the preview instead of trying to
                // parse an empty string.
                if (s.length() == 0) {
                    mSubmitBtn.setBackgroundResource(R.drawable.btn_exchange_nor);
                    mExAmtsTv.setText("");
                } else {
                    // Without the rate nothing can be computed, so the preview stays unchanged
                    // until getGoldRateMsg succeeds.
                    if (mExchgConfig != null) {
                        if (mExMode == MODE_GOLD_TO_RMB) {
                            /**
                             * 判断存在的钱是否满足兑换
                             */
                            if (mUserBalance != null) {
                                // Greys the button when the typed amount exceeds goldEqMoney; this
                                // only changes the look, and the real check happens again on
                                // submit.
                                if (Double.parseDouble(mUserBalance.goldEqMoney) < Double.parseDouble(mExAmtsEdt.getText().toString())) {
                                    mSubmitBtn.setBackgroundResource(R.drawable.btn_exchange_nor);
                                } else {
                                    mSubmitBtn.setBackgroundResource(R.drawable.submit_seletor);
                                }
                            }
                            //金豆兑人民币
                            long result = new BigDecimal(mExAmtsEdt.getText().toString()).multiply(new BigDecimal(Long.parseLong(mExchgConfig.cfgVal))).longValue();
                            mExAmtsTv.setText(String.valueOf(result));

                        } else if (mUserBalance != null) {//人民币兑金豆
                            // The typed amount is compared against moneyEqGold, the bean balance
                            // available in this mode.
                            if (Long.parseLong(mUserBalance.moneyEqGold) < Double.parseDouble(mExAmtsEdt.getText().toString())) {
                                mSubmitBtn.setBackgroundResource(R.drawable.btn_exchange_nor);
                            } else {
                                mSubmitBtn.setBackgroundResource(R.drawable.submit_seletor);
                            }
                            // Divides by the rate and rounds half up to two places, e.g. 7 with
                            // rate 3 gives 2.333... shown as 2.33, and 250 with rate 100 shows
                            // 2.5.
                            double result = Double.parseDouble(mExAmtsEdt.getText().toString()) / Long.parseLong(mExchgConfig.cfgVal);
                            BigDecimal bigmoney = new BigDecimal(result);
                            bigmoney = bigmoney.setScale(2, BigDecimal.ROUND_HALF_UP);
                            mExAmtsTv.setText("" + bigmoney.doubleValue());
                        }
                    }

                }
            }
        });
        // When the field loses focus a trailing dot is removed, so "12." becomes "12".
        mExAmtsEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText mEditText = (EditText) v;
                if (!hasFocus && mEditText.getText() != null) {
                    if (mEditText.getText().toString().endsWith(".")) {
                        mExAmtsEdt.setText(mEditText.getText().subSequence(0, mEditText.getText().length() - 1));
                        mExAmtsEdt.setSelection(mExAmtsEdt.getText().length());
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_mine:
                finish();
                break;
            case R.id.select_ex_tv:
                // The arrow is flipped up here and flipped back down by the popup's dismiss
                // listener.
                pop.showAsDropDown(v);
                Drawable sd = getResources().getDrawable(R.drawable.arr_up);
                mSelectExTv.setCompoundDrawablesWithIntrinsicBounds(null, null, sd, null);
                break;
            case R.id.submit_btn:
                // An empty amount stops submission with a prompt and no dialog.
                if (mExAmtsEdt.getText().toString().isEmpty()) {
                    ToastUtils2.showToast(this, "请输入兑换金额");
                    break;
                }
                // If balances have not loaded, the balance check is skipped and the flow goes
                // straight to confirmation.
                if (mUserBalance != null) {
                    if (mExMode == MODE_RMB_TO_GOLD) {
                        // This mode sets an integer-only input type, which is why the amount is
                        // parsed with Long.parseLong here.
                        if (Long.parseLong(mUserBalance.moneyEqGold) < Long.parseLong(mExAmtsEdt.getText().toString())) {
                            WarningDialog dialog = new WarningDialog(MineExMoneyActivity.this);
                            dialog.setTitleText("您的金豆余额不足\n当前余额：" + mUserBalance.moneyEqGold + "金豆");
                            dialog.setCancelText("取消");
                            dialog.setSureButton("去充值", new WarningDialog.SureCallback() {
                                @Override
                                public void onSure() {
                                    // The confirm button leads to the wallet screen so the user
                                    // can top up.
                                    startActivity(new Intent(MineExMoneyActivity.this, MineWalletActivity.class));
                                }
                            });
                            dialog.show();
                            break;
                        }
                    } else {
                        // The decimal input of this mode is compared as a double against
                        // goldEqMoney.
                        if (Double.parseDouble(mUserBalance.goldEqMoney) < Double.parseDouble(mExAmtsEdt.getText().toString())) {
                            WarningDialog dialog = new WarningDialog(MineExMoneyActivity.this);
                            dialog.setTitleText("您的现金余额不足\n当前余额：" + mUserBalance.goldEqMoney + "元");
                            dialog.setCancelText("取消");
                            dialog.setSureButton("去充值", new WarningDialog.SureCallback() {
                                @Override
                                public void onSure() {
                                    startActivity(new Intent(MineExMoneyActivity.this, MineWalletActivity.class));
                                }
                            });
                            dialog.show();
                            break;
                        }
                    }

                }
                mSubmitBtn.setClickable(true);
                mSubmitBtn.setBackgroundResource(R.drawable.submit_seletor);

                // The confirmation dialog is shown only once the amount is non-empty and either
                // within balance or unchecked.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setInverseBackgroundForced(true);
                builder.setMessage("请确认是否兑换？");
                builder.setPositiveButton("是",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Sends the converted preview text from mExAmtsTv, not the typed
                                // amount, along with the mode number as a string.
                                doExchange(mExAmtsTv.getText().toString(),
                                        String.valueOf(mExMode));
                                // Blocks repeat taps while the request is in flight; doExchange's
                                // error listener makes the button clickable again.
                                mSubmitBtn.setClickable(false);
                            }
                        });
                builder.setNegativeButton("否", null);
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast held in this field so it does not linger after the screen leaves the
        // foreground.
        if (toast != null) {
            toast.cancel();
        }
    }

    private void initPopupWindow() {
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popup_mine_selex, null, false);
        // Fixed width of 400 pixels; height follows the popup layout's content.
        int width = 400;
        int height = LayoutParams.WRAP_CONTENT;
        pop = new PopupWindow(popupWindow_view, width, height);
        pop.setTouchable(true);
        // Focusable with a background drawable set, so touches outside the popup dismiss it and
        // trigger the arrow reset below.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        final TextView mRmb2GoldTv = (TextView) popupWindow_view.findViewById(R.id.rmb2gold_tv);
        final TextView mGold2RmbTv = (TextView) popupWindow_view.findViewById(R.id.gold2rmb_tv);

        mRmb2GoldTv.setClickable(true);
        mRmb2GoldTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching mode relabels the balance and unit views, then clears the input so no
                // preview from the other formula remains.
                mExMode = MODE_RMB_TO_GOLD;// 人民币兑金豆
                mSelectExTv.setText("兑换金豆");
                mBalanceTv.setText("账户余额");
                if (mUserBalance != null) {
                    mTotalMoneyTv.setText("￥" + mUserBalance.money + "元");
                    mCanExMoneyTv.setText(mUserBalance.moneyEqGold + "金豆");
                }
                mYuanTv.setText("金豆");
                mGoldTv.setText("元");
                pop.dismiss();
                // Clearing the text re-enters the watcher with empty text, which greys the button
                // and blanks the preview.
                mExAmtsEdt.setText("");
                // Cash-to-beans accepts whole numbers only, matching the Long.parseLong balance
                // check on submit.
                mExAmtsEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });

        mGold2RmbTv.setClickable(true);
        mGold2RmbTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mExMode = MODE_GOLD_TO_RMB;// 金豆兑人民币
                mSelectExTv.setText("兑换人民币");
                mBalanceTv.setText("金豆余额");
                if (mUserBalance != null) {
                    mTotalMoneyTv.setText(mUserBalance.gold + "金豆");
                    mCanExMoneyTv.setText(mUserBalance.goldEqMoney + "元");
                }
                mYuanTv.setText("元");
                mGoldTv.setText("金豆");
                pop.dismiss();
                mExAmtsEdt.setText("");
                // Beans-to-cash allows decimals, which the watcher limits to two places.
                mExAmtsEdt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Drawable sd = getResources().getDrawable(R.drawable.arr_down);
                mSelectExTv.setCompoundDrawablesWithIntrinsicBounds(null, null, sd, null);
            }
        });

    }

    /**
     * 金豆汇率
     */
    private void getGoldRateMsg(String cfg_name) {
        // Requests the configuration entry named by cfg_name, here the cash-to-beans rate, for the
        // current account.
        ConfigValueFetcher task = new ConfigValueFetcher(cfg_name, YjbApplication
                .getInstance().getSpUtil().getAccountId(), "Android", "http://server.example/api/configure.php");
        task.setSuccessCallback(new ConfigValueFetcher.ConfigValueSuccessCallback() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    // The response's data object carries cfg_name, cfg_val and remark; cfg_val
                    // becomes the rate used by the watcher.
                    String data = JsonHelper.getStringField(arg0, "data");
                    mExchgConfig = new HomeBanner();
                    mExchgConfig.cfgName = JsonHelper.getStringField(data, "cfg_name");
                    mExchgConfig.cfgVal = JsonHelper.getStringField(data, "cfg_val");
                    mExchgConfig.remark = JsonHelper.getStringField(data, "remark");
                    mGoldExMsgTv.setText("当前汇率：1元 = " + mExchgConfig.cfgVal + "金豆");
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
        task.setErrorCallback(new ConfigValueFetcher.ConfigValueErrorCallback() {
            @Override
            public void onError(String err) {
                try {
                    ToastUtils2.showToast(MineExMoneyActivity.this, JsonHelper.getStringField(err, "message"));
                    mSubmitBtn.setClickable(true);
                    // The screen cannot compute anything without the rate, so a failed request
                    // shows the server message and closes it.
                    finish();
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
        task.send();
    }


    /**
     * 兑换
     *
     * @param exAmts
     * @param exMode
     */
    private void doExchange(String exAmts, String exMode) {
        // The account id is passed in two positions, followed by the converted amount, the mode
        // and the platform.
        ExchangeRequest task = new ExchangeRequest(YjbApplication.getInstance().getSpUtil().getAccountId(),
                exAmts, exMode, YjbApplication.getInstance().getSpUtil().getAccountId(),
                "Android", "https://server.example/api/exchange.php");
        task.setSuccessListener(new ExchangeRequest.ExchangeSuccessListener() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    ToastUtils2.showToast(MineExMoneyActivity.this, JsonHelper.getStringField(arg0, "message"));
                    // RESULT_OK tells the calling screen the exchange went through before this one
                    // closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
        task.setErrorListener(new ExchangeRequest.ExchangeErrorListener() {
            @Override
            public void onError(String err) {
                // Re-enabled first so a retry is possible even if the error body cannot be parsed.
                mSubmitBtn.setClickable(true);
                try {
                    ToastUtils2.showToast(MineExMoneyActivity.this, JsonHelper.getStringField(err, "message"));
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
        task.send();
    }

    private void getConvertMoneyMsg() {
        // Loads the user's cash and bean balances plus each one's converted equivalent for the
        // checks and labels.
        final GoldMoneyRequest task = new GoldMoneyRequest(YjbApplication.getInstance().getSpUtil().getAccountId(), YjbApplication.getInstance().getSpUtil().getAccountId(), "Android", "http://server.example/api/user.php");

        task.setSuccessListener(new GoldMoneyRequest.SuccessListener() {

            @Override
            public void onSuccess(String arg0) {
                try {
                    mUserBalance = new HomeTag();
                    String data = JsonHelper.getStringField(arg0, "data");
                    mUserBalance.gold = JsonHelper.getStringField(data, "gold");
                    mUserBalance.moneyEqGold = JsonHelper.getStringField(data, "money_eq_gold");
                    mUserBalance.money = JsonHelper.getStringField(data, "money");
                    mUserBalance.goldEqMoney = JsonHelper.getStringField(data, "gold_eq_money");
                    // Labels match the initial cash-to-beans mode; switching modes in the popup
                    // redraws them from the same mUserBalance.
                    mTotalMoneyTv.setText(mUserBalance.money + "元");
                    mCanExMoneyTv.setText(mUserBalance.moneyEqGold + "金豆");
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });

        task.setErrorListener(new GoldMoneyRequest.ErrorListener() {

            @Override
            public void onError(String err) {
                try {
                    // A failed balance load only shows the message; the screen stays open with the
                    // balance checks skipped.
                    ToastUtils2.showToast(MineExMoneyActivity.this, JsonHelper.getStringField(err, "message"));
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                }
            }
        });
        task.send();

    }
}
