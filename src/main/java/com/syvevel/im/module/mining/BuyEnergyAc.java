/*
 * Lets the user buy energy with either change or gold beans behind a payment-password check, and
 * reports the outcome to its caller as a result code. onCreate builds the views and, if the
 * network is up, loads both balances through UserInfoRequest. The text watcher then prices each
 * edit and enables the pay button only when the cost fits the balance of the selected mode. Pay
 * opens a bottom password dialog whose finished entry is checked by CheckPayPwdPresenter, which
 * calls back into onPayPwdChecked or onFailure; a pass sends BuyEnergyTask, whose success finishes
 * with RESULT_PAID. Mode flags, balances, dialogs and pending requests are shared fields that the
 * callbacks clear and onDestroy tears down.
 */
package com.syvevel.im.module.mining;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.async.BuyEnergyTask;
import com.syvevel.async.UserInfoRequest;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;

public class BuyEnergyAc extends Activity implements View.OnClickListener, CheckPayPwdView {

    private final static String TAG = "BuyEnergyAc";
    /**
     * Result codes handed to the caller: 1 after a completed purchase, 2 when the user leaves by
     * the back arrow or back key. This private RESULT_CANCELED hides Activity.RESULT_CANCELED,
     * whose value is 0, so a caller receives 2 here.
     */
    private final static int RESULT_PAID = 1;
    private final static int RESULT_CANCELED = 2;

    private ImageView backButton;
    private TextView buyEnergyText; //购买能量
    private EditText energyNumInput; //能量的数量
    private TextView payTypeMoney; //零钱支付
    private TextView payTypeGold; //金豆支付
    private TextView buyMoneyLabel;
    private TextView moneyText; //金额 or 金豆 (数量)
    private TextView descText; //余额或者金豆进行描述说明
    private Button payButton;

    /**
     * Selected pay mode, starting with change. onClick keeps at most one of the two true, but
     * tapping the selected mode again clears it, so both can be false; the watcher then leaves the
     * pay button disabled.
     */
    private boolean payByMoney = true;
    private boolean payByGold = false;

    /**
     * These stay null until loadUserInfo succeeds. While null, the balance check below throws, the
     * catch logs it, and the pay button stays disabled.
     */
    private String balanceMoney = null;
    private String balanceGold = null;

    /**
     * Set by showPayPwdDialog; onTextFinish dismisses and nulls it before the check starts, while
     * the cancel button only dismisses it and keeps the reference.
     */
    private Dialog payPwdDialog;
    private KeyboardHelper keyboardHelper;

    /**
     * Pending requests. userInfoRequest and propertyRequest are nulled by their own callbacks,
     * moneyRequest only by onFailure, and onDestroy stops whichever is still set.
     */
    private CheckPayPwdPresenter moneyRequest;
    private BuyEnergyTask propertyRequest;
    private UserInfoRequest userInfoRequest;

    /**
     * payLoadingDialog is non-cancelable and spans the password check and the purchase;
     * balanceLoadingDialog is cancelable and spans only the balance load.
     */
    private LoadingDialog2 payLoadingDialog;
    private LoadingDialog2 balanceLoadingDialog;

    /**
     * Binds the views and routes the back arrow, both mode labels and the pay button to onClick;
     * the watcher installed below is the only place the pay button is ever enabled.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.wallet_back);
        buyEnergyText = (TextView) findViewById(R.id.buy_energy);
        energyNumInput = (EditText) findViewById(R.id.energy_num);
        payTypeMoney = (TextView) findViewById(R.id.pay_type_money);
        payTypeGold = (TextView) findViewById(R.id.pay_type_gold);
        buyMoneyLabel = (TextView) findViewById(R.id.buy_money);
        moneyText = (TextView) findViewById(R.id.money);
        descText = (TextView) findViewById(R.id.desc);
        payButton = (Button) findViewById(R.id.btn_pay);

        payTypeMoney.setOnClickListener(this);
        payTypeGold.setOnClickListener(this);
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
        payButton.setEnabled(false);


        //输入能量数的时候计算所需金额
        energyNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every failure in here is caught and logged, and leaves the button disabled. That
                // covers unparsable input (Integer.valueOf rejects "1.5" in gold mode) and a
                // balance that hasn't loaded.
                try {
                    if (TextUtils.isEmpty(s)) { //输入框为空
                        moneyText.setText(null);
                        payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
                        payButton.setEnabled(false);
                    } else {
                        // Disabled up front so that an exception further down, or neither mode
                        // being selected, leaves the button off instead of in its last state.
                        payButton.setEnabled(false);
                        payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
                        if (payByMoney) {
                            buyMoneyLabel.setText(getResources().getString(R.string.amount));
                            // Change mode prices at 0.05 per unit. A float times a double gives a
                            // double, so the total is a double string: "10" shows "0.5", "20"
                            // shows "1.0".
                            float moneyTemp = Float.valueOf(s.toString().trim());
                            moneyText.setText(String.valueOf(moneyTemp * 0.05));
                            // The shown total is parsed back and compared with the balance; only a
                            // cost strictly above it blocks payment. With a balance of "0.5",
                            // entering "10" compares equal and enables the button, while "20"
                            // (cost 1.0) toasts and stays disabled.
                            if (Float.compare(Float.valueOf(moneyText.getText().toString().trim()), Float.valueOf(balanceMoney.trim())) > 0) {
                                ToastUtils2.showToast(BuyEnergyAc.this, getResources().getString(R.string.excess_balance));
                                payButton.setEnabled(false);
                                payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
                            } else {
                                payButton.setEnabled(true);
                                payButton.setBackgroundResource(R.drawable.mine_pay_select);
                            }
                        }

                        // Gold mode prices at 5 beans per unit in integer math: "10" shows "50",
                        // which is then compared with balanceGold by the same strictly-greater
                        // rule.
                        if (payByGold) {
                            buyMoneyLabel.setText(getResources().getString(R.string.mine_gold));
                            int goldTemp = Integer.valueOf(s.toString().trim());
                            moneyText.setText(String.valueOf(goldTemp * 5));

                            if (Float.compare(Float.valueOf(moneyText.getText().toString().trim()), Float.valueOf(balanceGold.trim())) > 0) {
                                ToastUtils2.showToast(BuyEnergyAc.this, "超过可用金豆！");
                                payButton.setEnabled(false);
                                payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
                            } else {
                                payButton.setEnabled(true);
                                payButton.setBackgroundResource(R.drawable.mine_pay_select);
                            }
                        }

                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Start-up order: inflate, bind views, then load balances, because the success callback
        // writes into descText, which initViews must already have bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_mining_buy_energy);

        initViews();

        // Without a network no request starts and no spinner is shown, only the toast; the
        // balances then stay unset for the life of this screen.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            balanceLoadingDialog = new LoadingDialog2(this);
            balanceLoadingDialog.setMessage("加载中,请稍后...");
            balanceLoadingDialog.setCancelable(true);
            balanceLoadingDialog.show();
            loadUserInfo();
        } else {
            ToastUtils2.showToast(this, "网络异常，无法连接服务器");
        }

    }

    //用户余额信息请求
    private void loadUserInfo() {
        // Credentials come from the application's stored user id, name and API token; the last
        // argument is the endpoint path for the request.
        userInfoRequest = new UserInfoRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(),
                YjbApplication.getInstance().getSpUtil().getApiToken(), "api/user.php");
        userInfoRequest.setSuccessListener(new UserInfoRequest.UserInfoSuccessCallback() {
            @Override
            public void onSuccess(String mMoney, String mGold) {
                try {
                    // Balances are kept as the strings the server sent and parsed by the watcher
                    // with Float.valueOf. Text already typed is not repriced here; the next edit
                    // picks them up.
                    balanceMoney = mMoney;
                    balanceGold = mGold;

                    Logger.log(TAG, "money==" + balanceMoney);
                    Logger.log(TAG, "mGold==" + balanceGold);
                    Logger.log(TAG, "pay_money=----" + payByMoney);

                    // Only the description for the mode selected when the load finishes is filled;
                    // the other one is built in onClick when the user switches.
                    if (payByMoney) {
                        if (!TextUtils.isEmpty(balanceMoney)) {
                            descText.setText("当前可用零钱" + balanceMoney + "元" + "\t\t" + "0.05元=1个能量");
                        } else {
                            descText.setText(null);
                        }
                    } else if (payByGold) {
                        if (!TextUtils.isEmpty(balanceGold)) {
                            descText.setText("当前可用金豆" + balanceGold + "个" + "\t\t" + "5金豆=1个能量");
                        } else {
                            descText.setText(null);
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs on every outcome, dismissing the spinner and dropping the request
                    // reference so onDestroy has nothing to cancel for a finished load.
                    if (balanceLoadingDialog != null) {
                        if (balanceLoadingDialog.isShowing()) {
                            balanceLoadingDialog.dismiss();
                        }
                        balanceLoadingDialog = null;
                    }
                    if (userInfoRequest != null) {
                        userInfoRequest = null;
                    }
                }
            }
        });

        // Balances are loaded once, in onCreate, so after a failure they stay null and the watcher
        // never enables payment on this screen.
        userInfoRequest.setFailureListener(new UserInfoRequest.UserInfoErrorCallback() {
            @Override
            public void onFailure(String error) {
                try {
                    // The literal "sendError" marks a timeout; any other error text is read as
                    // JSON and its "message" field is shown.
                    if (!TextUtils.isEmpty(error) && error.equals("sendError")) {
                        ToastUtils2.showToast(BuyEnergyAc.this, "网络请求超时，请重试");
                    } else {
                        ToastUtils2.showToast(BuyEnergyAc.this, JsonHelper.getString2(error, "message"));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (balanceLoadingDialog != null) {
                        if (balanceLoadingDialog.isShowing()) {
                            balanceLoadingDialog.dismiss();
                        }
                        balanceLoadingDialog = null;
                    }
                    if (userInfoRequest != null) {
                        userInfoRequest = null;
                    }
                }
            }
        });
        userInfoRequest.startRequest();
    }

    @Override
    public void onClick(View v) {
        // Every click path runs inside this try, so an exception is logged and the click is
        // otherwise ignored.
        try {
            switch (v.getId()) {
                case R.id.wallet_back:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.pay_type_money: //使用零钱支付
                    // Tapping the active mode only deselects it and switches its icon; the entered
                    // count and the total are kept as they are.
                    if (payByMoney) {
                        payByMoney = false;
                        setPayTypeIcon(payTypeMoney, R.drawable.buy_choose_hl_icon);
                    } else {
                        payByMoney = true;
                        payByGold = false;
                        buyMoneyLabel.setText("金额(¥)");
                        // Clearing the input fires the watcher with empty text, which blanks the
                        // total and disables the button, so a price from the other mode never
                        // carries over.
                        energyNumInput.setText(null);
                        moneyText.setText(null);
                        setPayTypeIcon(payTypeGold, R.drawable.buy_choose_hl_icon);
                        setPayTypeIcon(payTypeMoney, R.drawable.buy_choose_click_icon);
                        if (!TextUtils.isEmpty(balanceMoney)) {
                            descText.setText("当前可用零钱" + balanceMoney + "元" + "\t\t" + "0.05元=1个能量");
                        } else {
                            descText.setText(null);
                        }
                    }
                    break;
                case R.id.pay_type_gold: //使用金豆支付
                    if (payByGold) {
                        payByGold = false;
                        setPayTypeIcon(payTypeGold, R.drawable.buy_choose_hl_icon);
                    } else {
                        payByGold = true;
                        payByMoney = false;
                        energyNumInput.setText(null);
                        moneyText.setText(null);
                        buyMoneyLabel.setText("金豆(个)");
                        setPayTypeIcon(payTypeMoney, R.drawable.buy_choose_hl_icon);
                        setPayTypeIcon(payTypeGold, R.drawable.buy_choose_click_icon);
                        if (!TextUtils.isEmpty(balanceGold)) {
                            descText.setText("当前可用金豆" + balanceGold + "个" + "\t\t" + "5金豆=1个能量");
                        } else {
                            descText.setText(null);
                        }
                    }
                    break;
                case R.id.btn_pay:
                    // Emptiness and a selected pay type are checked here. The amount and balance
                    // check happened in the text watcher when the button was enabled.
                    if (TextUtils.isEmpty(energyNumInput.getText().toString().trim())) {
                        ToastUtils2.showToast(BuyEnergyAc.this, "请输入购买的能量数");
                    } else if (!payByMoney && !payByGold) {
                        ToastUtils2.showToast(BuyEnergyAc.this, "请选择支付方式");
                    } else {
                        showPayPwdDialog();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    //切换支付方式图标
    private void setPayTypeIcon(TextView view, int drawable) {
        try {
            view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawable), null, null, null);
            view.setCompoundDrawablePadding(15);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    //支付密码对话框弹出
    private void showPayPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        // The dialog is shown before its window is styled and its content is set; the window is
        // then made transparent, pinned to the bottom and stretched to full width.
        payPwdDialog = new Dialog(this);
        payPwdDialog.show();
        Window window = payPwdDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getWidth();
        wl.height = wm.getDefaultDisplay().getHeight() / 2;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        payPwdDialog.setContentView(view);

        // Bound to the keyboard view inside the dialog layout and then handed to the password
        // field's initStyle below.
        keyboardHelper = new KeyboardHelper(this, view, R.id.keyboardview, R.xml.hexkbd);
        PayPwdEditText ppe_pwd = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);
        TextView forget_pwd = (TextView) view.findViewById(R.id.forget_pwd);
        ImageView cancel = (ImageView) view.findViewById(R.id.cancel);

        ppe_pwd.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20, keyboardHelper);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request starts and the payPwdDialog field
                // keeps its reference.
                payPwdDialog.dismiss();
            }
        });

        ppe_pwd.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String str) {
                // Runs when the field reports a finished entry. The dialog closes first, then a
                // non-cancelable spinner covers the screen until the check or purchase callbacks
                // dismiss it.
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                    payPwdDialog = null;
                }
                payLoadingDialog = new LoadingDialog2(BuyEnergyAc.this);
                payLoadingDialog.setMessage("请求发送中,请稍后...");
                payLoadingDialog.setCancelable(false);
                payLoadingDialog.show();

                // Only the MD5 of the entered password is sent. The result comes back through
                // onPayPwdChecked or onFailure, because this activity is passed as the handler.
                moneyRequest = new CheckPayPwdPresenter(BuyEnergyAc.this, YjbApplication.getInstance().getSpUtil().getUserId(),
                        EncryptUtils.md5(str), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/money.php");
                moneyRequest.checkPayPwd();
            }
        });

        forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password-setting screen while the password dialog stays open
                // underneath.
                Intent intent = new Intent(BuyEnergyAc.this, SetPayPwdActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onPayPwdChecked(String s) {
        try {
            // Type "1" means change and "2" means gold. Pay is refused while neither mode is
            // selected.
            propertyRequest = new BuyEnergyTask(payByMoney ? "1" : (payByGold ? "2" : "1"), energyNumInput.getText().toString().trim(),
                    YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/property.php");
            propertyRequest.setSuccessListener(new BuyEnergyTask.OnSuccessListener() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // Reports 1 to the caller and closes; the finally block still runs and
                        // dismisses the spinner.
                        setResult(RESULT_PAID);
                        finish();
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (payLoadingDialog != null) {
                            payLoadingDialog.dismiss();
                            payLoadingDialog = null;
                        }
                        if (propertyRequest != null) {
                            propertyRequest = null;
                        }
                    }
                }
            });

            propertyRequest.setFailureListener(new BuyEnergyTask.OnFailureListener() {
                @Override
                public void onFailure(String error) {
                    try {
                        // Shows a custom toast; the finally block dismisses the spinner, leaving
                        // the screen open for another attempt.
                        showTips("购买失败");
                        if (payPwdDialog != null) {
                            payPwdDialog.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.log(TAG, e.toString());
                    } finally {
                        if (payLoadingDialog != null) {
                            payLoadingDialog.dismiss();
                            payLoadingDialog = null;
                        }
                        if (propertyRequest != null) {
                            propertyRequest = null;
                        }
                    }
                }
            });
            propertyRequest.send();
        } catch (Exception e) {
            // If building or sending the task throws, the spinner is dismissed here so the screen
            // is not left blocked.
            if (payLoadingDialog != null) {
                payLoadingDialog.dismiss();
                payLoadingDialog = null;
            }
            Logger.log(TAG, e.toString());
        }
    }

    private void showTips(String mTips) {
        try {
            View toastView = getLayoutInflater().inflate(R.layout.yjb_show_tips_addr, null);
            // An alpha of 100 out of 255 makes the tip's background partly transparent.
            toastView.getBackground().setAlpha(100);
            TextView copy_tips = (TextView) toastView.findViewById(R.id.copy_tips);
            copy_tips.setText(mTips);

            // Built on the application context with the custom view, short duration, placed at the
            // bottom centre.
            Toast toast = new Toast(YjbApplication.getInstance());
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onFailure(String message) {
        try {
            if (!TextUtils.isEmpty(message) && message.contains("sendError")) {
                ToastUtils2.showToast(BuyEnergyAc.this, "网络请求超时，请重试");
            } else {
                if (JsonHelper.getString2(message, "code").equals("500")) {
                    Intent intent = new Intent(BuyEnergyAc.this, SetPayPwdActivity.class);
                    startActivity(intent);
                }
                Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(message, "message"));
                if (JsonHelper.getString2(message, "code").equals("201") || JsonHelper.getString2(message, "code").equals("202")
                        || JsonHelper.getString2(message, "code").equals("400")) {
                    ToastUtils2.showToast(BuyEnergyAc.this, JsonHelper.getString2(message, "message"));
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // Runs on every outcome so the spinner from onTextFinish never outlives a failed
            // check.
            if (payLoadingDialog != null) {
                payLoadingDialog.dismiss();
                payLoadingDialog = null;
            }
            if (moneyRequest != null) {
                moneyRequest = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Open spinners are dismissed before the window goes away, then each request still
        // referenced is stopped through its own method: detach, cancel or cancelRequest.
        super.onDestroy();
        try {
            if (payLoadingDialog != null) {
                if (payLoadingDialog.isShowing()) payLoadingDialog.dismiss();
                payLoadingDialog = null;
            }

            if (balanceLoadingDialog != null) {
                if (balanceLoadingDialog.isShowing()) balanceLoadingDialog.dismiss();
                balanceLoadingDialog = null;
            }
            if (moneyRequest != null) {
                moneyRequest.detach();
                moneyRequest = null;
            }
            if (propertyRequest != null) {
                propertyRequest.cancel();
                propertyRequest = null;
            }
            if (userInfoRequest != null) {
                userInfoRequest.cancelRequest();
                userInfoRequest = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key ends with result 2, like the on-screen back arrow; returning true keeps the
        // default handler from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
