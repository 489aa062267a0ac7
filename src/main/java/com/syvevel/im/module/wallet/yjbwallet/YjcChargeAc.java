/*
 * Runs a purchase screen where the user enters a YJC count, sees its price in pocket money or gold
 * beans, and pays after entering a payment password. Startup loads the two rates and the user's
 * balances through two requests; only a successful account-info reply starts a 60-second
 * countdown, and each tick sets orderValid, which the pay button requires. Paying opens a confirm
 * dialog, then a password dialog. The presenter's callbacks then send a BuyGoldRequest and open a
 * success or failure screen. The rate, balance and mode fields are shared by the text watcher, the
 * tab clicks and the pay checks, and loadingDialog is reused by every request flow.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.mgc.request.AccountInfoRequest;
import com.syvevel.mgc.request.BalanceRequest;
import com.syvevel.mgc.request.BuyGoldRequest;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NumberFormatUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.EncryptUtils;
import com.json.JsonHelper;

/**
 * Acts as its own click listener for the two payment tabs, and as the callback target for the
 * password-check presenter and the auth-info presenter.
 */
public class YjcChargeAc extends Activity implements View.OnClickListener, CheckPayPwdView, GetAuthInfoCallback {

    private static final String TAG = "YjcChargeAc";
    private static final long ORDER_TIMEOUT_SECONDS = 0x3cL;
    private AccountInfoRequest accountInfoRequest;
    private RelativeLayout chargeLayout;
    private TextView hintView;
    private TextView balanceView;
    private TextView rateView;
    private TextView buyMoneyView;
    private EditText yjcNumEdit;
    /**
     * Holds whichever loading dialog is showing. Every flow that shows one assigns a new instance
     * here, and the matching callback dismisses it and sets it back to null in a finally block.
     */
    private LoadingDialog2 loadingDialog;
    private Button payButton;
    private ImageView backView;
    private StringBuffer inputBuffer;
    private KeyboardHelper keyboardHelper;
    private EditText inputEdit;
    /**
     * Created only after the payment password is accepted, and cancelled in onDestroy if it is
     * still held.
     */
    private BuyGoldRequest buyGoldRequest;
    private BalanceRequest balanceRequest;
    /**
     * Money price of one YJC as the string from the account-info reply. Each use treats null or
     * empty as "0", so the computed cost is 0 until the rate arrives.
     */
    protected String mgcRate;
    protected Dialog payDialog;
    protected ImageView payDialogCancel;
    protected TextView payMoneyView;
    protected TextView orderInfoView;
    protected TextView payTypeView;
    protected Button payDialogSure;
    protected Dialog payPwdDialog;
    protected CheckPayPwdPresenter checkPayPwdPresenter;
    protected GetAuthInfoPresenter getAuthInfoPresenter;
    private TextView payByGoldView;
    private TextView payByMoneyView;
    // true: pay with pocket money, false: pay with gold beans
    private boolean payByMoney;
    private TextView amountLabelView;
    /**
     * Pocket-money balance string from the balance reply. It stays null if that request fails, and
     * the balance checks then compare against 0.
     */
    protected String moneyBalance;
    /**
     * Gold-bean price of one YJC from the account-info reply. An empty value counts as "0", just
     * as mgcRate does.
     */
    private String goldRate;
    /**
     * Gold-bean balance string from the balance reply. The gold-mode checks compare the computed
     * cost against it.
     */
    private String goldBalance;
    private String remark;
    private TextView goldShowView;
    private TextView orderTimeOutView;
    /**
     * Whole seconds left in the current countdown, as shown in the timeout label. It is reset to 0
     * when the countdown finishes.
     */
    private long remainingSeconds;
    /**
     * Gate for the pay button. Only onTick sets it true and only onFinish sets it false, so
     * payment is refused until the first tick after rates load.
     */
    private boolean orderValid;
    /**
     * Started from the account-info success callback, not here. It is cancelled and nulled in
     * onDestroy, so a finished activity gets no further ticks or reloads.
     */
    private CountDownTimer orderTimer;

    /**
     * Starts in pocket-money mode with no open order, so the pay button stays blocked until a
     * countdown tick arrives.
     */
    public YjcChargeAc() {
        super();
        payByMoney = true;
        remainingSeconds = 0x0L;
        orderValid = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.yjb_wallet_charge);
        chargeLayout = (RelativeLayout) findViewById(R.id.charge_yjcoin);
        rateView = (TextView) findViewById(R.id.rate);
        balanceView = (TextView) findViewById(R.id.money_rmb);
        yjcNumEdit = (EditText) findViewById(R.id.yjc_num);
        buyMoneyView = (TextView) findViewById(R.id.buy_yjc_money);
        payButton = (Button) findViewById(R.id.yjc_pay);
        backView = (ImageView) findViewById(R.id.wallet_back);
        payByGoldView = (TextView) findViewById(R.id.pay_by_gold);
        payByMoneyView = (TextView) findViewById(R.id.pay_by_money);
        orderTimeOutView = (TextView) findViewById(R.id.order_time_out);
        amountLabelView = (TextView) findViewById(R.id.iv_charge1);
        payByGoldView.setOnClickListener(this);
        payByMoneyView.setOnClickListener(this);
        // Builds a 60000 ms countdown with 1000 ms ticks. Building it does not start it.
        orderTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long l1) {
                // Converts milliseconds left into whole seconds by integer division. For example,
                // 42500 ms left gives 42.
                remainingSeconds = l1 / 1000L;
                Logger.log("YjcChargeAc", (new StringBuilder("mCount=")).append(remainingSeconds).toString());
                orderTimeOutView.setText((new StringBuilder()).append("\u8be5\u8ba2\u5355\u652f\u4ed8\u5269\u4f59").append(remainingSeconds).append("\u79d2").toString());
                // Reopens the order on every tick, so a countdown restarted after expiry makes
                // payment possible again.
                orderValid = true;
            }


            @Override
            public void onFinish() {
                Logger.log("YjcChargeAc", (new StringBuilder(" onFinish ------------------ mCount=")).append(remainingSeconds).toString());
                orderTimeOutView.setText((new StringBuilder()).append("\u8be5\u8ba2\u5355\u652f\u4ed8\u5269\u4f59").append(remainingSeconds).append("\u79d2").toString());
                // Closes the order first, so a pay tap during the reload below is refused.
                orderValid = false;
                remainingSeconds = 0L;
                // Refetches rates and balances without a loading dialog. If the account-info
                // request succeeds, its callback calls orderTimer.start() again, which gives a
                // fresh 60-second window.
                loadWalletInfo(false);
            }

        };
        // Rates and balances are requested before the listeners are attached. Listeners that fire
        // before the replies arrive use "0" for the missing rates and balances.
        loadWalletInfo(true);
        setupListeners();
    }

    /**
     * Sends the account-info and balance requests one after the other, whatever the network state.
     * The flag only decides whether a cancelable loading dialog is shown, and even then only when
     * the network is available. Only the account-info callbacks dismiss that dialog, and the
     * balance callbacks never touch it.
     */
    private void loadWalletInfo(boolean flag) {
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance()) && flag) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("\u6570\u636E\u52A0\u8F7D\u4E2D,\u8BF7\u7A0D\u540E...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        accountInfoRequest = new AccountInfoRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/coin.php");
        accountInfoRequest.setSuccessListener(new com.syvevel.mgc.request.AccountInfoRequest.SuccessListener() {

            @Override
            public void onSuccess(String s1) {
                try {
                    Logger.log("YjcChargeAc", (new StringBuilder("YJC===")).append(JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "gold")).toString());
                    Logger.log("YjcChargeAc", (new StringBuilder("YJC rate===")).append(JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "mgc_rate")).toString());
                    Logger.log("YjcChargeAc", (new StringBuilder("YJC mgc_jindou_rate===")).append(JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "mgc_jindou_rate")).toString());
                    JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "gold");
                    // Both rates are read from the "data" object of the reply, and the timeout
                    // label depends on them: the countdown below starts only if these reads and
                    // the rate text succeed.
                    mgcRate = JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "mgc_rate");
                    goldRate = JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "mgc_jindou_rate");
                    rateView.setText((new StringBuilder("1 YJC=")).append(goldRate).append("\u91D1\u8C46").append("\n").append("1 YJC=").append(mgcRate).append("\u5143").toString());
                    // If any step above throws, the catch returns before this line, so the
                    // countdown is not started and the order stays invalid until another load
                    // succeeds.
                    orderTimer.start();
                } catch (Exception exception) {
                    Logger.log("YjcChargeAc", exception.toString());
                    return;
                } finally {
                    // The finally block runs even after the catch returns, so the loading dialog
                    // is dismissed on both paths.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

            }

        });
        accountInfoRequest.setErrorListener(new com.syvevel.mgc.request.AccountInfoRequest.ErrorListener() {

            @Override
            public void onError(String s1) {
                try {
                    // Only codes "500" and "405" produce a toast; any other code just closes the
                    // loading dialog. An exception while reading the code is logged and handled
                    // the same way.
                    if (JsonHelper.getString2(s1, "code").equals("500"))
                        ToastUtils2.showToast(YjcChargeAc.this, "\u6682\u65E0\u6570\u636E");
                    if (JsonHelper.getString2(s1, "code").equals("405"))
                        ToastUtils2.showToast(YjcChargeAc.this, "\u7528\u6237\u4E0D\u5B58\u5728");
                } catch (Exception exception) {
                    Logger.log("YjcChargeAc", exception.toString());
                    return;
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

            }

        });
        accountInfoRequest.send();
        balanceRequest = new BalanceRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/user.php");
        balanceRequest.setSuccessListener(new com.syvevel.mgc.request.BalanceRequest.SuccessListener() {

            @Override
            public void onSuccess(String s1) {
                try {
                    Logger.log("YjcChargeAc", (new StringBuilder("money===")).append(JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "money")).toString());
                    Logger.log("YjcChargeAc", (new StringBuilder("gold===")).append(JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "gold")).toString());
                    moneyBalance = JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "money");
                    goldBalance = JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "gold");
                    // The balance line follows the mode at the moment the reply arrives. A later
                    // tab switch rewrites it from the stored balance strings.
                    if (payByMoney)
                        balanceView.setText((new StringBuilder("\u5F53\u524D\u53EF\u7528\u96F6\u94B1")).append(NumberFormatUtil.formatTwoDecimals(moneyBalance)).append("\u5143").toString());
                    else
                        balanceView.setText((new StringBuilder("\u5F53\u524D\u53EF\u7528\u91D1\u8C46")).append(NumberFormatUtil.formatTwoDecimals(goldBalance)).append("\u4E2A").toString());
                } catch (Exception exception) {
                    Logger.log("YjcChargeAc", exception.toString());
                }
            }

        });
        // A failed balance request changes nothing, so both balances keep their earlier values,
        // which are null on first load.
        balanceRequest.setErrorListener(new com.syvevel.mgc.request.BalanceRequest.ErrorListener() {

            @Override
            public void onError(String s1) {
            }

        });
        balanceRequest.send();
    }

    private void setupListeners() {
        // The try only covers registering the listeners. Exceptions thrown later inside the
        // callbacks are not caught here.
        try {
            yjcNumEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charsequence, int i1, int j1, int k1) {
                }

                @Override
                public void onTextChanged(CharSequence charsequence, int i1, int j1, int k1) {
                    // An empty string that clears the cost field when the input is emptied.
                    String s1 = "";
                    Logger.log("YjcChargeAc", (new StringBuilder("onTextChanged===")).append(charsequence).toString());
                    if (!TextUtils.isEmpty(charsequence)) {
                        if (payByMoney) {
                            // Cost equals the money rate times the typed count, passed through
                            // formatTwoDecimals. For example, a rate of "1.5" and an input of "4"
                            // multiply to 6.0 before formatting.
                            buyMoneyView.setText(NumberFormatUtil.formatTwoDecimals(String.valueOf(Float.valueOf(TextUtils.isEmpty(mgcRate) ? "0" : mgcRate).floatValue() * Float.valueOf(charsequence.toString()).floatValue())));
                            // The check parses the formatted cost back from the view, so the
                            // rounded figure is compared with the balance. Going over only shows a
                            // warning; the input is kept.
                            if (Float.compare(Float.valueOf(buyMoneyView.getText().toString().trim()).floatValue(), Float.valueOf(TextUtils.isEmpty(moneyBalance) ? "0" : moneyBalance).floatValue()) > 0)
                                ToastUtils2.showToast(YjcChargeAc.this, "\u8D2D\u4E70\u91D1\u989D\u8D85\u8FC7\u53EF\u7528\u8D44\u91D1!");
                        } else {
                            // Gold cost equals goldRate times the count. It reads the count from
                            // the field itself, which holds the same text as charsequence.
                            buyMoneyView.setText(NumberFormatUtil.formatTwoDecimals(String.valueOf(Float.valueOf(TextUtils.isEmpty(goldRate) ? "0" : goldRate).floatValue() * Float.valueOf(yjcNumEdit.getText().toString()).floatValue())));
                            if (Float.compare(Float.valueOf(buyMoneyView.getText().toString().trim()).floatValue(), Float.valueOf(TextUtils.isEmpty(goldBalance) ? "0" : goldBalance).floatValue()) > 0)
                                ToastUtils2.showToast(YjcChargeAc.this, "\u8D85\u8FC7\u53EF\u7528\u91D1\u8C46!");
                        }
                    } else {
                        buyMoneyView.setText(s1);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }

            });


            backView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }

            });

            // Checks run in a fixed order before any dialog appears: network, non-empty count,
            // open order, then the balance for the current mode. Each failure shows a toast and
            // stops.
            payButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    float f3;
                    if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        ToastUtils2.showToast(YjcChargeAc.this, "\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38,\u8BF7\u68C0\u67E5\u7F51\u7EDC!");
                        return;
                    }
                    if (TextUtils.isEmpty(yjcNumEdit.getText().toString())) {
                        ToastUtils2.showToast(YjcChargeAc.this, "\u8D2D\u4E70\u7684\u8D62\u91D1\u5E01\u6570\u91CF\u4E0D\u80FD\u4E3A\u7A7A!");
                        return;
                    }
                    if (!orderValid) {
                        ToastUtils2.showToast(YjcChargeAc.this, "\u8BE5\u8BA2\u5355\u65E0\u6548");
                        return;
                    }
                    if (payByMoney) {
                        // The cost is recomputed here, not read from the field, so the figure
                        // checked always uses the current rate and count.
                        buyMoneyView.setText(NumberFormatUtil.formatTwoDecimals(String.valueOf(Float.valueOf(TextUtils.isEmpty(mgcRate) ? "0" : mgcRate).floatValue() * Float.valueOf(yjcNumEdit.getText().toString()).floatValue())));
                        if (Float.compare(Float.valueOf(buyMoneyView.getText().toString().trim()).floatValue(), Float.valueOf(TextUtils.isEmpty(moneyBalance) ? "0" : moneyBalance).floatValue()) > 0) {
                            ToastUtils2.showToast(YjcChargeAc.this, "\u8D2D\u4E70\u91D1\u989D\u8D85\u8FC7\u53EF\u7528\u8D44\u91D1!");
                            return;
                        }
                    }
                    // Fallback shown as the amount when the cost field is empty.
                    String s1 = "0.00";
                    if (!payByMoney) {
                        buyMoneyView.setText(NumberFormatUtil.formatTwoDecimals(String.valueOf(Float.valueOf(TextUtils.isEmpty(goldRate) ? "0" : goldRate).floatValue() * Float.valueOf(yjcNumEdit.getText().toString()).floatValue())));
                        // Holds the Float.compare result. A positive value means the gold cost is
                        // larger than the gold balance.
                        f3 = Float.compare(Float.valueOf(buyMoneyView.getText().toString().trim()).floatValue(), Float.valueOf(TextUtils.isEmpty(goldBalance) ? "0" : goldBalance).floatValue());
                        if (f3 > 0) {
                            ToastUtils2.showToast(YjcChargeAc.this, "\u8D85\u8FC7\u53EF\u7528\u91D1\u8C46!");
                            return;
                        }
                    }
                    // The confirm dialog's views are inflated fresh on every tap, and the fields
                    // keep the latest instances.
                    View view1 = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_pay_dialog, null);
                    payDialogCancel = (ImageView) view1.findViewById(R.id.cancel);
                    payMoneyView = (TextView) view1.findViewById(R.id.pay_money);
                    orderInfoView = (TextView) view1.findViewById(R.id.order_info);
                    payTypeView = (TextView) view1.findViewById(R.id.pay_type);
                    goldShowView = (TextView) view1.findViewById(R.id.gold_show);
                    payDialogSure = (Button) view1.findViewById(R.id.sure);
                    String s2;
                    if (!TextUtils.isEmpty(buyMoneyView.getText().toString().trim()))
                        s2 = buyMoneyView.getText().toString().trim();
                    else
                        s2 = s1;
                    // In money mode the amount is formatted again and prefixed with the ¥ sign. In
                    // gold mode the cost text is shown as it is.
                    payMoneyView.setText(payByMoney ? (new StringBuilder("\u00A5")).append(NumberFormatUtil.formatTwoDecimals(s2)).toString() : s2);
                    // 0 is View.VISIBLE and 8 is View.GONE, so the gold view appears only in
                    // gold-bean mode.
                    if (!payByMoney)
                        goldShowView.setVisibility(0);
                    else
                        goldShowView.setVisibility(8);
                    payTypeView.setText(payByMoney ? "\u8D62\u91D1\u5B9D\u96F6\u94B1" : "\u91D1\u8C46\u652F\u4ED8");
                    payDialogCancel.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            payDialog.dismiss();
                        }

                    });
                    // Confirming does not close this dialog. It stays open behind the password
                    // dialog until onPayPwdChecked dismisses it.
                    payDialogSure.setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View view2) {
                            if (TextUtils.isEmpty(yjcNumEdit.getText().toString().trim())) {
                                ToastUtils2.showToast(YjcChargeAc.this, "\u8D62\u91D1\u5E01\u4E2A\u6570\u4E0D\u80FD\u4E3A\u7A7A!");
                                return;
                            } else {
                                showPayPwdDialog();
                                return;
                            }
                        }

                    });
                    // The dialog is shown before its window is styled and its content is set. The
                    // window is given a transparent background and placed at the bottom (80 is
                    // Gravity.BOTTOM), and its width is set to MATCH_PARENT (-1).
                    payDialog = new Dialog(YjcChargeAc.this);
                    payDialog.show();
                    Window window = payDialog.getWindow();
                    android.view.WindowManager.LayoutParams layoutparams = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(80);
                    layoutparams.width = -1;
                    WindowManager windowmanager = getWindowManager();
                    windowmanager.getDefaultDisplay().getWidth();
                    layoutparams.height = windowmanager.getDefaultDisplay().getHeight() / 2;
                    // The last height assigned is WRAP_CONTENT (-2), and that is the value
                    // setAttributes applies.
                    layoutparams.height = -2;
                    window.setAttributes(layoutparams);
                    payDialog.setContentView(view1);
                }

            });
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
        }
    }

    /**
     * Builds the password dialog as a bottom sheet with the same window settings as the confirm
     * dialog. The dialog uses a KeyboardHelper built from the inflated view's keyboard view and
     * R.xml.hexkbd, and passes it to the password field.
     */
    private void showPayPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        payPwdDialog = new Dialog(this);
        payPwdDialog.show();
        Window window = payPwdDialog.getWindow();
        android.view.WindowManager.LayoutParams layoutparams = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(80);
        layoutparams.width = -1;
        WindowManager windowmanager = getWindowManager();
        windowmanager.getDefaultDisplay().getWidth();
        layoutparams.height = windowmanager.getDefaultDisplay().getHeight() / 2;
        layoutparams.height = -2;
        window.setAttributes(layoutparams);
        payPwdDialog.setContentView(view);
        keyboardHelper = new KeyboardHelper(this, view, R.id.keyboardview, R.xml.hexkbd);
        PayPwdEditText payPwdEditText = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);//输入密码框
        TextView textView = (TextView) view.findViewById(R.id.forget_pwd);//忘记支付密码
        ImageView imageView = (ImageView) view.findViewById(R.id.cancel);

        payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20, keyboardHelper);
        imageView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                // Closing with the cancel icon leaves the confirm dialog open, so the user can
                // confirm again.
                payPwdDialog.dismiss();
            }

        });
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {

            // The password goes through EncryptUtils.md5 before reaching the presenter. The
            // non-cancelable loading dialog stays until onPayPwdChecked or
            // onFailure dismisses it.
            @Override
            public void onFinish(String s1) {
                // The password dialog is dismissed and nulled first; the next confirm tap builds a
                // new one.
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                    payPwdDialog = null;
                }
                loadingDialog = new LoadingDialog2(YjcChargeAc.this);
                loadingDialog.setMessage("\u8BF7\u6C42\u53D1\u9001\u4E2D,\u8BF7\u7A0D\u540E...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                checkPayPwdPresenter = new CheckPayPwdPresenter(YjcChargeAc.this, YjbApplication.getInstance().getSpUtil().getUserId(), EncryptUtils.md5(s1), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
                checkPayPwdPresenter.checkPayPwd();
            }

        });
        // The forgotten-password link starts an auth-status lookup. Its result arrives in
        // onAuthInfoLoaded or onAuthInfoFailed.
        textView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                // The loading dialog is shown only when the network is available, but the
                // presenter runs either way.
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    loadingDialog = new LoadingDialog2(YjcChargeAc.this);
                    loadingDialog.setMessage("\u8BF7\u6C42\u53D1\u9001\u4E2D,\u8BF7\u7A0D\u540E...");
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                }
                getAuthInfoPresenter = new GetAuthInfoPresenter(YjcChargeAc.this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/user.php");
                getAuthInfoPresenter.execute();
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountInfoRequest != null) {
            accountInfoRequest.cancel();
            accountInfoRequest = null;
        }
        if (buyGoldRequest != null) {
            buyGoldRequest.cancel();
            buyGoldRequest = null;
        }
        if (balanceRequest != null) {
            balanceRequest.cancel();
            balanceRequest = null;
        }
        if (orderTimer != null) {
            orderTimer.cancel();
            orderTimer = null;
        }
    }

    @Override
    public void onPayPwdChecked(String s1) {
        try {
            Logger.log("YjcChargeAc", (new StringBuilder("message=")).append(JsonHelper.getString2(s1, "message")).toString());
            buyGoldRequest = new BuyGoldRequest(payByMoney ? "1" : "2", YjbApplication.getInstance().getSpUtil().getUserId(), yjcNumEdit.getText().toString(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/coin.php");
            buyGoldRequest.setSuccessListener(new BuyGoldRequest.SuccessListener() {

                @Override
                public void onSuccess(String s2) {
                    Intent intent = new Intent(YjcChargeAc.this, YjbChargeDoneDetailsAc.class);
                    intent.putExtra("num", yjcNumEdit.getText().toString());
                    intent.putExtra("type", payByMoney ? "1" : "2");
                    startActivity(intent);
                    finish();
                }

            });
            buyGoldRequest.setErrorListener(new BuyGoldRequest.ErrorListener() {

                @Override
                public void onError(String s2) {
                    Intent intent = new Intent(YjcChargeAc.this, YjbChargeFailDetailsAc.class);
                    intent.putExtra("type", payByMoney ? "1" : "2");
                    intent.putExtra("num", yjcNumEdit.getText().toString());
                    startActivity(intent);
                    finish();
                }

            });
            // The confirm dialog is dismissed right after sending, before any reply arrives.
            buyGoldRequest.send();
            if (payDialog != null) {
                payDialog.dismiss();
                payDialog = null;
            }
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
            return;
        } finally {
            // The loading dialog is dismissed here while the purchase request is still pending.
            // Nothing covers the screen while waiting for the purchase reply.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (checkPayPwdPresenter != null)
                checkPayPwdPresenter = null;
        }
    }

    @Override
    public void onFailure(String s1) {
        try {
            if (!TextUtils.isEmpty(s1) && s1.contains("sendError")) {
                Toast.makeText(getApplicationContext(), "\u7f51\u7edc\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5", 0).show();
                return;
            }
            if (JsonHelper.getString2(s1, "code").equals("500"))
                startActivity(new Intent(this, SetPayPwdActivity.class));
            Logger.log("YjcChargeAc", (new StringBuilder("showCheckPayPwdError message=")).append(JsonHelper.getString2(s1, "message")).toString());
            if (JsonHelper.getString2(s1, "code").equals("201") || JsonHelper.getString2(s1, "code").equals("202") || JsonHelper.getString2(s1, "code").equals("400"))
                ToastUtils2.showToast(this, JsonHelper.getString2(s1, "message")); //判断密码错误
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
            return;
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (checkPayPwdPresenter != null)
                checkPayPwdPresenter = null;
        }
    }

    @Override
    public void onAuthInfoLoaded(String s1) {
        try {
            Logger.log("YjcChargeAc", (new StringBuilder("message=")).append(JsonHelper.getString2(s1, "message")).toString());
            String s2 = JsonHelper.getString2(JsonHelper.getString2(s1, "data"), "status");
            Logger.log("YjcChargeAc", (new StringBuilder("status=")).append(s2).toString());
            if ("1".equals(s2)) {
                ToastUtils2.showToast(this, "\u8BF7\u5148\u8FDB\u884C\u5B9E\u540D\u8BA4\u8BC1\uFF01");
                return;
            }
            if ("2".equals(s2)) {
                ToastUtils2.showToast(this, "\u60A8\u7684\u5B9E\u540D\u8BA4\u8BC1\u8D44\u6599\u6B63\u5728\u5BA1\u6838\u4E2D\uFF01");
                return;
            }
            if ("3".equals(s2)) {
                Logger.log("YjcChargeAc", (new StringBuilder("\u901A\u8FC7\u5B9E\u540D\u8BA4\u8BC1")).toString());
                startActivity(new Intent(this, ForgetPayPwdAc.class));
            } else if ("4".equals(s2))
                ToastUtils2.showToast(this, "\u63D0\u4EA4\u8D44\u6599\u672A\u901A\u8FC7,\u8BF7\u91CD\u65B0\u8FDB\u884C\u5B9E\u540D\u8BA4\u8BC1\uFF01");
            else
                ToastUtils2.showToast(this, "\u8BF7\u5148\u8FDB\u884C\u5B9E\u540D\u8BA4\u8BC1\uFF01");
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
            return;
        } finally {
            // Runs on every path, including the early returns for statuses "1" and "2", so the
            // loading dialog never outlives the reply.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (getAuthInfoPresenter != null)
                getAuthInfoPresenter = null;
        }
    }

    @Override
    public void onAuthInfoFailed(String s1) {
        try {
            Logger.log("YjcChargeAc", (new StringBuilder("showGetAuthInfoError message=")).append(JsonHelper.getString2(s1, "message")).toString());
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
            return;
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (getAuthInfoPresenter != null)
                getAuthInfoPresenter = null;
        }
    }

    @Override
    public void onClick(View view) {
        String s1 = "0";
        try {
            switch (view.getId()) {
                case R.id.pay_by_money: {
                    payByMoney = true;
                    amountLabelView.setText((new StringBuilder("\u91D1\u989D")).append("(\u5143)").toString());
                    if (!TextUtils.isEmpty(yjcNumEdit.getText().toString())) {
                        buyMoneyView.setText(s1);
                        // Recomputed with the money rate. For example, a rate of "2" and a count
                        // of "3" give 6.0 before formatting.
                        buyMoneyView.setText(NumberFormatUtil.formatTwoDecimals(String.valueOf(Float.valueOf(TextUtils.isEmpty(mgcRate) ? "0" : mgcRate).floatValue() * Float.valueOf(yjcNumEdit.getText().toString()).floatValue())));
                    } else {
                        buyMoneyView.setText(s1);
                    }
                    setMoneyTabIcon(payByMoneyView, R.drawable.yjc_choose_click);
                    setGoldTabIcon(payByGoldView, R.drawable.yjc_choose_hl_icon);
                    // With no balance loaded yet, the balance line keeps its previous text, which
                    // may still describe the other mode.
                    if (!TextUtils.isEmpty(moneyBalance))
                        balanceView.setText((new StringBuilder("\u5F53\u524D\u53EF\u7528\u96F6\u94B1")).append(NumberFormatUtil.formatTwoDecimals(moneyBalance)).append("\u5143").toString());
                    break;
                }

                case R.id.pay_by_gold: {
                    payByMoney = false;
                    amountLabelView.setText((new StringBuilder("\u91D1\u8C46")).append("(\u4E2A)").toString());
                    // Here s1 is "0", so an empty goldRate makes the cost 0, as it does elsewhere.
                    if (!TextUtils.isEmpty(yjcNumEdit.getText().toString()))
                        buyMoneyView.setText(NumberFormatUtil.formatTwoDecimals(String.valueOf(Float.valueOf(TextUtils.isEmpty(goldRate) ? s1 : goldRate).floatValue() * Float.valueOf(yjcNumEdit.getText().toString()).floatValue())));
                    else
                        buyMoneyView.setText(s1);
                    setGoldTabIcon(payByGoldView, R.drawable.yjc_choose_click);
                    setMoneyTabIcon(payByMoneyView, R.drawable.yjc_choose_hl_icon);
                    if (!TextUtils.isEmpty(goldBalance))
                        balanceView.setText((new StringBuilder("\u5F53\u524D\u53EF\u7528\u91D1\u8C46")).append(NumberFormatUtil.formatTwoDecimals(goldBalance)).append("\u4E2A").toString());
                    break;
                }
            }
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
            return;
        }
    }

    /**
     * Puts the fixed money icon on the left of the tab and the given selection-state drawable on
     * the right. Resource errors are logged, not rethrown.
     */
    private void setMoneyTabIcon(TextView textview, int i1) {
        try {
            Drawable drawable = getResources().getDrawable(i1);
            Drawable drawable1 = getResources().getDrawable(R.drawable.lingqian_icon);
            textview.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, drawable, null);
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
        }
    }

    /**
     * Does the same for the gold tab, with the fixed gold-bean icon on the left and the given
     * selection drawable on the right.
     */
    private void setGoldTabIcon(TextView textview, int i1) {
        try {
            Drawable drawable = getResources().getDrawable(i1);
            Drawable drawable1 = getResources().getDrawable(R.drawable.jindou_icon);
            textview.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, drawable, null);
        } catch (Exception exception) {
            Logger.log("YjcChargeAc", exception.toString());
        }
    }

}
