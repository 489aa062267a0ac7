/*
 * Shows the user's wallet balance and routes into the wallet's other screens: recharge by channel,
 * credits exchange, claims, shop registration, trade details and a two-step secured-transaction
 * chooser. onCreate shows a balance at once from the "balance" extra or from the cached offline
 * amount, then sends a BalanceRequest whose reply replaces balance and cashStatus. Presenter
 * callbacks parse JSON with JsonHelper and start follow-up activities. A bank card or Alipay
 * lookup that finds no binding, or fails, falls back to a pay-password check. The result of that
 * check, together with payChannel, picks the index extra for CheckPayPwdAc. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy lets other screens close this one.
 */
package com.syvevel.im.module.wallet.cashvalue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.GetBankInfoPresenter;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.Im.view.AuthInfoView;
import com.syvevel.im.Presenter.Im.view.GetBankInfoView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.redpacket.AccountRechrgeActivity;
import com.syvevel.im.Presenter.Im.redpacket.CashAccountAc1;
import com.syvevel.im.Presenter.Im.redpacket.CashUninAccount2;
import com.syvevel.im.Presenter.Im.redpacket.GetUnionpayUrlActivity;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.redpacket.TradeDetailsAc;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.claim.ClaimAc;
import com.syvevel.im.module.wallet.creditsexchange.CreditsExchangeAc;
import com.syvevel.im.module.wallet.creditsexchange.CreditsExchangeShopRegAc;
import com.syvevel.im.module.wallet.securedtransaction.SelectFriendActivity;
import com.syvevel.im.module.wallet.securedtransaction.TransactionRecordActivity;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.widget.SecuredTransactionDialog;
import com.syvevel.mgc.request.BalanceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback target for the auth-info, pay-password, bank-info and Alipay-info
 * presenters, which report their JSON results to the on... methods below.
 */
public class MyAccountActivity extends Activity implements AuthInfoView, CheckPayPwdView, GetBankInfoView, GetAuthInfoCallback {
    private String tag = "MyAccountActivity";
    private Button rechargeButton;
    private Button cashButton;
    private Button claimButton;
    private Button shopButton;
    private Button securedButton;
    private Button transactionListButton;
    private ImageView backButton;
    private TextView moneyText;
    private Button detailButton;
    //查询认证信息
    private GetAuthInfoPresenter authPresenter;
    /**
     * status, idNo and realName are written only by onAuthInfoLoaded, from the "data" object of
     * the auth-info response.
     */
    private String status;
    private String idNo;
    private String realName;
    /**
     * Built and sent once in onCreate, and its two listeners are the only place the balance is
     * refreshed from the server.
     */
    private BalanceRequest userInfoApi;

    /**
     * Non-null only while the first balance fetch is pending. Both request listeners dismiss it
     * and then null it, so it is closed at most once.
     */
    private LoadingDialog2 loadingDialog;

    //查询是否设置支付密码
    private CheckPayPwdPresenter payPwdPresenter;
    //查询是否绑定了支付宝
    private GetAlipayInfoPresenter alipayPresenter;
    //查询是否绑定了银行卡
    private GetBankInfoPresenter bankPresenter;

    /**
     * bankNo and bankName keep their values between calls, so an empty bank list in a later reply
     * leaves the last card read here in place.
     */
    private String bankNo;
    private String bankName;
    private SharePreferenceUtil spUtil;
    /**
     * Starts as the "balance" extra and is replaced by the response's "money" field. It is passed
     * on as "balance" or "totalmoney" and may still be null if neither has arrived.
     */
    private String balance;
    /**
     * Either 1 or 2. Channel 1 leads to AccountRechrgeActivity or index "3", and channel 2 leads
     * to GetUnionpayUrlActivity or index "4". It is reset to 1 in onCreate, in onResume and each
     * time the recharge dialog is built.
     */
    private int payChannel;
    /**
     * The recharge-channel dialog on screen. Each close path dismisses it and nulls it, so a later
     * check of isShowing never touches a stale dialog.
     */
    private Dialog chooseDialog;
    /**
     * The "cash_status" value from the balance reply. It stays null until that reply arrives and
     * is only passed through to the cash-out screens.
     */
    private String cashStatus;

    /**
     * secureType and userType default to 1. The two secured-transaction dialogs set them, and both
     * are sent as int extras to SelectFriendActivity.
     */
    private int secureType = 1;
    private int userType = 1;

    /**
     * Sets up the whole screen in one pass: the window, the views, the close receiver, the first
     * balance display, the two network requests and every click listener.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; Android rejects the
        // request once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置屏幕只能竖屏
        int ori = getRequestedOrientation();
        if (ori != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.my_account);
        backButton = (ImageView) findViewById(R.id.my_account_back);
        detailButton = (Button) findViewById(R.id.my_account_detail);
        moneyText = (TextView) findViewById(R.id.my_account_money);
        cashButton = (Button) findViewById(R.id.btn_my_account_cash);
        rechargeButton = (Button) findViewById(R.id.btn_my_account_recharge);
        claimButton = (Button) findViewById(R.id.btn_my_account_claim);
        shopButton = (Button) findViewById(R.id.btn_my_account_shop);
        securedButton = (Button) findViewById(R.id.btn_secured_transactions);
        transactionListButton = (Button) findViewById(R.id.btn_transactions_list);

        // Supplies the user identifier and user id that both requests below send.
        spUtil = YjbApplication.getInstance().getSpUtil();

        //注册关闭本页面的广播
        IntentFilter filter = new IntentFilter();
        // The action string must match exactly what other screens broadcast. The closeReceiver
        // field is initialized when the object is constructed, so it is already non-null when
        // onCreate registers it.
        filter.addAction("intent_filter_action_close_transaction_activity");
        registerReceiver(closeReceiver, filter);


        //获得金额
        balance = getIntent().getStringExtra("balance");
        // For example, an extra of "12.50" is shown at once with no loading dialog. The balance
        // request below is still sent and overwrites it when the reply arrives.
        if (!TextUtils.isEmpty(balance)) {
            moneyText.setText(balance);
        } else {
            try {
                // When online, a cancelable loading dialog waits for the balance reply. When
                // offline, the cached amount stored under the user identifier is shown instead,
                // and the request still runs and reaches the error listener.
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(YjbApplication.getInstance());
                if (networkAvailable) {
                    loadingDialog = new LoadingDialog2(this);
                    loadingDialog.setMessage(getResources().getString(R.string.data_loading));
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                } else {
                    moneyText.setText(YjbApplication.getInstance().getSpUtil().getMoneyFor(YjbApplication.getInstance().getSpUtil().getUserIdentifier()));
                }
            } catch (Exception e) {
                Logger.debug(tag, e.toString());
                // If anything in this block throws, onCreate returns here, so the presenter, the
                // balance request and every click listener below are never set up for this
                // instance.
                return;
            }
        }

        payChannel = 1;

        //初始化查询认证信息的网络访问
        authPresenter = new GetAuthInfoPresenter(MyAccountActivity.this, spUtil.getUserIdentifier(), spUtil.getUserId(),
                "Android", "api/user.php");
        // The reply arrives in onAuthInfoLoaded or onAuthInfoFailed, and both drop this reference.
        authPresenter.execute();
        //调用账户余额查询接口
        userInfoApi = new BalanceRequest(spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/user.php");
        userInfoApi.setSuccessListener(new BalanceRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The dialog is closed before parsing, so it still goes away if the JSON below
                    // cannot be read.
                    if (loadingDialog != null) {
                        //关闭正在加载中的对话框
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Each field re-reads the "data" string and then takes one key from it. The
                    // "gold" value is only logged. For example, data
                    // {"money":"8.00","cash_status":"1"} sets balance "8.00" and cashStatus "1",
                    // and the text shows "8.00".
                    String gold = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "gold");
                    Logger.debug(tag, "gold===" + gold);
                    balance = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "money");
                    Logger.debug(tag, "balance===" + balance);
                    cashStatus = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "cash_status");
                    Logger.debug(tag, "cash_status===" + cashStatus);
                    //获得金额
                    moneyText.setText(balance);
                } catch (Exception e) {
                    // A parse failure leaves any field not yet reached, and the text on screen, as
                    // they were before the reply.
                    Logger.debug(tag, e.toString());
                }
            }
        });
        userInfoApi.setErrorListener(new BalanceRequest.ErrorListener() {
            @Override
            public void onError(String error) {
                if (loadingDialog != null) {
                    //关闭正在加载中的对话框
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The placeholder is shown only when no balance is on screen yet, so a balance from
                // the intent extra or the cached offline value stays visible.
                if (TextUtils.isEmpty(moneyText.getText())) {
                    moneyText.setText("— —");
                }
            }
        });
        // Both listeners are attached before the request is sent.
        userInfoApi.send();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // detail, claim and transaction-list buttons each open a screen with no extras. The shop
        // button passes "type" as the string "1".
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAccountActivity.this, TradeDetailsAc.class);
                startActivity(intent);
            }
        });

        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, ClaimAc.class));
            }
        });

        securedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the two-step chooser. A screen is only opened from the second dialog.
                showSecureModeDialog();

            }
        });

        transactionListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, TransactionRecordActivity.class));
            }
        });

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyAccountActivity.this, CreditsExchangeShopRegAc.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });

        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current balance to the exchange screen. Before the balance reply
                // arrives this is the extra, the value null, or, offline, null even though the
                // cached amount is on screen.
                Intent intent = new Intent(MyAccountActivity.this, CreditsExchangeAc.class);
                intent.putExtra("balance", balance);
                startActivity(intent);
            }
        });

        // Builds a fresh channel dialog on every tap and wires its views before the dialog is
        // created.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //充值版
                payChannel = 1;
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with no parent because the view only becomes the dialog's content view
                // below.
                final View dialogView = inflater.inflate(R.layout.cash_dialog, null);
                TextView alpayText = (TextView) dialogView.findViewById(R.id.tv_cash_alpay);
                RelativeLayout aplayLayout = (RelativeLayout) dialogView.findViewById(R.id.rv_cash_alpay);
                TextView uninText = (TextView) dialogView.findViewById(R.id.tv_cash_unin);
                RelativeLayout uninLayout = (RelativeLayout) dialogView.findViewById(R.id.rv_cash_unin);
                Button btn_cash_sub = (Button) dialogView.findViewById(R.id.btn_cash_sub);
                Button btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
                // Despite their ids, these two images are the selection marks for the Alipay row
                // and the UnionPay row. They are final so the row listeners can swap them.
                final ImageView alpay_choice = (ImageView) dialogView.findViewById(R.id.cash_radiobtn_pressed);
                final ImageView unin_choice = (ImageView) dialogView.findViewById(R.id.cash_radiobtn_normal);
                TextView top1 = (TextView) dialogView.findViewById(R.id.tv_cash_dialog);
                top1.setText(getResources().getString(R.string.choice_recharge));
                // The two rows act as a radio pair. Each tap sets both marks and stores its
                // channel, so the last row tapped decides the submit action.
                aplayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alpay_choice.setImageResource(R.drawable.cash_radiobtn_pressed);
                        unin_choice.setImageResource(R.drawable.cash_radiobtn_normal);
                        payChannel = 1;
                    }
                });
                uninLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alpay_choice.setImageResource(R.drawable.cash_radiobtn_normal);
                        unin_choice.setImageResource(R.drawable.cash_radiobtn_pressed);
                        payChannel = 2;
                    }
                });
                btn_cash_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // payChannel here is only ever 1 or 2, so exactly one branch starts a
                            // screen and closes the dialog. If the start throws, the catch only
                            // logs it and the dialog stays open.
                            if (payChannel == 1) {
                                Intent intent = new Intent(MyAccountActivity.this, AccountRechrgeActivity.class);
                                startActivity(intent);
                                if (chooseDialog != null && chooseDialog.isShowing()) {
                                    chooseDialog.dismiss();
                                    chooseDialog = null;
                                }
                                Logger.debug(tag, "index1-------------" + payChannel);
                            }
                            if (payChannel == 2) {
                                Intent intent = new Intent(MyAccountActivity.this, GetUnionpayUrlActivity.class);
                                startActivity(intent);
                                if (chooseDialog != null && chooseDialog.isShowing()) {
                                    chooseDialog.dismiss();
                                    chooseDialog = null;
                                }
                                Logger.debug(tag, "index2-------------" + payChannel);
                            }
                        } catch (Exception e) {
                            Logger.debug(tag, e.toString());
                        }
                    }
                });
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseDialog != null && chooseDialog.isShowing()) {
                            chooseDialog.dismiss();
                            chooseDialog = null;
                        }
                    }
                });
                // chooseDialog is assigned before show(), so the submit and cancel handlers read
                // this instance when they are clicked.
                chooseDialog = new Dialog(MyAccountActivity.this);
                Window dialogWindow = chooseDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // A transparent background, so only the inflated layout is drawn.
                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                dialogWindow.setGravity(Gravity.CENTER);
                dialogWindow.setAttributes(lp);
                chooseDialog.setContentView(dialogView);//自定义布局应该在这里添加，要在dialog.show()的前面
                chooseDialog.show();
            }
        });
    }

    /**
     * First step of the secured-transaction chooser. It has no back button because nothing comes
     * before it.
     */
    public void showSecureModeDialog() {
        SecuredTransactionDialog.Builder builder = new SecuredTransactionDialog.Builder(this);
        SecuredTransactionDialog dialog = builder
                .setTitle("\u9009\u62e9\u62c5\u4fdd\u65b9\u5f0f")
                .setText1("\u5e38\u89c4\u62c5\u4fdd\u65b9\u5f0f")
                .setText2("\u533a\u5757\u94fe\u62c5\u4fdd\u65b9\u5f0f")
                .setShowBack(false)
                .setThemeResId(R.style.dialog2)
                .build();
        // The first option records secureType 1 and moves on to the buyer or seller step. The
        // second option records 2 and only shows a toast, without opening any screen.
        dialog.setItem1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secureType = 1;
                dialog.dismiss();
                showUserTypeDialog();
            }
        });
        dialog.setItem2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secureType = 2;
                dialog.dismiss();
                Toast.makeText(MyAccountActivity.this, "\u533a\u5757\u94fe\u62c5\u4fdd\u65b9\u5f0f\u6b63\u5728\u5f00\u53d1\u4e2d", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Second step. Back closes it and rebuilds the first step, and secureType keeps its value
     * until an option there sets it again.
     */
    public void showUserTypeDialog() {
        SecuredTransactionDialog.Builder builder = new SecuredTransactionDialog.Builder(this);
        SecuredTransactionDialog dialog = builder
                .setTitle("\u9009\u62e9")
                .setText1("\u6211\u662f\u4e70\u5bb6")
                .setText2("\u6211\u662f\u5356\u5bb6")
                .setThemeResId(R.style.dialog2)
                .setShowBack(true)
                .build();
        dialog.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showSecureModeDialog();
            }
        });
        // Each option records userType and opens SelectFriendActivity with both values. For
        // example, the first option in step one and then the second option here send secureType 1
        // and userType 2.
        dialog.setItem1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                userType = 1;
                Intent intent = new Intent(MyAccountActivity.this, SelectFriendActivity.class);
                intent.putExtra("secureType", secureType);
                intent.putExtra("userType", userType);
                startActivity(intent);
            }
        });
        dialog.setItem2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                userType = 2;
                Intent intent = new Intent(MyAccountActivity.this, SelectFriendActivity.class);
                intent.putExtra("secureType", secureType);
                intent.putExtra("userType", userType);
                startActivity(intent);
            }
        });
        dialog.show();
    }


    /**
     * Stores the auth status, ID number and real name from "data". Both the normal path and the
     * catch drop the presenter reference, so it is released whether or not parsing succeeds.
     */
    @Override
    public void onAuthInfoLoaded(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "message=" + message);
            status = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "status");
            idNo = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "id_no");
            realName = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "real_name");
            Logger.debug(tag, "status=" + status);
            Logger.debug(tag, "idfication=" + idNo);
            Logger.debug(tag, "real_name=" + realName);
            if (authPresenter != null) {
                authPresenter = null;
            }
        } catch (Exception e) {
            if (authPresenter != null) {
                authPresenter = null;
            }
        }
    }

    /**
     * Only logs the server message and releases the presenter. No screen changes and no retry
     * follows.
     */
    @Override
    public void onAuthInfoFailed(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showGetAuthInfoError message=" + message);
            if (authPresenter != null) {
                authPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (authPresenter != null) {
                authPresenter = null;
            }
        }
    }

    /**
     * A successful pay-password check opens CheckPayPwdAc with index "3" for channel 1 or "4" for
     * channel 2. Because onResume resets payChannel, a check answered after returning to this
     * screen uses channel 1.
     */
    @Override
    public void onPayPwdChecked(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showCheckPayPwdSuccess message=" + message);
            Logger.debug(tag, "CheckPayPwd index=" + payChannel);
            if (payChannel == 1) {
                Intent intent = new Intent(this, CheckPayPwdAc.class);
                intent.putExtra("index", "3");
                startActivity(intent);
            }
            if (payChannel == 2) {
                Intent intent = new Intent(this, CheckPayPwdAc.class);
                intent.putExtra("index", "4");
                startActivity(intent);
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showCheckPayPwdError message=" + message);
            // Code "500" opens SetPayPwdActivity. Code "501" takes the same channel-based route to
            // CheckPayPwdAc as a successful check. Any other code is only logged.
            if (JsonHelper.getString2(json, "code").equals("500")) {
                Intent intent2 = new Intent(MyAccountActivity.this, SetPayPwdActivity.class);
                startActivity(intent2);
            } else if (JsonHelper.getString2(json, "code").equals("501")) {
                if (payChannel == 1) {
                    Intent intent = new Intent(this, CheckPayPwdAc.class);
                    intent.putExtra("index", "3");
                    startActivity(intent);
                }
                if (payChannel == 2) {
                    Intent intent = new Intent(this, CheckPayPwdAc.class);
                    intent.putExtra("index", "4");
                    startActivity(intent);
                }
                Logger.debug(tag, "CheckPayPwd index=" + payChannel);
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        }
    }

    /**
     * The "data" string is parsed as an array of cards, and each element overwrites the fields, so
     * the last card wins. For example, a list of cards A and B keeps B.
     */
    @Override
    public void onBankInfoLoaded(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showGetBankInfoSuccess message=" + message);
            String dataJson = JsonHelper.getString2(json, "data");
            JSONArray jsonArray = new JSONArray(dataJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.get(i);
                bankNo = JsonHelper.getString2(jo.toString(), "bank_no");
                bankName = JsonHelper.getString2(jo.toString(), "bank_name");
                Logger.debug(tag, "bank_name=" + bankName);
                Logger.debug(tag, "bank_no=" + bankNo);
            }
            // With both number and name present, the card and balance go to CashUninAccount2.
            // Otherwise a pay-password check is started, and its callbacks decide the next screen.
            if (!TextUtils.isEmpty(bankNo) && !TextUtils.isEmpty(bankName)) {
                Intent intent = new Intent(this, CashUninAccount2.class);
                intent.putExtra("totalmoney", balance);
                intent.putExtra("bank_no", bankNo);
                intent.putExtra("bank_name", bankName);
                intent.putExtra("cash_status", cashStatus);
                startActivity(intent);
            } else if (TextUtils.isEmpty(bankNo) || TextUtils.isEmpty(bankName)) {
                payPwdPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                payPwdPresenter.checkPayPwd();
            }
            if (bankPresenter != null) {
                bankPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bankPresenter != null) {
                bankPresenter = null;
            }
        }
    }

    /**
     * Any failed bank lookup goes straight to the pay-password check, the same fallback used when
     * no card is bound.
     */
    @Override
    public void onBankInfoLoadFailed(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showGetBankInfoError message=" + message);
            //查询是否设置支付密码
            payPwdPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
            payPwdPresenter.checkPayPwd();
            if (bankPresenter != null) {
                bankPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bankPresenter != null) {
                bankPresenter = null;
            }
        }
    }

    /**
     * Unlike the bank path, the Alipay account and name are kept in locals, so nothing from an
     * earlier reply carries over.
     */
    @Override
    public void onGetAlipayInfoSuccess(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showGetAlipayInfoSuccess message=" + message);
            String alipay = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "alipay");
            String name = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "real_name");
            Logger.debug(tag, "alipay=" + alipay);
            Logger.debug(tag, "real_name=" + name);

            // Both values present opens CashAccountAc1 with the account, the name, the balance and
            // cashStatus. If either is empty, the flow falls back to the pay-password check.
            if (!TextUtils.isEmpty(alipay) && !TextUtils.isEmpty(name)) {
                Intent intent = new Intent(MyAccountActivity.this, CashAccountAc1.class);
                intent.putExtra("totalmoney", balance);
                intent.putExtra("alipay", alipay);
                intent.putExtra("real_name", name);
                intent.putExtra("cash_status", cashStatus);
                startActivity(intent);
            } else if (TextUtils.isEmpty(alipay) || TextUtils.isEmpty(name)) {
                //查询是否设置支付密码
                payPwdPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                payPwdPresenter.checkPayPwd();
            }
            if (alipayPresenter != null) {
                alipayPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (alipayPresenter != null) {
                alipayPresenter = null;
            }
        }
    }

    /**
     * A failed Alipay lookup takes the same pay-password fallback as an unbound account.
     */
    @Override
    public void onGetAlipayInfoError(String json) {
        try {
            String message = JsonHelper.getString2(json, "message");
            Logger.debug(tag, "showGetAlipayInfoError message=" + message);
            //查询是否设置支付密码
            payPwdPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
            payPwdPresenter.checkPayPwd();
            if (alipayPresenter != null) {
                alipayPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (alipayPresenter != null) {
                alipayPresenter = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // payChannel goes back to 1 on every resume. A channel picked in the recharge dialog before
        // leaving the screen does not carry over, and onPayPwdChecked and onFailure read this value
        // to choose index "3" or "4".
        payChannel = 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registerReceiver call in onCreate. That call comes before the early
        // return in the balance block, so the receiver is registered whenever the activity gets
        // this far.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Finishes this screen on the close action. The filter registers only that one action, so the
     * default branch does nothing.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
