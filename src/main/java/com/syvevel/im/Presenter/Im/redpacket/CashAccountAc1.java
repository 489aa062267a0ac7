/*
 * Lets the user withdraw part of a balance passed in the launching intent, with a fee set by the
 * cash_status extra, and confirms it with a pay password before sending the request. The submit
 * handler checks the typed amount against the balance and fee, sometimes through a prompt that
 * offers a lower amount. It then starts a CheckPayPwdPresenter check with this activity as its
 * view and records requestType. The reply comes back through onPayPwdChecked or onFailure, and
 * only an onFailure reply with code "501" opens the CashPwdDialog. Confirming that dialog starts a
 * GetAlipayCashPresenter request, answered in showWithdrawSuccess or showWithdrawError, and each
 * of these callbacks dismisses the shared loadingDialog and dialog fields and drops the presenter
 * it used.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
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
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.customView.CashPwdDialog;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayCashPresenter;
import com.syvevel.im.Presenter.Im.view.CashAccountView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Locale;

/**
 * Serves as the view for both presenters, so replies to the password check and to the withdrawal
 * request both land in the callbacks of this activity.
 */
public class CashAccountAc1 extends Activity implements CashAccountView, CheckPayPwdView{

    /**
     * Tag passed to every Logger.log call in this activity.
     */
    private String logTag= "CashAccountAc1";
    private static final int REQUEST_CODE = 1;

    private ImageView backButton;//返回按钮
    private TextView alipayNameView;//提现至谁
    private TextView alipayAccountView;//支付宝账号
    private TextView realNameView;
    private Button submitButton;//确定提交按钮

    private TextView feeView;
    private TextView moneyView;//金额
    private EditText moneyEdit;//提现金额
    private TextView needView;
    /**
     * Balance string from the "totalmoney" extra; it is parsed with Float.valueOf at submit and
     * again in the "501" branch to cap the amount sent.
     */
    private String totalMoney;
    private String alipay;
    private String realName;
    /**
     * "8" when cash_status is "0" and "2" when it is "1"; it is written each time a password check
     * starts and read only when the user confirms the CashPwdDialog, so it reflects the latest
     * submit.
     */
    private String requestType;
    private CheckPayPwdPresenter moneyPresenter;
    /**
     * Replaced by a new instance each time a request starts; the callbacks dismiss it and set it
     * to null.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Holds the insufficient-balance prompt; the callbacks dismiss it and set it to null, and the
     * local variables named dialog in onFailure shadow it.
     */
    private Dialog dialog;
    private LinearLayout needLayout;
    /**
     * Built only in onFailure for code "501", and shown there.
     */
    private CashPwdDialog confirmDialog;
    /**
     * "0" means no fee and a minimum of 10; "1" means a fixed fee of 2 up to 1000 and 0.2% above
     * that.
     */
    private String cashStatus;
    private GetAlipayCashPresenter withdrawPresenter;
    private boolean checkFlag=false;
    private boolean confirmFlag=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_account1);

        // The try covers only the setup below; the listeners run later, outside it.
        try {
            backButton = (ImageView) findViewById(R.id.cash_account1_back);
            alipayNameView = (TextView) findViewById(R.id.cash_account1_alpay_name);
            alipayAccountView = (TextView) findViewById(R.id.cash_account1_alpay_account);
            submitButton = (Button) findViewById(R.id.cash_account1_sub);
            feeView = (TextView) findViewById(R.id.cash_procedure1_free);
            moneyView = (TextView) findViewById(R.id.cash_account1_money);
            moneyEdit = (EditText) findViewById(R.id.cash_account1_editmon);
            needView = (TextView) findViewById(R.id.cash_procedure1_need);
            realNameView = (TextView) findViewById(R.id.cash_account1_real_name);
            needLayout = (LinearLayout) findViewById(R.id.lin_cash_procedure1_need);


            totalMoney = getIntent().getStringExtra("totalmoney");
            alipay = getIntent().getStringExtra("alipay");
            realName = getIntent().getStringExtra("real_name");
            cashStatus = getIntent().getStringExtra("cash_status");
            moneyView.setText(totalMoney);
            alipayAccountView.setText(alipay);
            realNameView.setText(realName);
            Logger.log(logTag, "totalmoney=" + totalMoney);
            Logger.log(logTag, "alipay=" + alipay);
            Logger.log(logTag, "real_name=" + realName);
            Logger.log(logTag, "cash_status=" + cashStatus);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Recomputes the fee label on each edit of the amount field; beforeTextChanged and
            // afterTextChanged do nothing.
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // With cash_status "0" any non-empty amount shows the free label.
                    if(!(TextUtils.isEmpty(moneyEdit.getText().toString()))&&"0".equals(cashStatus)){
                        feeView.setTextColor(Color.parseColor("#000000"));
                        feeView.setText("免费");

                    }
                    if (!(TextUtils.isEmpty(moneyEdit.getText().toString()))) {
                        // A lone "." cannot be parsed by Double.valueOf, so the label is left
                        // unchanged for it.
                        if(".".equals(moneyEdit.getText().toString()))return;
                        double valueGet = Double.valueOf(moneyEdit.getText().toString().trim());
                        // Example: with status "1", typing 500 shows a fixed extra charge of ￥2.
                        if ("1".equals(cashStatus) && valueGet <= 1000) {
                            feeView.setTextColor(Color.parseColor("#000000"));
                            feeView.setText("额外扣除￥2");
                        }
                    }
                    if (!(TextUtils.isEmpty(moneyEdit.getText().toString()))) {
                        if(".".equals(moneyEdit.getText().toString()))return;
                        double valueGet = Double.valueOf(moneyEdit.getText().toString().trim());
                        // Display-only fee of 0.2%: 2500 gives 5.0, shown as "5.00"; 1234.5 gives
                        // 2.469, shown as "2.47".
                        double fee = valueGet * 0.002;
                        String str = String.format("%.2f", fee);
                        Logger.log(logTag, "fee======" + fee);
                        Logger.log(logTag, "str======" + str);
                        if ("1".equals(cashStatus) && valueGet > 1000) {
                            feeView.setTextColor(Color.parseColor("#000000"));
                            feeView.setText("额外扣除￥" + str);
                        }
                    }
                    // An empty field only greys the label; its last text stays.
                    if(TextUtils.isEmpty(moneyEdit.getText().toString())){
                        feeView.setTextColor(Color.parseColor("#999999"));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // validateAmount has already rejected an empty field and a lone ".", so the
                    // parses below see other text.
                    if (validateAmount()){
                        if("0".equals(cashStatus)){
                            float value = Float.valueOf(moneyEdit.getText().toString().trim());
                            // First withdrawal needs at least 10, so 9.99 is refused with a toast
                            // and no request.
                            if(value<10){
                                Toast.makeText(CashAccountAc1.this,"首次提现不低于10元",Toast.LENGTH_SHORT).show();
                            }else{
                                if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    Toast.makeText(CashAccountAc1.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        loadingDialog = new LoadingDialog2(CashAccountAc1.this);
                                        loadingDialog.setMessage("正在加载,请稍后...");
                                        loadingDialog.setCancelable(true);
                                        loadingDialog.show();
                                    }
                                    // Passing this activity as the view means the reply arrives in
                                    // onPayPwdChecked or onFailure.
                                    moneyPresenter = new CheckPayPwdPresenter(CashAccountAc1.this, YjbApplication.getInstance().getSpUtil().getUserToken(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                    moneyPresenter.checkPayPwd();
                                    // Assigned after the check is started; it is only read once
                                    // the user confirms the password dialog, which comes later.
                                    requestType="8";//首次提现
                                }
                            }
                        }
                        // Status "1": the typed amount and the balance are compared as floats, and
                        // the branch depends on which side of 1000 the amount falls.
                        if("1".equals(cashStatus)){
                            float value = Float.valueOf(moneyEdit.getText().toString().trim());
                            float blance1 = Float.valueOf(totalMoney);
                            Logger.log(logTag, "blance111==" + blance1);
                            double fee ;
                            if (value <= 1000) {
                            	
                            	// Amounts of 2 or less, including exactly 2, are refused.
                            	if(value <= 2)
                            	{
                            		Toast.makeText(CashAccountAc1.this,"提现金额需2元以上",Toast.LENGTH_SHORT).show();
                                	return;
                            	}
                            	// An amount above the balance is refused here, so the prompt below
                            	// appears only when the amount fits but the amount plus the fee
                            	// does not.
                            	if(blance1 < value )
                            	{
                            		Toast.makeText(CashAccountAc1.this,"超出本次可提现金额",Toast.LENGTH_SHORT).show();
	                            	return;
                            	}
                            	
                                // Example: balance 500, amount 499 gives 501 > 500, so the prompt
                                // offers a maximum of 498.0. Its submit still sends the typed
                                // amount to the check, and the lowering happens in the "501"
                                // branch of onFailure.
                                if (value + 2 > blance1) {
                                    View promptDialog = getLayoutInflater().inflate(R.layout.account_cash_dialog, null);
                                    Button cancelButton = (Button) promptDialog.findViewById(R.id.account_cash_dialog_cancel);
                                    Button submitButton = (Button) promptDialog.findViewById(R.id.account_cash_dialog_submit);
                                    TextView tipText = (TextView) promptDialog.findViewById(R.id.account_cash_dialog_tip);
                                    // The dialog is shown before its content is set; the window
                                    // gets a transparent background and is centred.
                                    dialog = new Dialog(CashAccountAc1.this);
                                    dialog.show();
                                    Window dialogWindow = dialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                                    dialogWindow.setGravity(Gravity.CENTER);
                                    dialogWindow.setAttributes(lp);
                                    dialog.setContentView(promptDialog);
                                    // String.valueOf of a float prints a trailing ".0", as in
                                    // "498.0".
                                    tipText.setText("剩余零钱不足以支付提现手续费￥2，当前最大可提现金额为￥" +
                                            String.valueOf(blance1 - 2));

                                    // Cancel closes the prompt without starting any request.
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Starts the same password check as the direct path; the
                                    // prompt stays open until a callback dismisses the dialog
                                    // field.
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                Toast.makeText(CashAccountAc1.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                                return;
                                            } else {
                                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                    loadingDialog = new LoadingDialog2(CashAccountAc1.this);
                                                    loadingDialog.setMessage("正在加载,请稍后...");
                                                    loadingDialog.setCancelable(true);
                                                    loadingDialog.show();
                                                }
                                                moneyPresenter = new CheckPayPwdPresenter(CashAccountAc1.this, YjbApplication.getInstance().getSpUtil().getUserToken(), "",
                                                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                                moneyPresenter.checkPayPwd();
                                                requestType = "2";
                                            }
                                        }
                                    });
                                } else {
                                    if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        Toast.makeText(CashAccountAc1.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                            loadingDialog = new LoadingDialog2(CashAccountAc1.this);
                                            loadingDialog.setMessage("正在加载,请稍后...");
                                            loadingDialog.setCancelable(true);
                                            loadingDialog.show();
                                        }
                                        moneyPresenter = new CheckPayPwdPresenter(CashAccountAc1.this, YjbApplication.getInstance().getSpUtil().getUserToken(), "",
                                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                        moneyPresenter.checkPayPwd();
                                        requestType = "2";

                                    }
                                }
                            }
                            // Above 1000 the fee is 0.2% of the amount, rounded to two decimals
                            // before it is compared with the balance.
                            if (value > 1000) {
                            	
                            	if(value <= 2)
                            	{
                            		Toast.makeText(CashAccountAc1.this,"提现金额需2元以上",Toast.LENGTH_SHORT).show();
                                	return;
                            	}
                            	if(blance1 < value )
                            	{
                            		Toast.makeText(CashAccountAc1.this,"超出本次可提现金额",Toast.LENGTH_SHORT).show();
	                            	return;
                            	}
                            	
                                fee = value * 0.002;
                                // Locale.US makes the formatted string use a dot, so Float.valueOf
                                // can parse it; 1500 gives 3.0, then "3.00", then 3.0f.
                                float roundedFee = Float.valueOf(String.format(Locale.US, "%.2f", fee));
                                // Example: balance 1501, amount 1500 gives 1503 > 1501, so the
                                // prompt offers a maximum of 1498.0.
                                if (value + roundedFee > blance1) {
                                    View promptDialog = getLayoutInflater().inflate(R.layout.account_cash_dialog, null);
                                    Button cancelButton = (Button) promptDialog.findViewById(R.id.account_cash_dialog_cancel);
                                    Button submitButton = (Button) promptDialog.findViewById(R.id.account_cash_dialog_submit);
                                    TextView tipText = (TextView) promptDialog.findViewById(R.id.account_cash_dialog_tip);
                                    // The fee is printed as a float, as in "3.0", not in the
                                    // two-decimal form.
                                    tipText.setText("剩余零钱不足以支付提现手续费￥"+ roundedFee +
                                            "，当前最大可提现金额为￥" + String.valueOf(blance1 - roundedFee));
                                    Logger.log(logTag, "aaaaaaaaaaa=" + roundedFee);
                                    Logger.log(logTag, "blance1=====" + blance1);
                                    Logger.log(logTag, "String.valueOf(blance1-a)=" + String.valueOf(blance1 - roundedFee));
                                    // This listener reads the dialog field at click time; the
                                    // field is assigned below, before the dialog can be clicked.
                                    cancelButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    submitButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                Toast.makeText(CashAccountAc1.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                                return;
                                            } else {
                                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                    loadingDialog = new LoadingDialog2(CashAccountAc1.this);
                                                    loadingDialog.setMessage("正在加载,请稍后...");
                                                    loadingDialog.setCancelable(true);
                                                    loadingDialog.show();
                                                }
                                                moneyPresenter = new CheckPayPwdPresenter(CashAccountAc1.this, YjbApplication.getInstance().getSpUtil().getUserToken(), "",
                                                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                                moneyPresenter.checkPayPwd();
                                                requestType = "2";
                                            }
                                        }
                                    });
                                    // Created after the listeners are attached; the order is
                                    // harmless because the listeners read the field only when
                                    // clicked.
                                    dialog = new Dialog(CashAccountAc1.this);
                                    dialog.show();
                                    Window dialogWindow = dialog.getWindow();
                                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                                    dialogWindow.setGravity(Gravity.CENTER);
                                    dialogWindow.setAttributes(lp);
                                    dialog.setContentView(promptDialog);
                                } else {
                                    if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        Toast.makeText(CashAccountAc1.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                        return;
                                    } else {
                                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                            loadingDialog = new LoadingDialog2(CashAccountAc1.this);
                                            loadingDialog.setMessage("正在加载,请稍后...");
                                            loadingDialog.setCancelable(true);
                                            loadingDialog.show();
                                        }
                                        moneyPresenter = new CheckPayPwdPresenter(CashAccountAc1.this, YjbApplication.getInstance().getSpUtil().getUserToken(), "",
                                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                        moneyPresenter.checkPayPwd();
                                        requestType = "2";
                                    }
                                }
                            }

                        }
                    }
                }
            });
        }catch(Exception ex){
            Logger.log(logTag,ex.toString());
        }
    }
    /**
     * Returns true for any text that is non-empty after trimming and is not exactly "." before
     * trimming. Empty or whitespace-only text shows a toast; other text is parsed by the caller.
     */
    private boolean validateAmount() {
        boolean validFlag = false;

        try {
            if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
                Toast.makeText(CashAccountAc1.this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
            } else if (!(moneyEdit.getText().toString().equals("."))){
                validFlag = true;
            }
        } catch (Exception ex) {
            Logger.log(logTag, ex.toString());
        }
        return validFlag;
    }

    /**
     * A successful check only closes the loading dialog and the prompt and drops the presenter; it
     * does not open the confirm dialog or send a withdrawal.
     */
    @Override
    public void onPayPwdChecked(String object) {
        try{
            Logger.log(logTag, "showCheckPayPwdSuccess message=" + JsonHelper.getString2(object, "message"));
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            if (moneyPresenter!=null){
                moneyPresenter = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }finally {
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (moneyPresenter!=null){
                moneyPresenter = null;
            }
        }
    }

    /**
     * Dispatches on the reply: a "sendError" substring means a timeout, and otherwise the "code"
     * field picks one of the independent checks for "201", "202", "500" and "501".
     */
    @Override
    public void onFailure(String object) {
        try{
            Logger.log(logTag, "showCheckPayPwdError message=" + JsonHelper.getString2(object, "message"));
            // Tested on the raw reply string before any code lookup, so a timeout never reaches
            // the code checks.
            if(!(TextUtils.isEmpty(object))&&object.contains("sendError")){    //网络请求超时
                        Toast.makeText(getApplicationContext(), "网络请求超时，请重试", Toast.LENGTH_SHORT).show();
                    }else{
                        // Code "201": shows a locked-account dialog whose left button is
                        // relabelled Cancel and whose right button opens ForgetPayPwdAc.
                        if (JsonHelper.getString2(object, "code").equals("201")){
                            View promptDialog = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                            TextView tipsText = (TextView)promptDialog.findViewById(R.id.tv_check_paypwd_dialog);
                            Button aga_edit_paypwd = (Button)promptDialog.findViewById(R.id.check_paypwd_dialog_edit);
                            Button confirm_paypwd = (Button)promptDialog.findViewById(R.id.check_paypwd_dialog_forget);
                            tipsText.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                            aga_edit_paypwd.setText("取消");
                            // This local dialog shadows the field, so the cleanup at the end of
                            // the method does not close it; it stays until the user presses
                            // Cancel.
                            Dialog dialog = null;
                            dialog = new Dialog(this);
                            dialog.show();
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                            dialogWindow.setGravity(Gravity.CENTER);
                            dialogWindow.setAttributes(lp);
                            final Dialog finalDialog = dialog;
                            dialog.setContentView(promptDialog);
                            aga_edit_paypwd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finalDialog.dismiss();
                                }
                            });
                            confirm_paypwd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the reset screen without dismissing this dialog.
                                    startActivity(new Intent(CashAccountAc1.this, ForgetPayPwdAc.class));
                                }
                            });
                        }
                        // Code "202": the same dialog and buttons as "201", with text saying the
                        // password was wrong five times.
                        if (JsonHelper.getString2(object, "code").equals("202")){
                            View promptDialog = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                            TextView tipsText = (TextView)promptDialog.findViewById(R.id.tv_check_paypwd_dialog);
                            Button aga_edit_paypwd = (Button)promptDialog.findViewById(R.id.check_paypwd_dialog_edit);
                            Button confirm_paypwd = (Button)promptDialog.findViewById(R.id.check_paypwd_dialog_forget);
                            tipsText.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                            aga_edit_paypwd.setText("取消");
                            Dialog dialog = null;
                            dialog = new Dialog(this);
                            dialog.show();
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                            dialogWindow.setGravity(Gravity.CENTER);
                            dialogWindow.setAttributes(lp);
                            final Dialog finalDialog = dialog;
                            dialog.setContentView(promptDialog);
                            aga_edit_paypwd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finalDialog.dismiss();
                                }
                            });
                            confirm_paypwd.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(CashAccountAc1.this, ForgetPayPwdAc.class));
                                }
                            });
                        }
                        // Code "500" opens SetPayPwdActivity.
                        if (JsonHelper.getString2(object,"code").equals("500")){
                            startActivity(new Intent(this, SetPayPwdActivity.class));
                        }
                        // Code "501" is the only path to an actual withdrawal: it builds the
                        // CashPwdDialog with the amount and a fee note, and confirming it sends
                        // the request.
                        if (JsonHelper.getString2(object,"code").equals("501")){
                            // Status "0" shows the trimmed field text with an empty fee note; the
                            // status "1" blocks below do not run for it.
                            if("0".equals(cashStatus)){
                                confirmDialog = new CashPwdDialog(CashAccountAc1.this, moneyEdit.getText().toString().trim() + "元","");

                            }
                            // Parsed for both statuses. amount starts as the untrimmed field text
                            // and is lowered only when the amount plus the fee exceeds the
                            // balance.
                            float valueGet = Float.valueOf(moneyEdit.getText().toString().trim());
                            float blance = Float.valueOf(totalMoney);
                            String amount = moneyEdit.getText().toString();
                            if ("1".equals(cashStatus)&&valueGet <= 1000) {
                                // Example: balance 500, amount 499 makes the dialog show "498.0元"
                                // and sends "498.0".
                                if(valueGet +2 > blance){
                                    confirmDialog = new CashPwdDialog(CashAccountAc1.this, String.valueOf(blance - 2) + "元","额外扣除¥2手续费");
                                    amount = String.valueOf(blance - 2);
                                }else{
                                    confirmDialog = new CashPwdDialog(CashAccountAc1.this, moneyEdit.getText().toString().trim() + "元","额外扣除¥2手续费");
                                }
                            }
                            // Computed on every "501" reply but used only when the amount is above
                            // 1000.
                            double fee = valueGet * 0.002;
                            float fee1 = Float.valueOf(String.format(Locale.US, "%.2f",fee));
                            if ("1".equals(cashStatus)&&valueGet > 1000) {
                                // Example: balance 1501, amount 1500 gives fee1 3.0, so the dialog
                                // shows "1498.0元" and "1498.0" is sent.
                                if(valueGet +fee1 > blance){
                                    confirmDialog = new CashPwdDialog(CashAccountAc1.this, String.valueOf(blance - fee1) + "元",
                                            "额外扣除" + "¥" + fee1 + "手续费");
                                    amount = String.valueOf(blance - fee1);
                                }else{
                                    confirmDialog = new CashPwdDialog(CashAccountAc1.this, moneyEdit.getText().toString().trim() + "元","额外扣除" + fee1 + "手续费");
                                }

                            }
                            // A final copy so the confirm callback can capture the amount chosen
                            // above.
                            final String sendAmount = amount;
                            confirmDialog.setResultCallback(new CashPwdDialog.PasswordVerifiedListener() {
                                @Override
                                public void onConfirmed() {

                                    confirmDialog.dismiss();
                                    loadingDialog = new LoadingDialog2(CashAccountAc1.this);
                                    loadingDialog.setMessage("发送中,请稍后...");
                                    loadingDialog.setCancelable(true);
                                    loadingDialog.show();
                                    // Sends the amount shown in the dialog (the untrimmed field
                                    // text unless it was lowered), together with
                                    // requestType from submit and the account details from the
                                    // intent. The reply arrives in showWithdrawSuccess or
                                    // showWithdrawError.
                                    withdrawPresenter = new GetAlipayCashPresenter(CashAccountAc1.this,
                                            YjbApplication.getInstance().getSpUtil().getUserId(),
                                            sendAmount, "5", requestType,
                                            alipay, realName, YjbApplication.getInstance().getSpUtil().getUserId(),
                                            "Android",
                                            "api/money.php");
                                    withdrawPresenter.getAlipayCash();
                                }
                            });
                    // Shown on each "501" reply once one of the branches above has built it.
                    confirmDialog.show();
                }
                    }
                // Runs after each reply handled without an exception, including "501": the loading
                // dialog and the prompt close while the CashPwdDialog stays open.
                if (moneyPresenter!=null){
                    moneyPresenter = null;
                }
                if (loadingDialog!=null){
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (dialog!=null){
                    dialog.dismiss();
                    dialog = null;
                }
}catch (Exception ex){
            ex.printStackTrace();
            if (moneyPresenter!=null){
                moneyPresenter = null;
            }
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void showWithdrawSuccess(String object) {
        try{
            Toast.makeText(this,JsonHelper.getString2(object,"message"),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MyAccountActivity.class);
            startActivity(intent);
            finish();
            if(withdrawPresenter!=null){
                withdrawPresenter = null;
            }
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(withdrawPresenter!=null){
                withdrawPresenter = null;
            }
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    @Override
    public void showWithdrawError(String object) {
        try{
            Toast.makeText(this, JsonHelper.getString2(object,"message"),Toast.LENGTH_SHORT).show();
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
            if(withdrawPresenter!=null){
                withdrawPresenter = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(withdrawPresenter!=null){
                withdrawPresenter = null;
            }
            if (loadingDialog!=null){
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (dialog!=null){
                dialog.dismiss();
                dialog = null;
            }
        }
    }










    // Rejects input once the existing text no longer fits the allowed integer and decimal digits
    public class DecimalInputFilter implements InputFilter {
        /**
         * Built once from the digit limits and checked against the existing text on each input.
         */
        Pattern pattern;
        public DecimalInputFilter(int digits, int decimals) {
            // Allows at most digits-1 integer digits and decimals-1 decimals in the existing text,
            // or a lone ".". Because the text before the edit is what gets checked, one more
            // character can still be added. Example with 6 and 2: "12345" accepts a sixth digit,
            // and "1.2" accepts "3", after which further input is refused.
            pattern = Pattern.compile("[0-9]{0," + (digits- 1) + "}+((\\.[0-9]{0," + (decimals - 1) + "})?)||(\\.)?");
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches dest, the text before this edit, not the result. Returning "" replaces the
            // incoming characters with nothing, and returning null keeps them.
            Matcher matcher = pattern.matcher(dest);
            if(!matcher.matches())
                return "";
            return null;
        }
    }
}
