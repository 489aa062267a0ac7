/*
 * Runs a withdraw-to-bank-card screen: it reads the balance, card and withdrawal status from the
 * starting Intent, shows a live fee label while the amount is typed, and checks the amount on
 * submit. Each submit path that passes the checks starts a pay-password check through
 * CheckPayPwdPresenter and records a requestType. The server answer comes back through the
 * CheckPayPwdView callbacks. A code of 501 in onFailure opens the password confirm dialog, whose
 * confirm button starts the withdrawal through AlipayGetCashPresenter. The withdrawal result then
 * arrives in onCashOutDone or onCashOutFailed. The fields progressDialog, dialog, requestTask and
 * withdrawTask are shared across these steps, and each callback dismisses or clears them once the
 * server has answered.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.customView.CashPwdDialog;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.AlipayGetCashPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.AlipayGetCashView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;
import com.log.Logger;

import java.util.Locale;

/**
 * 提现到银行卡 界面
 */
public class CashUninAccount2 extends Activity implements AlipayGetCashView, CheckPayPwdView {
    private ImageView backButton;
    private TextView moneyText;
    private TextView bankText;
    private TextView bankNumText;
    private EditText amountEdit;
    private TextView feeText;
    private TextView procedureNeedText;
    private TextView dayText;
    private Button submitButton;
    private LoadingDialog2 progressDialog;
    private SharePreferenceUtil spUtil;
    /**
     * Balance as passed in the Intent; the submit and confirm paths parse it with Float.valueOf,
     * so it must be numeric text.
     */
    private String totalMoney;
    private String bankNo;
    private String bankName;
    /**
     * Shortfall dialog opened on submit when the balance cannot cover amount plus fee; the
     * callbacks dismiss and clear it after the server answers.
     */
    private Dialog dialog;
    private AlipayGetCashPresenter withdrawTask;
    private CheckPayPwdPresenter requestTask;
    private LinearLayout procedureNeedLayout;
    private LinearLayout bankChangeLayout;
    private String tag = "CashUninAccount2";
    private String bankNumTail;
    /**
     * "0" selects the first-withdrawal rules (at least 10, no fee) and "1" the fee rules; with any
     * other value, submit does nothing past validateAmount.
     */
    private String cashStatus;
    /**
     * Set to "8" on the first-withdrawal path and "2" on the fee paths, then read when the
     * withdrawal request is built in onFailure's confirm callback.
     */
    private String requestType;
    private CashPwdDialog confirmDialog;
    private boolean isBusy = false;
    private boolean isClosing = false;

    /**
     * Reads the totalmoney, bank_no, bank_name and cash_status extras and wires the screen. Submit
     * checks the amount and fee rules, then asks the server to check the pay password. That result
     * comes back in onPayPwdChecked or onFailure, and the withdrawal result comes back in
     * onCashOutDone or onCashOutFailed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, asking only when the current request differs.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.cash_unin_account2);
        backButton = (ImageView) findViewById(R.id.cash_unin_account_back2);
        moneyText = (TextView) findViewById(R.id.cash_unin_account_money2);
        bankText = (TextView) findViewById(R.id.cash_unin_account_bank2);
        bankNumText = (TextView) findViewById(R.id.cash_unin_account_num2);
        amountEdit = (EditText) findViewById(R.id.cash_unin_account_editmon2);
        feeText = (TextView) findViewById(R.id.cash_unin_account_free2);
        procedureNeedText = (TextView) findViewById(R.id.cash_unin_procedure_need);
        submitButton = (Button) findViewById(R.id.cash_unin_account_sub2);
        procedureNeedLayout = (LinearLayout) findViewById(R.id.lin_cash_procedure_need);
        bankChangeLayout = (LinearLayout) findViewById(R.id.cash_unin_account_bankchange);
        dayText = (TextView) findViewById(R.id.cash_unin_account_day);
        spUtil = YjbApplication.getInstance().getSpUtil();
        totalMoney = getIntent().getStringExtra("totalmoney");
        bankNo = getIntent().getStringExtra("bank_no");
        bankName = getIntent().getStringExtra("bank_name");
        cashStatus = getIntent().getStringExtra("cash_status");

        // Keeps the last four characters of bank_no for display, so bank_no must be non-null and
        // at least four characters long, or this line throws before any listener is set.
        bankNumTail = bankNo.substring(bankNo.length() - 4, bankNo.length());
        moneyText.setText(totalMoney);
        bankNumText.setText(bankNumTail);
        bankText.setText(bankName);
        dayText.setText("提现到" + bankName + "，两个工作日到账！");

        Logger.log(tag, "totalmoney=" + totalMoney);
        Logger.log(tag, "bank_no=" + bankNo);
        Logger.log(tag, "bank_name=" + bankName);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For a first withdrawal, any non-empty amount switches the fee label to black
                // "free" text; the blocks below change the label only when cashStatus is "1".
                if (!TextUtils.isEmpty(amountEdit.getText().toString()) && "0".equals(cashStatus)) {
                    feeText.setTextColor(Color.parseColor("#000000"));
                    feeText.setText("免费");
                }
                if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                    // A lone dot cannot be parsed as a number, so the watcher leaves the label
                    // unchanged until a digit follows.
                    if (".".equals(amountEdit.getText().toString())) {
                        return;
                    }
                    double moneyNumber1 = Double.valueOf(amountEdit.getText().toString().trim());
                    // Amounts up to and including 1000 carry a flat fee of 2, matching the submit
                    // rules below.
                    if ("1".equals(cashStatus) && moneyNumber1 <= 1000) {
                        feeText.setTextColor(Color.parseColor("#000000"));
                        feeText.setText("额外扣除￥2");
                    }
                }
                if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                    if (".".equals(amountEdit.getText().toString())) {
                        return;
                    }
                    double moneyNumber1 = Double.valueOf(amountEdit.getText().toString().trim());
                    // Above 1000 the fee is 0.2% of the amount, formatted to two decimals with the
                    // default locale for display only; for example, 1500 gives 3.0 and the label
                    // shows "3.00".
                    double fee = moneyNumber1 * 0.002;
                    String str = String.format("%.2f", fee);
                    Logger.log(tag, "fee======" + fee);
                    Logger.log(tag, "str======" + str);
                    if ("1".equals(cashStatus) && moneyNumber1 > 1000) {
                        feeText.setTextColor(Color.parseColor("#000000"));
                        feeText.setText("额外扣除￥" + str);
                    }
                }
                // Clearing the field only greys the label; the text from the last non-empty amount
                // stays.
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    feeText.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validateAmount blocks an empty or lone-dot amount before any branch parses the
                // text.
                if (validateAmount()) {
                    if ("0".equals(cashStatus)) {// 0表示首次提现，金额不能低于10元，可免费提现
                        // The first-withdrawal path checks the 10 minimum and the network, not the
                        // balance, before starting the password check.
                        if (Float.valueOf(amountEdit.getText().toString().trim()) < 10) {
                            Toast.makeText(CashUninAccount2.this, "首次提现不低于10元", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            Toast.makeText(CashUninAccount2.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The first check has already returned when there is no network, so this
                        // loading dialog is shown every time control gets here.
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            progressDialog = new LoadingDialog2(CashUninAccount2.this);
                            progressDialog.setMessage("正在加载,请稍后...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        }
                        // The first-withdrawal check goes to "api/unionpay.php", while the fee
                        // paths below pass "api/money.php".
                        requestTask = new CheckPayPwdPresenter(CashUninAccount2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/unionpay.php");
                        requestTask.checkPayPwd();
                        requestType = "8";
                    }
                    if ("1".equals(cashStatus)) {// 1表示不是第一次提现，根据提现金额判断手续费
                        final float moneyNumber = Float.valueOf(amountEdit.getText().toString().trim());
                        // Parses the passed-in balance; text that is not a number throws here, and
                        // the click handler does not catch it.
                        final float blance1 = Float.valueOf(totalMoney);
                        Logger.log(tag, "blance111==" + blance1);

                        // Amounts up to 1000 use the flat fee of 2, so they need more than 2 and
                        // amount plus 2 within the balance.
                        if (moneyNumber <= 1000) {
                            if (moneyNumber <= 2) {
                                Toast.makeText(CashUninAccount2.this, "提现金额需2元以上", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (blance1 < moneyNumber) {
                                Toast.makeText(CashUninAccount2.this, "超出本次可提现金额", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The flat fee does not fit, so a dialog offers the largest amount
                            // that does instead of sending: balance 500 and amount 499 gives 501 >
                            // 500.
                            if (moneyNumber + 2 > blance1) {
                                // The dialog is shown before its content is set; its OK button
                                // starts the same password check as the branch where the fee fits,
                                // and onPayPwdChecked or onFailure closes it.
                                final View view = getLayoutInflater().inflate(R.layout.account_cash_dialog, null);
                                Button cancelButton = (Button) view.findViewById(R.id.account_cash_dialog_cancel);
                                Button okButton = (Button) view.findViewById(R.id.account_cash_dialog_submit);
                                TextView tipText = (TextView) view.findViewById(R.id.account_cash_dialog_tip);
                                dialog = new Dialog(CashUninAccount2.this);
                                dialog.show();
                                Window dialogWindow = dialog.getWindow();

                                // 属性
                                LayoutParams lp = dialogWindow.getAttributes();
                                // 背景
                                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                                // 位置 中
                                dialogWindow.setGravity(Gravity.CENTER);

                                dialogWindow.setAttributes(lp);

                                dialog.setContentView(view);
                                // The offered maximum is balance minus 2 as float text; a balance
                                // of 500 shows "498.0".
                                tipText.setText("剩余零钱不足以支付提现手续费￥2，当前最大可提现金额为￥" + String.valueOf(blance1 - 2));
                                cancelButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                okButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                            Toast.makeText(CashUninAccount2.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                            progressDialog = new LoadingDialog2(CashUninAccount2.this);
                                            progressDialog.setMessage("正在加载,请稍后...");
                                            progressDialog.setCancelable(true);
                                            progressDialog.show();
                                        }
                                        // Confirming the shortfall starts the same "api/money.php"
                                        // check with requestType "2"; the smaller amount is
                                        // applied later in onFailure's 501 branch.
                                        requestTask = new CheckPayPwdPresenter(CashUninAccount2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                        requestTask.checkPayPwd();
                                        requestType = "2";
                                    }
                                });
                            } else {
                                // The fee fits inside the balance, so the password check starts
                                // with no extra dialog.
                                if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    Toast.makeText(CashUninAccount2.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    progressDialog = new LoadingDialog2(CashUninAccount2.this);
                                    progressDialog.setMessage("正在加载,请稍后...");
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();
                                }
                                requestTask = new CheckPayPwdPresenter(CashUninAccount2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                requestTask.checkPayPwd();
                                requestType = "2";
                            }
                        }

                        // 判断是否超出限额（大于1000）
                        if (moneyNumber > 1000) {
                            if (moneyNumber <= 2) {
                                Toast.makeText(CashUninAccount2.this, "提现金额需2元以上", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (blance1 < moneyNumber) {
                                Toast.makeText(CashUninAccount2.this, "超出本次可提现金额", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                double fee = moneyNumber * 0.002;
                                // Locale.US keeps a dot as the decimal separator, so Float.valueOf
                                // can parse the formatted fee under any device locale; for 2000
                                // the fee is 4.0.
                                float a = Float.valueOf(String.format(Locale.US, "%.2f", fee));
                                // Example: amount 2000 with balance 2002 gives 2000 + 4.0 = 2004 >
                                // 2002, so the dialog offers 1998.0.
                                if (moneyNumber + a > blance1) {
                                    View view = getLayoutInflater().inflate(R.layout.account_cash_dialog, null);
                                    Button cancelButton = (Button) view.findViewById(R.id.account_cash_dialog_cancel);
                                    Button okButton = (Button) view.findViewById(R.id.account_cash_dialog_submit);
                                    TextView tipText = (TextView) view.findViewById(R.id.account_cash_dialog_tip);
                                    tipText.setText("剩余零钱不足以支付提现手续费￥" + a + "，当前最大可提现金额为￥" + String.valueOf(blance1 - a));
                                    Logger.log(tag, "aaaaaaaaaaa=" + a);
                                    Logger.log(tag, "blance1=====" + blance1);
                                    Logger.log(tag, "String.valueOf(blance1-a)=" + String.valueOf(blance1 - a));
                                    // The listener reads the dialog field at click time, and the
                                    // field is assigned a few lines down before the dialog can be
                                    // seen, so cancel closes this dialog.
                                    cancelButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    okButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                Toast.makeText(CashUninAccount2.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                progressDialog = new LoadingDialog2(CashUninAccount2.this);
                                                progressDialog.setMessage("正在加载,请稍后...");
                                                progressDialog.setCancelable(true);
                                                progressDialog.show();
                                            }
                                            requestTask = new CheckPayPwdPresenter(CashUninAccount2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                            requestTask.checkPayPwd();
                                            requestType = "2";
                                        }
                                    });
                                    // Here listeners and text are set before the dialog is created
                                    // and shown; the content view is attached last, as in the
                                    // other branch.
                                    dialog = new Dialog(CashUninAccount2.this);
                                    dialog.show();

                                    Window dialogWindow = dialog.getWindow();
                                    // 属性
                                    LayoutParams lp = dialogWindow.getAttributes();
                                    // 背景
                                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                                    // 位置 中
                                    dialogWindow.setGravity(Gravity.CENTER);

                                    dialogWindow.setAttributes(lp);

                                    dialog.setContentView(view);

                                } else {
                                    // As in the flat-fee branch, an amount whose fee fits starts
                                    // the password check at once.
                                    if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        Toast.makeText(CashUninAccount2.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        progressDialog = new LoadingDialog2(CashUninAccount2.this);
                                        progressDialog.setMessage("正在加载,请稍后...");
                                        progressDialog.setCancelable(true);
                                        progressDialog.show();
                                    }
                                    requestTask = new CheckPayPwdPresenter(CashUninAccount2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                    requestTask.checkPayPwd();
                                    requestType = "2";
                                }

                            }

                        }
                    }

                }

            }
        });
    }

    /**
     * Closes the screen, logging instead of throwing if finish fails.
     */
    public void doBack(View view) {
        try {
            finish();
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    /**
     * Returns true only when the trimmed text is non-empty and the raw text is not exactly ".";
     * empty input also shows a toast, while a lone dot is refused with no message.
     */
    private boolean validateAmount() {
        boolean toReturn = false;
        try {
            if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
            } else {
                if (!amountEdit.getText().toString().equals(".")) {
                    toReturn = true;
                }
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
        return toReturn;
    }

    /**
     * The superclass call already handles the back press; the extra finish is wrapped so any
     * exception is only logged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }


    /**
     * Handles a successful pay-password check by logging the server message, dropping the
     * presenter and closing the loading and shortfall dialogs; it starts no withdrawal and opens
     * no confirm dialog.
     */
    @Override
    public void onPayPwdChecked(String message) {
        try {
            Logger.log(tag, "showCheckPayPwdSuccess message=" + JsonHelper.getString2(message, "message"));
            if (requestTask != null) {
                requestTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (requestTask != null) {
                requestTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Handles a failed pay-password check by reading the server code from the message JSON and
     * acting on it. A message containing "sendError" shows a timeout toast. Codes 201 and 202 open
     * a lock dialog with a forgot-password route, 500 opens the set-password screen, and 501 opens
     * the confirm dialog that leads to the withdrawal.
     */
    @Override
    public void onFailure(String message) {
        try {
            Logger.log(tag, "showCheckPayPwdError message=" + JsonHelper.getString2(message, "message"));
            // A "sendError" message skips every code branch and goes straight to the shared
            // cleanup.
            if (!TextUtils.isEmpty(message) && message.contains("sendError")) {
                Toast.makeText(getApplicationContext(), "网络请求超时，请重试", Toast.LENGTH_SHORT).show();
            } else {// 接口异常

                // Each code is tested in its own if, so a message matches at most one of them by
                // its single code value.
                if (JsonHelper.getString2(message, "code").equals("201")) {// 201
                    final View viewPay = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView textView = (TextView) viewPay.findViewById(R.id.tv_check_paypwd_dialog);
                    Button btnEdit = (Button) viewPay.findViewById(R.id.check_paypwd_dialog_edit);
                    Button btnForget = (Button) viewPay.findViewById(R.id.check_paypwd_dialog_forget);

                    textView.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    btnEdit.setText("取消");

                    // This local Dialog hides the field of the same name, so the cleanup at the
                    // end of the method leaves the lock dialog open for the user.
                    final Dialog dialog = new Dialog(this);
                    dialog.show();

                    Window dialogWindow = dialog.getWindow();

                    // 属性
                    LayoutParams lp = dialogWindow.getAttributes();
                    // 背景
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // 位置 中
                    dialogWindow.setGravity(Gravity.CENTER);

                    dialogWindow.setAttributes(lp);

                    dialog.setContentView(viewPay);
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnForget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the reset screen without dismissing the lock dialog, so it is
                            // still showing when the user returns.
                            startActivity(new Intent(CashUninAccount2.this, ForgetPayPwdAc.class));
                        }
                    });
                }
                if (JsonHelper.getString2(message, "code").equals("202")) {// 202
                    final View viewPay = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView textView = (TextView) viewPay.findViewById(R.id.tv_check_paypwd_dialog);
                    Button btnEdit = (Button) viewPay.findViewById(R.id.check_paypwd_dialog_edit);
                    Button btnForget = (Button) viewPay.findViewById(R.id.check_paypwd_dialog_forget);

                    textView.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    btnEdit.setText("取消");

                    // Like the 201 branch, this dialog is local and survives the cleanup at the
                    // end of the method.
                    final Dialog dialog = new Dialog(this);
                    dialog.show();

                    Window dialogWindow = dialog.getWindow();

                    // 属性
                    LayoutParams lp = dialogWindow.getAttributes();
                    // 背景
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                    // 位置 中
                    dialogWindow.setGravity(Gravity.CENTER);

                    dialogWindow.setAttributes(lp);

                    dialog.setContentView(viewPay);
                    btnEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btnForget.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CashUninAccount2.this, ForgetPayPwdAc.class));
                        }
                    });
                }
                // Code 500 sends the user to the set-password screen.
                if (JsonHelper.getString2(message, "code").equals("500")) {
                    startActivity(new Intent(CashUninAccount2.this,SetPayPwdActivity.class));
                }
                // Code 501 builds the confirm dialog; the amount shown and sent is worked out
                // again from the field and the balance, so a shortfall confirmed earlier falls to
                // the largest amount that fits.
                if (JsonHelper.getString2(message, "code").equals("501")) {
                    if ("0".equals(cashStatus)) {// 0表示首次提现，可免费提现
                        // First withdrawals show the typed amount with an empty fee subtitle.
                        confirmDialog = new CashPwdDialog(this, amountEdit.getText().toString().trim() + "元", "");
                    }
                    final float moneyNumber = Float.valueOf(amountEdit.getText().toString().trim());
                    final float blance1 = Float.valueOf(totalMoney);
                    // The default amount sent is the untrimmed field text; only the shortfall
                    // branches replace it.
                    String sendAmount = amountEdit.getText().toString();
                    if ("1".equals(cashStatus)) {// 1表示不是第一次提现，根据提现金额判断手续费

                        if (moneyNumber <= 1000) {

                            // Example: balance 500 and amount 499 shows "498.0元" and sends
                            // "498.0"; with balance 600 the typed 499 is sent unchanged.
                            if (moneyNumber + 2 > blance1) {

                                confirmDialog = new CashPwdDialog(this, blance1 - 2 + "元", "额外扣除¥2手续费");
                                sendAmount = String.valueOf(blance1 - 2);

                            } else {

                                confirmDialog = new CashPwdDialog(this, amountEdit.getText().toString().trim() + "元", "额外扣除¥2手续费");

                            }
                        }
                        // The 0.2% fee is worked out for every fee-path amount but used only above
                        // 1000, where the flat fee does not apply.
                        double fee = moneyNumber * 0.002;
                        float a = Float.valueOf(String.format(Locale.US, "%.2f", fee));
                        // 判断是否超出限额（大于1000）
                        if (moneyNumber > 1000) {

                            // Example: balance 2002 and amount 2000 gives a fee of 4.0, so the
                            // dialog shows "1998.0元" and sends "1998.0".
                            if (moneyNumber + a > blance1) {

                                confirmDialog = new CashPwdDialog(this, blance1 - a + "元", "额外扣除¥" + a + "手续费");
                                sendAmount = String.valueOf(blance1 - a);

                            } else {
                                confirmDialog = new CashPwdDialog(this, amountEdit.getText().toString().trim() + "元", "额外扣除" + a + "手续费");

                            }

                        }
                    }
                    // A final copy lets the anonymous callback read the amount chosen in the
                    // branches above.
                    final String amountToSend = sendAmount;
                    confirmDialog.setResultCallback(new CashPwdDialog.PasswordVerifiedListener() {
                        @Override
                        public void onConfirmed() {
                            confirmDialog.dismiss();
                            progressDialog = new LoadingDialog2(CashUninAccount2.this);
                            progressDialog.setMessage("发送中,请稍后...");
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                            // This is the only place in this class that sends a withdrawal. It
                            // runs after the user confirms the password dialog opened for code
                            // 501. It passes the requestType set by whichever submit path started
                            // the password check, and the amount shown in the confirm dialog.
                            withdrawTask = new AlipayGetCashPresenter(CashUninAccount2.this, YjbApplication.getInstance().getSpUtil().getUserId(), amountToSend, "5", requestType, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/unionpay.php");
                            withdrawTask.alipayGetCash();

                        }
                    });
                    // If cashStatus is neither "0" nor "1", confirmDialog may still be null here,
                    // and the resulting exception goes to the catch below.
                    confirmDialog.show();

                }
            }
                // This runs after every code branch, the timeout included, so the loading dialog
                // and any shortfall dialog close once the server has answered.
                if (requestTask != null) {
                    requestTask = null;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }

        } catch (Exception e) {
            e.printStackTrace();
            if (requestTask != null) {
                requestTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }


    /**
     * Shows the server message, opens MyAccountActivity and finishes this screen, then clears the
     * withdrawal presenter and both dialogs.
     */
    @Override
    public void onCashOutDone(String message) {
        try {
            Toast.makeText(CashUninAccount2.this, JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MyAccountActivity.class);
            startActivity(intent);
            // Calling finish only marks the activity to close, so the cleanup below still runs and
            // dismisses the dialogs.
            finish();
            if (withdrawTask != null) {
                withdrawTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (withdrawTask != null) {
                withdrawTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Shows the server message and clears the presenter and dialogs, but keeps the screen open so
     * the user can edit the amount and submit again.
     */
    @Override
    public void onCashOutFailed(String message) {
        try {
            Toast.makeText(CashUninAccount2.this, JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
            if (withdrawTask != null) {
                withdrawTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            // Cleanup repeats here so a failing message read or toast still closes the loading
            // dialog.
            e.printStackTrace();
            if (withdrawTask != null) {
                withdrawTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

}
