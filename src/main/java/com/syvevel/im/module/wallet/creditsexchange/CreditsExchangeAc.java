/*
 * Sends a chosen amount of credits to a mall account found by phone number. Typing an 11-character
 * number in telEdit starts a username lookup, whose callbacks store resultCode, mallUsername and
 * errorMessage. Picking a fixed tier or typing a custom amount writes the amount into
 * payCreditText. Submit opens a bottom dialog for the pay password; the finished entry goes
 * through EncryptUtils.md5 and is checked by CheckPayPwdPresenter. When that check succeeds and a
 * mall username is known, TransferMallScorePresenter sends the payCreditText amount, and its
 * result opens a success or failure screen while a non-cancelable loading dialog covers the wait.
 */
package com.syvevel.im.module.wallet.creditsexchange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.im.Presenter.Im.view.PayPwdCheckCallback;
import com.syvevel.im.Presenter.Im.view.TransferMallScoreView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.GetMallUsernamePresenter;
import com.syvevel.im.Presenter.Im.TransferMallScorePresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.tools.PhoneUtil;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.EncryptUtils;

/**
 * 积分商城积分兑换
 */

public class CreditsExchangeAc extends Activity implements PayPwdCheckCallback, TransferMallScoreView, CheckPayPwdView{
    //返回按钮
    private ImageView backIcon;
    //兑换记录
    private TextView detailText;
    //积分余额
    private TextView balanceText;
    /**
     * Six selectable tiles: the first five carry fixed amounts set in their click handlers, and
     * the sixth stands for the custom amount typed into customAmountEdit.
     */
    private RelativeLayout tier1Layout;
    private RelativeLayout tier2Layout;
    private RelativeLayout tier3Layout;
    private RelativeLayout tier4Layout;
    private RelativeLayout tier5Layout;
    private RelativeLayout tier6Layout;
    /**
     * Tick marks exist for tiers one to five only; the custom tile has no tick, so choosing it
     * just hides all five.
     */
    private ImageView tier1Check;
    private ImageView tier2Check;
    private ImageView tier3Check;
    private ImageView tier4Check;
    private ImageView tier5Check;
    //手机号码输入框
    private EditText telEdit;
    //账户
    private TextView usernameText;
    //用户名不存在布局
    private LinearLayout noUserLayout;
    //注册文字
    private TextView registerText;
    //档次1金额
    private TextView tier1Money;
    //档次2金额
    private TextView tier2Money;
    //档次3金额
    private TextView tier3Money;
    //档次4金额
    private TextView tier4Money;
    //档次5金额
    private TextView tier5Money;
    //档次1积分
    private TextView tier1Credit;
    //档次2积分
    private TextView tier2Credit;
    //档次3积分
    private TextView tier3Credit;
    //档次4积分
    private TextView tier4Credit;
    //档次5积分
    private TextView tier5Credit;
    //自定义金额
    private EditText customAmountEdit;
    //索要支付金额
    private TextView payMoneyText;
    //索要支付积分
    private TextView payCreditText;
    //提交按钮
    private Button submitButton;
    //使用说明布局
    private RelativeLayout useTipLayout;
    //获取商城账户
    private GetMallUsernamePresenter usernameTask;
    //积分转账
    private TransferMallScorePresenter transferTask;
    //检测支付密码任务
    private CheckPayPwdPresenter payTask;
    //加载框
    private LoadingDialog2 loadingDialog;
    //SharePreferenceUtil
    private SharePreferenceUtil spUtil;
    //支付弹框
    private Dialog payPwdDialog;
    //支付密码
    private String payPassword;
    //键盘工具
    private KeyboardHelper keyboardHelper;
    //积分余额
    private String balance;
    //商城用户名
    private String mallUsername;
    //返回码
    private String resultCode;
    //错误提示
    private String errorMessage;

    private String logTag = CreditsExchangeAc.class.getSimpleName();

    /**
     * The no-title feature is requested before setContentView, as Android requires, and
     * changeAppLanguage also runs before the layout is inflated. Portrait is set only when a
     * different orientation was requested.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.credits_exchange);
        // initViews must run first because bindListeners attaches handlers to the views it looks
        // up, and those views must all be found in credits_exchange.
        initViews();
        bindListeners();
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.credits_exchange_back);
        detailText = (TextView) findViewById(R.id.credits_exchange_detail);
        balanceText = (TextView) findViewById(R.id.credits_exchange_blance);
        telEdit = (EditText) findViewById(R.id.credits_exchange_tel);
        usernameText = (TextView) findViewById(R.id.credits_exchange_username);
        noUserLayout = (LinearLayout) findViewById(R.id.credits_exchange_nouser);
        registerText = (TextView) findViewById(R.id.credits_exchange_register);
        tier1Layout = (RelativeLayout) findViewById(R.id.rl_credits_exchange1);
        tier2Layout = (RelativeLayout) findViewById(R.id.rl_credits_exchange2);
        tier3Layout = (RelativeLayout) findViewById(R.id.rl_credits_exchange3);
        tier4Layout = (RelativeLayout) findViewById(R.id.rl_credits_exchange4);
        tier5Layout = (RelativeLayout) findViewById(R.id.rl_credits_exchange5);
        tier6Layout = (RelativeLayout) findViewById(R.id.rl_credits_exchange6);
        tier1Check = (ImageView) findViewById(R.id.credits_exchange_choose1);
        tier2Check = (ImageView) findViewById(R.id.credits_exchange_choose2);
        tier3Check = (ImageView) findViewById(R.id.credits_exchange_choose3);
        tier4Check = (ImageView) findViewById(R.id.credits_exchange_choose4);
        tier5Check = (ImageView) findViewById(R.id.credits_exchange_choose5);
        tier1Money = (TextView) findViewById(R.id.credits_exchange_money1);
        tier2Money = (TextView) findViewById(R.id.credits_exchange_money2);
        tier3Money = (TextView) findViewById(R.id.credits_exchange_money3);
        tier4Money = (TextView) findViewById(R.id.credits_exchange_money4);
        tier5Money = (TextView) findViewById(R.id.credits_exchange_money5);
        tier1Credit = (TextView) findViewById(R.id.credits_exchange_credit1);
        tier2Credit = (TextView) findViewById(R.id.credits_exchange_credit2);
        tier3Credit = (TextView) findViewById(R.id.credits_exchange_credit3);
        tier4Credit = (TextView) findViewById(R.id.credits_exchange_credit4);
        tier5Credit = (TextView) findViewById(R.id.credits_exchange_credit5);
        customAmountEdit = (EditText) findViewById(R.id.credits_exchange_edit);
        payMoneyText = (TextView) findViewById(R.id.credits_exchange_pay_money);
        payCreditText = (TextView) findViewById(R.id.credits_exchange_pay_credit);
        submitButton = (Button) findViewById(R.id.credits_exchange_sub);
        useTipLayout = (RelativeLayout) findViewById(R.id.credits_exchange_usetip);

        // spUtil supplies the user identifier and user id sent with every presenter request made
        // from this screen.
        spUtil = YjbApplication.getInstance().getSpUtil();
        // The balance comes only from the launching Intent's "balance" extra and is shown as
        // given; when the extra is absent, getStringExtra returns null and the label shows empty
        // text.
        balance = (String) getIntent().getStringExtra("balance");
        balanceText.setText(balance);
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
finish();
            }
        });

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exchange history screen with no extras.
                Intent intent = new Intent(CreditsExchangeAc.this, CreditsExchangeDetailAc.class);
                startActivity(intent);
            }
        });

        // Tier one writes its amount into its own tile labels and into payMoneyText and
        // payCreditText, then highlights its tile and tick and greys the rest. payCreditText is
        // what a later transfer sends, so choosing tier one and confirming sends "10".
        tier1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tier1Money.setText("10元");
                tier1Credit.setText("10积分");
                payMoneyText.setText("10元  [兑换");
                payCreditText.setText("10");
                tier1Layout.setBackgroundResource(R.drawable.rectangle_orange);
                tier2Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier3Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier4Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier5Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier6Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier1Check.setVisibility(View.VISIBLE);
                tier2Check.setVisibility(View.GONE);
                tier3Check.setVisibility(View.GONE);
                tier4Check.setVisibility(View.GONE);
                tier5Check.setVisibility(View.GONE);
            }
        });

        // Same pattern as tier one with 50: payCreditText becomes "50" and only the second tile is
        // orange.
        tier2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tier2Money.setText("50元");
                tier2Credit.setText("50积分");
                payMoneyText.setText("50元  [兑换");
                payCreditText.setText("50");
                tier1Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier2Layout.setBackgroundResource(R.drawable.rectangle_orange);
                tier3Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier4Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier5Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier6Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier1Check.setVisibility(View.GONE);
                tier2Check.setVisibility(View.VISIBLE);
                tier3Check.setVisibility(View.GONE);
                tier4Check.setVisibility(View.GONE);
                tier5Check.setVisibility(View.GONE);
            }
        });

        // Tiers three to five repeat the pattern with 100, 200 and 500. Each handler must grey
        // every other tile and hide every other tick itself, because no shared method keeps the
        // single-selection look.
        tier3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tier3Money.setText("100元");
                tier3Credit.setText("100积分");
                payMoneyText.setText("100元  [兑换");
                payCreditText.setText("100");
                tier1Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier2Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier3Layout.setBackgroundResource(R.drawable.rectangle_orange);
                tier4Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier5Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier6Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier1Check.setVisibility(View.GONE);
                tier2Check.setVisibility(View.GONE);
                tier3Check.setVisibility(View.VISIBLE);
                tier4Check.setVisibility(View.GONE);
                tier5Check.setVisibility(View.GONE);
            }
        });

        tier4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tier4Money.setText("200元");
                tier4Credit.setText("200积分");
                payMoneyText.setText("200元  [兑换");
                payCreditText.setText("200");
                tier1Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier2Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier3Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier4Layout.setBackgroundResource(R.drawable.rectangle_orange);
                tier5Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier6Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier1Check.setVisibility(View.GONE);
                tier2Check.setVisibility(View.GONE);
                tier3Check.setVisibility(View.GONE);
                tier4Check.setVisibility(View.VISIBLE);
                tier5Check.setVisibility(View.GONE);
            }
        });

        tier5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tier5Money.setText("500元");
                tier5Credit.setText("500积分");
                payMoneyText.setText("500元  [兑换");
                payCreditText.setText("500");
                tier1Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier2Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier3Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier4Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier5Layout.setBackgroundResource(R.drawable.rectangle_orange);
                tier6Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier1Check.setVisibility(View.GONE);
                tier2Check.setVisibility(View.GONE);
                tier3Check.setVisibility(View.GONE);
                tier4Check.setVisibility(View.GONE);
                tier5Check.setVisibility(View.VISIBLE);
            }
        });

        // Highlights the custom tile and hides all ticks, but leaves payMoneyText and
        // payCreditText untouched. A previously chosen tier amount therefore stays as the amount
        // to send until customAmountEdit changes.
        tier6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tier1Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier2Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier3Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier4Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier5Layout.setBackgroundResource(R.drawable.rectangle_gray);
                tier6Layout.setBackgroundResource(R.drawable.rectangle_orange);
                tier1Check.setVisibility(View.GONE);
                tier2Check.setVisibility(View.GONE);
                tier3Check.setVisibility(View.GONE);
                tier4Check.setVisibility(View.GONE);
                tier5Check.setVisibility(View.GONE);
            }
        });

        // Typing a custom amount selects the custom tile and copies the raw text into both summary
        // labels. For input 35, payMoneyText reads "35元  [兑换" and payCreditText reads "35", which
        // is the value later transferred.
        customAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(customAmountEdit.getText().toString())) {
                    tier1Layout.setBackgroundResource(R.drawable.rectangle_gray);
                    tier2Layout.setBackgroundResource(R.drawable.rectangle_gray);
                    tier3Layout.setBackgroundResource(R.drawable.rectangle_gray);
                    tier4Layout.setBackgroundResource(R.drawable.rectangle_gray);
                    tier5Layout.setBackgroundResource(R.drawable.rectangle_gray);
                    tier6Layout.setBackgroundResource(R.drawable.rectangle_orange);
                    tier1Check.setVisibility(View.GONE);
                    tier2Check.setVisibility(View.GONE);
                    tier3Check.setVisibility(View.GONE);
                    tier4Check.setVisibility(View.GONE);
                    tier5Check.setVisibility(View.GONE);
                    payMoneyText.setText(customAmountEdit.getText().toString() + "元  [兑换");
                    payCreditText.setText(customAmountEdit.getText().toString());
                } else {
                    // Clearing the field resets both summaries to 0 but leaves the custom tile
                    // highlighted.
                    payMoneyText.setText("0元  [兑换");
                    payCreditText.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        telEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops the previous lookup result until a new one answers.
                resultCode = null;
                mallUsername = null;
                // Only a text of exactly 11 characters starts a lookup; a shorter or longer
                // non-empty text shows the no-user row instead. The lookup's answer arrives later
                // in the callbacks that set resultCode and mallUsername.
                if (!TextUtils.isEmpty(telEdit.getText().toString())) {
                    if (telEdit.getText().toString().length() == 11) {
                        // A new presenter is created for each qualifying edit, replacing the
                        // previous reference. The request goes to api/mall_score.php with the
                        // user's identifier, the typed number and the user id.
                        usernameTask = new GetMallUsernamePresenter(CreditsExchangeAc.this, spUtil.getUserIdentifier(), telEdit.getText().toString(), spUtil.getUserId(), "Android", "api/mall_score.php");
                        usernameTask.fetchData();
                    } else {
                        usernameText.setVisibility(View.GONE);
                        noUserLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after the branch above and overrides it: when PhoneUtil.isMobileNumber
                // rejects the text, or the field is empty, both the username label and the no-user
                // row are hidden.
                if (!PhoneUtil.isMobileNumber(telEdit.getText().toString()) || TextUtils.isEmpty(telEdit.getText().toString())) {
                    usernameText.setVisibility(View.GONE);
                    noUserLayout.setVisibility(View.GONE);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number, then format, then the lookup outcome.
                // resultCode must equal "200", and only a lookup answer for the current text can
                // set it, because every edit nulls it first. Otherwise the toast shows
                // errorMessage as last stored by the lookup error callback.
                if (TextUtils.isEmpty(telEdit.getText().toString())) {
                    Toast.makeText(CreditsExchangeAc.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                } else if (!PhoneUtil.isMobileNumber(telEdit.getText().toString())) {
                    Toast.makeText(CreditsExchangeAc.this, "手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
                } else if (!"200".equals(resultCode)) {
                    Toast.makeText(CreditsExchangeAc.this, errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    //积分转账
                    showPayPwdDialog();
                }
            }
        });

        // Setting a listener makes the layout clickable, so taps on it stop here instead of
        // reaching views beneath it.
        useTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //此处拦截直穿事件
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mall registration screen with the extra "type" set to "2".
                Intent intent = new Intent(CreditsExchangeAc.this, CreditsExchangeShopRegAc.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });

    }

    /**
     * 弹出支付密码弹框
     */
    private void showPayPwdDialog() {
        // Each call inflates a fresh layout and builds a new Dialog, which is assigned to
        // payPwdDialog.
        View mView = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        payPwdDialog = new Dialog(this);
        payPwdDialog.show();
        Window window = payPwdDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is made transparent, pinned to the bottom and stretched to full screen width.
        // Its height ends as WRAP_CONTENT, which is the value applied by setAttributes.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //从bottom弹出
        window.setGravity(Gravity.BOTTOM);
        //屏幕宽填满（底部）
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //获取屏幕宽
        int screenwidth = this.getWindowManager().getDefaultDisplay().getWidth();
        //获取屏幕高
        int screenheight = this.getWindowManager().getDefaultDisplay().getHeight();
        //设置大小
        lp.height = screenheight / 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        payPwdDialog.setContentView(mView);
        // The KeyboardHelper is built on the inflated view with the key layout from R.xml.hexkbd
        // and is handed to the password field through initStyle.
        keyboardHelper = new KeyboardHelper(this, mView, R.id.keyboardview, R.xml.hexkbd);
        final PayPwdEditText payText = (PayPwdEditText) mView.findViewById(R.id.ppe_pwd);
        TextView forgetPwd = (TextView) mView.findViewById(R.id.forget_pwd);
        ImageView cancel = (ImageView) mView.findViewById(R.id.cancel);
        payText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999,
                R.color.color999999, 20, keyboardHelper);
        //取消弹框
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog; payPwdDialog keeps pointing at it until the
                // next showPayPwdDialog replaces it.
                payPwdDialog.dismiss();
            }
        });

        // PayPwdEditText calls this with the entered string. The dialog is dismissed and nulled
        // before the loading dialog opens. The loading dialog is non-cancelable, so the back key
        // cannot close it; it stays until a password or transfer callback dismisses it.
        payText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                //关闭弹框
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                    payPwdDialog = null;
                }
                //加载对话框
                loadingDialog = new LoadingDialog2(CreditsExchangeAc.this);
                loadingDialog.setMessage("请求发送中,请稍后...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // The raw entry is kept in payPassword because the transfer request, started later
                // in onPayPwdChecked, needs its md5 again. The check itself sends md5(str) to
                // api/money.php.
                payPassword = str;
                payTask = new CheckPayPwdPresenter(CreditsExchangeAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), EncryptUtils.md5(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                payTask.checkPayPwd();
            }
        });

        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot-password opens SetPayPwdActivity while the password dialog stays open.
                Intent intent = new Intent(CreditsExchangeAc.this, SetPayPwdActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs after the password check passes. The transfer starts only when mallUsername is
     * non-empty, sending payCreditText's current text as the amount, the literal "1",
     * md5(payPassword) and the mall username. The loading dialog stays open for the transfer
     * callbacks; an exception while building or starting the request dismisses it and is only
     * logged.
     */
    @Override
    public void onPayPwdChecked(String httpresult) {
        try {
            if (!TextUtils.isEmpty(mallUsername)) {
                //积分转账
                transferTask = new TransferMallScorePresenter(this, payCreditText.getText().toString(), "1", EncryptUtils.md5(payPassword), spUtil.getUserIdentifier(), mallUsername, spUtil.getUserId(), "Android", "api/mall_score.php");
                transferTask.loadScore();
            }
        } catch (Exception e) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Logger.log(logTag, "showCheckPayPwdSuccess Exception=" + e.toString());
        }
    }

    /**
     * Runs when the password check fails. A body containing "sendError" shows a timeout toast and
     * returns early, yet the finally block still dismisses the loading dialog and clears payTask.
     * Otherwise code "500" opens SetPayPwdActivity, and codes "201", "202" or "400" toast the
     * server message; any other code is only logged.
     */
    @Override
    public void onFailure(String httpresult) {
        try {
            if (!TextUtils.isEmpty(httpresult) && httpresult.contains("sendError")) {
                ToastUtils2.showToast(CreditsExchangeAc.this, "网络请求超时，请重试");
                return;
            }
            if (JsonHelper.getString2(httpresult, "code").equals("500")) {
                startActivity(new Intent(this, SetPayPwdActivity.class));
            }
            Logger.log(logTag, "showCheckPayPwdError message=" + JsonHelper.getString2(httpresult, "message"));
            if (JsonHelper.getString2(httpresult, "code").equals("201") || JsonHelper.getString2(httpresult, "code").equals("202") || JsonHelper.getString2(httpresult, "code").equals("400")) {
                ToastUtils2.showToast(this, JsonHelper.getString2(httpresult, "message"));
            }
        } catch (Exception e) {
            Logger.log(logTag, "showCheckPayPwdError Exception=" + e.toString());
        } finally {
            // finally runs on every path, including the early return and a caught parsing
            // exception, so the loading dialog is closed whenever this callback ends.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (payTask != null) {
                payTask = null;
            }
        }
    }

    /**
     * Takes a response whose code becomes resultCode and whose data.username becomes mallUsername;
     * submit and onPayPwdChecked read these two values. It then shows "用户名：" plus the name.
     * errorMessage is not touched here, so any earlier lookup error text stays.
     */
    @Override
    public void onSuccess(String httpresult) {
        try {
            Logger.log(logTag, "showGetMallUsernameSuccess message=" + JsonHelper.getString2(httpresult, "message"));
            resultCode = JsonHelper.getString2(httpresult, "code");
            // username is read from the data field's own JSON text, so the response must carry
            // data as a nested object.
            mallUsername = JsonHelper.getString2(JsonHelper.getString2(httpresult, "data"), "username");
            noUserLayout.setVisibility(View.GONE);
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText("用户名：" + mallUsername);
            // The presenter reference is dropped once the answer is in; the next qualifying edit
            // creates a new one.
            if (usernameTask != null) {
                usernameTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (usernameTask != null) {
                usernameTask = null;
            }
            Logger.log(logTag, "showGetMallUsernameSuccess Exception=" + e.toString());
        }
    }

    /**
     * Stores the failing code and message so submit can show that message. It also swaps the
     * username label for the no-user row, whose register link leads to mall registration.
     */
    @Override
    public void onError(String httpresult) {
        try {
            Logger.log(logTag, "showGetMallUsernameError message=" + JsonHelper.getString2(httpresult, "message"));
            resultCode = JsonHelper.getString2(httpresult, "code");
            errorMessage = JsonHelper.getString2(httpresult, "message");
            usernameText.setVisibility(View.GONE);
            noUserLayout.setVisibility(View.VISIBLE);
            if (usernameTask != null) {
                usernameTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (usernameTask != null) {
                usernameTask = null;
            }
            Logger.log(logTag, "showGetMallUsernameError Exception=" + e.toString());
        }
    }

    /**
     * Runs when the transfer is accepted: opens CreditsExchangeSuccessAc, then releases the
     * presenter and closes the loading dialog. This screen itself stays open behind the new one.
     */
    @Override
    public void onMallScoreTransferred(String httpresult) {
        try {
            Logger.log(logTag, "showTransferMallScoreSuccess message=" + JsonHelper.getString2(httpresult, "message"));
            startActivity(new Intent(this, CreditsExchangeSuccessAc.class));
            if (transferTask != null) {
                transferTask = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (transferTask != null) {
                transferTask = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Logger.log(logTag, "showTransferMallScoreSuccess Exception=" + e.toString());
        }
    }

    /**
     * Runs when the transfer is refused: opens CreditsExchangeFailAc and also toasts the server
     * message. The catch repeats the cleanup, so the loading dialog is closed even when reading
     * the message throws before startActivity.
     */
    @Override
    public void onTransferMallScoreFailed(String httpresult) {
        try {
            Logger.log(logTag, "showTransferMallScoreError message=" + JsonHelper.getString2(httpresult, "message"));
            startActivity(new Intent(this, CreditsExchangeFailAc.class));
            Toast.makeText(this, JsonHelper.getString2(httpresult, "message"), Toast.LENGTH_SHORT).show();
            if (transferTask != null) {
                transferTask = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (transferTask != null) {
                transferTask = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            Logger.log(logTag, "showTransferMallScoreError Exception=" + e.toString());
        }
    }
}
