/*
 * Lets the user withdraw account balance to an Alipay account or a bank card, with the target
 * chosen by the type extra that initView reads along with the balance and payout details. A
 * TextWatcher on the amount field shows the fee. The submit branch of onClick checks the amount
 * against the cash status rules, showing a shortfall dialog when the balance cannot also cover the
 * fee, before it creates a CheckPayPwdPresenter and calls checkPayPwd. The result comes back
 * through the CheckPayPwdView callbacks: a code of 501 in onFailure opens FinanceCashPwdDialog,
 * and the code entered there is stored in verifyCode and sent by submitAlipayCash or
 * submitUnionpayCash. The dialogs, presenter and requests live in fields shared by these
 * callbacks, which clear them after use and again in onDestroy.
 */
package com.syvevel.im.module.finance.ui.activity.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.finance.payout.AlipayCashRequest;
import com.syvevel.finance.payout.ChinapayCashRequest;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;

//现金提现
public class FinanceCashAc extends AppCompatActivity implements View.OnClickListener, CheckPayPwdView {

    private ImageView backImage;//返回上级页面
    private RelativeLayout alipayLayout;//支付宝提现布局
    private RelativeLayout bankLayout;//银行卡提现布局
    private TextView alipayAccountText;//支付宝账号
    private ImageView bankIcon;//银行卡提现银行缩略图
    private TextView bankNameText;//银行卡提现银行名称
    private TextView bankAccountText;//银行卡提现银行账号
    private EditText moneyInput;//提现金额输入框
    private TextView balanceText;//账户余额
    private Button allButton;//全部转入按钮
    private TextView feesText;//提现手续费
    private Button submitButton;//提交按钮
    /**
     * Kept as the raw extra string. onClick and onFailure parse it with Float.valueOf at each
     * comparison, and initView prints it unparsed.
     */
    private String balance;//账户余额
    private String alipayAccount;//支付宝账号
    private String bankNo;//银行卡尾号
    private String bankLogo;//银行logo
    private String bankName;//银行名称
    /**
     * Compared only with "1".equals and "2".equals, so a missing or other value leaves both
     * layouts as inflated and starts no payout request in the password listener.
     */
    private String type;//提现方式 1为支付宝 2为银行卡
    /**
     * Any value other than "0" or "1" makes the submit button do nothing after validation, because
     * onClick has branches for those two values only.
     */
    private String cashStatus;//0首次提现 1不是首次提现
    private LoadingDialog2 loadingDialog;//验证支付密码提示框
    private String requestType;//提现请求类型
    /**
     * Assigned in onClick only when the balance cannot cover the amount plus the fee. Both
     * onFailure's finally block and onDestroy dismiss it.
     */
    private Dialog cashDialog;//余额不足提示框
    private CheckPayPwdPresenter cashPresenter;//验证支付密码PRESENTER
    /**
     * Created only in onFailure for code "501". Its listener passes the entered code on to the
     * payout request.
     */
    private FinanceCashPwdDialog confirmDialog;//密码输入框
    private LoadingDialog2 sendingDialog;//发送提示框
    /**
     * Read by both payout request builders, so it has to be set before submitAlipayCash or
     * submitUnionpayCash runs.
     */
    private String verifyCode;//确认框中输入的内容
    private ChinapayCashRequest unionpayCashRequest;//银联提现
    private AlipayCashRequest alipayCashRequest;//支付宝提现
    /**
     * Log tag passed to every Logger.println call in this class.
     */
    private String tag = FinanceCashAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so it comes before
        // setContentView; Android throws if a feature is requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_finance_cash);
        // Runs after setContentView and only edits the window's layout flags.
        setTranslucentStatus(true);


        this.initView();
    }


    /**
     * Binds the views and click listeners, then fills them from the intent extras. Every extra is
     * read as a String and shown without parsing, so a missing balance extra is concatenated into
     * the label as the text null.
     */
    private void initView() {
        backImage = (ImageView) findViewById(R.id.finance_cash_back);
        alipayLayout = (RelativeLayout) findViewById(R.id.rl_finance_cash_alipay);
        bankLayout = (RelativeLayout) findViewById(R.id.rl_finance_cash_bank);
        alipayAccountText = (TextView) findViewById(R.id.finance_cash_alipay_account);
        bankIcon = (ImageView) findViewById(R.id.finance_cash_bank_icon);
        bankNameText = (TextView) findViewById(R.id.finance_cash_bank_name);
        bankAccountText = (TextView) findViewById(R.id.finance_cash_bank_account);
        moneyInput = (EditText) findViewById(R.id.edit_finance_cash_money);
        balanceText = (TextView) findViewById(R.id.finance_cash_balance);
        allButton = (Button) findViewById(R.id.finance_cash_all);
        feesText = (TextView) findViewById(R.id.finance_cash_fees);
        submitButton = (Button) findViewById(R.id.finance_cash_submit);
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        Intent intent = getIntent();
        balance = intent.getStringExtra("balance");
        bankNo = intent.getStringExtra("bank_no");
        bankLogo = intent.getStringExtra("bank_logo");
        bankName = intent.getStringExtra("bank_name");
        alipayAccount = intent.getStringExtra("alipay");
        type = intent.getStringExtra("type");
        cashStatus = intent.getStringExtra("cash_status");
        // For example, a balance extra of "12.50" shows 当前账户余额(元)12.50.
        balanceText.setText("当前账户余额(元)" + balance);
        if ("1".equals(type)) {
            alipayLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.GONE);
            alipayAccountText.setText(alipayAccount);
        }
        if ("2".equals(type)) {
            alipayLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.VISIBLE);
            bankNameText.setText(bankName);
            // With bank_no "1234" the label reads 尾号（1234）储蓄卡.
            bankAccountText.setText("尾号（" + bankNo + "）储蓄卡");
            // The logo extra is used as the image URI, and Universal Image Loader loads it
            // asynchronously with the head-image display options.
            ImageLoader.getInstance().displayImage(bankLogo, bankIcon, ImageLoaderUtils.buildHeadOptions());
        }



        // Recomputes the fee label on every edit. The four checks below run in order, and a later
        // check can overwrite the colour an earlier one set.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With an empty field and first-withdrawal status "0" the label shows 免费. With
                // status "1" the previous fee text stays and only turns grey further down.
                if(TextUtils.isEmpty(moneyInput.getText().toString()))
                {   if("0".equals(cashStatus)) {
                    feesText.setTextColor(Color.parseColor("#000000"));
                    feesText.setText("免费");
                }
                }
                if(!TextUtils.isEmpty(moneyInput.getText().toString())) {
                    // A lone decimal point cannot be parsed yet, so the method returns before
                    // Double.valueOf and leaves the label, colour included, as it was.
                    if (".".equals(moneyInput.getText().toString()))
                        return;
                    double c = Double.valueOf(moneyInput.getText().toString().trim());
                    // The fee is 0.2% of the amount, rounded to two places by %.2f. For example,
                    // 1234 gives 2.468, shown as 2.47, and 1500 gives 3.00.
                    double fee =0.002*c;
                    String str = String.format("%.2f", fee);
                    Logger.println(tag, "fee======"+fee);
                    Logger.println(tag, "str======"+str);

                    // The proportional fee text is shown only for status "1" above 1000. At 1000
                    // or below, the flat ¥2 text in the next block applies instead.
                    if ("1".equals(cashStatus) && c>1000)
                    {
                        feesText.setTextColor(Color.parseColor("#000000"));
                        feesText.setText("额外扣除￥"+str);
                    }
                }
                if(!TextUtils.isEmpty(moneyInput.getText().toString())) {
                    if (".".equals(moneyInput.getText().toString()))
                        return;
                    double a = Double.valueOf(moneyInput.getText().toString().trim());
                    // Exactly 1000 falls here, so it is charged the flat 2 and not 0.2% (which
                    // would be 2.00 anyway).
                    if ("1".equals(cashStatus) && a<=1000)
                    {
                        feesText.setTextColor(Color.parseColor("#000000"));
                        feesText.setText("额外扣除￥2");
                    }
                }
                // Empty input always ends grey. That includes the black 免费 set above for status
                // "0", which therefore shows in grey.
                if(TextUtils.isEmpty(moneyInput.getText().toString()))
                {
                        feesText.setTextColor(Color.parseColor("#999999"));
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Handles the back, all-amount and submit buttons. The submit branch reaches the password
     * check only after the amount passes the status rules, and each route that reaches it shows
     * loadingDialog and assigns requestType.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finance_cash_back://返回上级页面
                finish();
                break;
            case R.id.finance_cash_all://转入全部金额
                // Copies the balance string into the field only when it parses above zero. setText
                // fires the TextWatcher, so the fee label updates as well.
                if (Float.valueOf(balance) > 0) {
                    moneyInput.setText(balance);
                }
                break;
            case R.id.finance_cash_submit://提交提现申请
                // validateAmount rejects an empty field and a lone decimal point before the
                // Float.valueOf calls below parse the text.
                if (this.validateAmount()) {
                    if ("0".equals(cashStatus)) {
                        // First withdrawals (status "0") check only the minimum of 10 here. The
                        // confirmation dialog later shows no fee for this status.
                        if (Float.valueOf(moneyInput.getText().toString().trim()) < 10) {
                            Toast.makeText(this, "首次提现不低于10元", Toast.LENGTH_SHORT).show();
                        } else{
                            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                Toast.makeText(this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                // This break leaves the whole switch, so no loading dialog or
                                // presenter is created while offline.
                                break;
                            }
                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                loadingDialog = new LoadingDialog2(this);
                                loadingDialog.setMessage("正在加载,请稍后...");
                                loadingDialog.setCancelable(true);
                                loadingDialog.show();
                            }
                            // The presenter gets the stored user identifier and user id, an empty
                            // string, the platform name and the money endpoint. Its answer arrives
                            // through this activity's CheckPayPwdView callbacks.
                            cashPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                            cashPresenter.checkPayPwd();
                            requestType = "8";
                        }
                    }

                    if ("1".equals(cashStatus)) {
                        // Amount and balance are parsed as floats for the status "1" rules. The
                        // amount must be more than 2 and no more than the balance, and the balance
                        // must also cover the fee: a flat 2 up to 1000 and 0.2% above.
                        float a = Float.valueOf(moneyInput.getText().toString().trim());
                        float blance1 = Float.valueOf(balance);
                        Logger.println(tag, "blance111=="+blance1);
                        // For example, with a balance of 50, an amount of 48 goes straight to the
                        // password check because 48+2 is not above 50, while 49 opens the
                        // shortfall dialog quoting a maximum of 48.0.
                        if(a<=1000){
                            // An amount of exactly 2 is rejected too, because the test is <= 2.
                            if( a<=2){
                                Toast.makeText(this, "提现金额需2元以上", Toast.LENGTH_SHORT).show();
                            } else if(blance1< a){
                                Toast.makeText(this, "超出本次可提现金额", Toast.LENGTH_SHORT).show();
                            } else if ((a+2)>blance1) {
                                // The shortfall dialog lets the user continue anyway. Its confirm
                                // button starts the same password check, and onFailure later caps
                                // the amount for code 501.
                                View view1 = getLayoutInflater().inflate(R.layout.account_cash_dialog, null);
                                Button cancelbtn1 = (Button) view1.findViewById(R.id.account_cash_dialog_cancel);
                                Button submitbtn1 = (Button) view1.findViewById(R.id.account_cash_dialog_submit);
                                TextView dialog1 = (TextView) view1.findViewById(R.id.account_cash_dialog_tip);
                                // show() is called before the window is styled and the content
                                // set. The background becomes transparent and the dialog is
                                // centred.
                                cashDialog = new Dialog(this);
                                cashDialog.show();
                                Window window = cashDialog.getWindow();
                                WindowManager.LayoutParams params = window.getAttributes();
                                window.setBackgroundDrawable(new ColorDrawable(0));
                                window.setGravity(Gravity.CENTER);
                                window.setAttributes(params);
                                cashDialog.setContentView(view1);
                                // String.valueOf on the float difference always prints a decimal
                                // part, for example 48.0 for a balance of 50.
                                dialog1.setText("剩余零钱不足以支付提现手续费￥2，当前最大可提现金额为￥" + String.valueOf(blance1 - 2));
                                cancelbtn1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cashDialog.dismiss();
                                    }
                                });
                                submitbtn1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Network availability is checked again when the button is
                                        // clicked, since the dialog can stay open for a while
                                        // after the first check.
                                        if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                            Toast.makeText(FinanceCashAc.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                        } else {
                                            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                loadingDialog = new LoadingDialog2(FinanceCashAc.this);
                                                loadingDialog.setMessage("正在加载,请稍后...");
                                                loadingDialog.setCancelable(true);
                                                loadingDialog.show();
                                            }
                                            cashPresenter = new CheckPayPwdPresenter(FinanceCashAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                            cashPresenter.checkPayPwd();
                                            requestType = "2";
                                        }
                                    }
                                });
                            }else{
                                // The balance covers the amount plus 2, so the password check
                                // starts directly. While offline, the break again leaves the
                                // switch before anything is created.
                                if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    Toast.makeText(this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                    break;
                                }
                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                    loadingDialog = new LoadingDialog2(this);
                                    loadingDialog.setMessage("正在加载,请稍后...");
                                    loadingDialog.setCancelable(true);
                                    loadingDialog.show();
                                }
                                cashPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                cashPresenter.checkPayPwd();
                                requestType = "2";
                            }

                        }
                        // Above 1000 the fee is 0.2% rounded to two places and parsed back to a
                        // float, so the comparison and the dialog text use the rounded value.
                        if(a>1000){
                            if( a<=2){
                                Toast.makeText(this, "提现金额需2元以上", Toast.LENGTH_SHORT).show();
                            } else if(blance1< a){
                                Toast.makeText(this, "超出本次可提现金额", Toast.LENGTH_SHORT).show();
                            } else{
                                // For example, 1999 × 0.002 = 3.998, which formats to "4.00" and
                                // gives a total of 4.0.
                                String str = String.format("%.2f", a*0.002);
                                float total = Float.valueOf(str);
                                // With a balance of 2000, 1999 + 4.0 is above 2000, so the dialog
                                // states a fee of 4.0 and a maximum of 1996.0.
                                if ((a + total) > blance1) {
                                    View view1 = getLayoutInflater().inflate(R.layout.account_cash_dialog, null);
                                    Button cancelbtn1 = (Button) view1.findViewById(R.id.account_cash_dialog_cancel);
                                    Button submitbtn1 = (Button) view1.findViewById(R.id.account_cash_dialog_submit);
                                    TextView dialog1 = (TextView) view1.findViewById(R.id.account_cash_dialog_tip);
                                    dialog1.setText("剩余零钱不足以支付提现手续费￥" + total + "，当前最大可提现金额为￥" + String.valueOf(blance1 - total));
                                    Logger.println(tag, "aaaaaaaaaaa="+total);
                                    Logger.println(tag, "blance1====="+blance1);
                                    Logger.println(tag, "String.valueOf(blance1-a)="+String.valueOf(blance1-total));

                                    // The cancel listener reads the cashDialog field when it is
                                    // clicked, so it works even though the field is assigned only
                                    // after these listeners are set.
                                    cancelbtn1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cashDialog.dismiss();
                                        }
                                    });
                                    submitbtn1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                Toast.makeText(FinanceCashAc.this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                            } else {
                                                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                                    loadingDialog = new LoadingDialog2(FinanceCashAc.this);
                                                    loadingDialog.setMessage("正在加载,请稍后...");
                                                    loadingDialog.setCancelable(true);
                                                    loadingDialog.show();
                                                }
                                                cashPresenter = new CheckPayPwdPresenter(FinanceCashAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                                cashPresenter.checkPayPwd();
                                                requestType = "2";
                                            }
                                        }
                                    });
                                    // Unlike the branch for 1000 and below, the text and listeners
                                    // are prepared before the dialog is created and shown. The
                                    // visible result is the same.
                                    cashDialog = new Dialog(this);
                                    cashDialog.show();
                                    Window window = cashDialog.getWindow();
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    window.setBackgroundDrawable(new ColorDrawable(0));
                                    window.setGravity(Gravity.CENTER);
                                    window.setAttributes(params);
                                    cashDialog.setContentView(view1);
                                }else {
                                    // The balance covers the amount plus the rounded fee, so the
                                    // password check starts directly. While offline, the break
                                    // leaves the switch.
                                    if (!NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        Toast.makeText(this, "网络连接异常,请检查网络设置", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                                        loadingDialog = new LoadingDialog2(this);
                                        loadingDialog.setMessage("正在加载,请稍后...");
                                        loadingDialog.setCancelable(true);
                                        loadingDialog.show();
                                    }
                                    cashPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                                    cashPresenter.checkPayPwd();
                                    requestType = "2";

                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Returns true for any non-empty text other than a single ".". Only the empty case shows a
     * toast, so a lone decimal point is refused silently. The number itself is not parsed here.
     */
    private boolean validateAmount() {
        boolean isValidate = false;
        try {
            if (TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
                Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
            }else
            if (moneyInput.getText().toString().equals(".")) {
                isValidate = false;
            } else {
                isValidate = true;
            }

        } catch (Exception e) {
            Logger.println(tag, e.toString());
        }
        return isValidate;
    }

    @Override
    public void onPayPwdChecked(String resultMap) {
        // This callback only closes the loading dialog and drops the presenter. resultMap is not
        // read, and no password dialog or payout request starts from here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (cashPresenter != null) {
            cashPresenter = null;
        }
    }

    @Override
    public void onFailure(String message) {
        // A message containing sendError is treated as a timeout and its code field is not read.
        // Otherwise the response's code field chooses the next step: 201 and 202 show a lock
        // dialog that links to ForgetPayPwdAc, 500 opens SetPayPwdActivity, and 501 opens the
        // password dialog.
        try {
            Logger.println(tag, "showCheckPayPwdError message=" + JsonHelper.getString2(message, "message"));
            if (!TextUtils.isEmpty(message) && message.contains("sendError")) {
                Toast.makeText(getApplicationContext(), "网络请求超时，请重试", Toast.LENGTH_SHORT).show();
            } else {
                // Each code test calls getString2 again. The tests are separate ifs on different
                // values, so at most one of them matches.
                if (JsonHelper.getString2(message, "code").equals("201")) {
                    View view = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_check_paypwd_dialog);
                    Button cancelbtn = (Button) view.findViewById(R.id.check_paypwd_dialog_edit);
                    Button submitbtn = (Button) view.findViewById(R.id.check_paypwd_dialog_forget);
                    textView.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    cancelbtn.setText("取消");

                    // The dialog is final so the click listeners can close it. The forget button
                    // starts ForgetPayPwdAc without closing the dialog.
                    final Dialog errorDia = new Dialog(FinanceCashAc.this);
                    errorDia.show();
                    Window window = errorDia.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);
                    errorDia.setContentView(view);
                    cancelbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDia.dismiss();
                        }
                    });
                    submitbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(FinanceCashAc.this, ForgetPayPwdAc.class));
                        }
                    });
                }
                if (JsonHelper.getString2(message, "code").equals("202")) {
                    View view = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_check_paypwd_dialog);
                    Button cancelbtn = (Button) view.findViewById(R.id.check_paypwd_dialog_edit);
                    Button submitbtn = (Button) view.findViewById(R.id.check_paypwd_dialog_forget);
                    textView.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    cancelbtn.setText("取消");

                    final Dialog errorDia = new Dialog(FinanceCashAc.this);
                    errorDia.show();
                    Window window = errorDia.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);
                    errorDia.setContentView(view);
                    cancelbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDia.dismiss();
                        }
                    });
                    submitbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(FinanceCashAc.this, ForgetPayPwdAc.class));
                        }
                    });
                }
                // This only starts SetPayPwdActivity; the withdrawal does not continue on this
                // screen.
                if (JsonHelper.getString2(message, "code").equals("500")) {
                    startActivity(new Intent(FinanceCashAc.this, SetPayPwdActivity.class));
                }
                if (JsonHelper.getString2(message, "code").equals("501")) {
                    if ("0".equals(cashStatus)) {
                        // Status "0" shows the entered amount with an empty fee line.
                        confirmDialog = new FinanceCashPwdDialog(FinanceCashAc.this, moneyInput.getText().toString().trim() + "元", "");
                    }
                    // These parses run for every status, so the float values are ready for the
                    // status "1" branches below.
                    float a = Float.valueOf(moneyInput.getText().toString().trim());
                    float blance1 = Float.valueOf(balance);
                    if ("1".equals(cashStatus) && a<=1000) {
                        if ((a + 2) > blance1) {
                            // This must mirror the cap shown in onClick. For example, a balance of
                            // 100 and an input of 99 give 99+2 > 100, so the dialog shows 98元 and
                            // the field, which the payout request sends, takes 98.0.
                            moneyInput.setText(String.valueOf(blance1 - 2));
                            confirmDialog = new FinanceCashPwdDialog(FinanceCashAc.this, blance1 - 2 + "元", "额外扣除¥2手续费");
                        } else {
                            // The balance covers the amount plus 2, so the entered text is shown
                            // unchanged with the flat fee note.
                            confirmDialog = new FinanceCashPwdDialog(FinanceCashAc.this, moneyInput.getText().toString().trim() + "元", "额外扣除¥2手续费");
                        }
                    }
                    // Uses the same rounded 0.2% fee as onClick, so the capped amount here matches
                    // the maximum the shortfall dialog quoted.
                    double fee = a*0.002;
                    String str = String.format("%.2f", fee);
                    float total = Float.valueOf(str);
                    if ("1".equals(cashStatus) && a>1000)
                    {
                        if (( a + total) > blance1) {
                            // For example, a balance of 1502 and an input of 1500 give a fee of
                            // 3.0, and 1503 > 1502, so the dialog shows 1499.0元, which the
                            // field takes for the payout request.
                            moneyInput.setText(String.valueOf(blance1 - total));
                            confirmDialog = new FinanceCashPwdDialog(FinanceCashAc.this, blance1 - total + "元", "额外扣除¥" + total + "手续费");
                        } else {
                            // The balance covers the amount plus the fee, so the field text is
                            // shown unchanged together with the rounded fee.
                            confirmDialog = new FinanceCashPwdDialog(FinanceCashAc.this, moneyInput.getText().toString().trim() + "元", "额外扣除" + total + "手续费");
                        }
                    }
                    // The listener receives the entered code. It replaces the confirmation dialog
                    // with sendingDialog, which the payout callbacks close.
                    confirmDialog.setListener(new FinanceCashPwdDialog.ResultListener() {
                        @Override
                        public void onPasswordEntered(String code) {
                            confirmDialog.dismiss();
                            sendingDialog = new LoadingDialog2(FinanceCashAc.this);
                            sendingDialog.setMessage("发送中,请稍后...");
                            sendingDialog.setCancelable(true);
                            sendingDialog.show();
                            // verifyCode is stored before either submit method runs, because both
                            // read it from the field when they build their request.
                            verifyCode = code;
                            // The payout route follows the type extra from initView, so the
                            // request matches the layout the user saw.
                            if ("1".equals(type)) {//支付宝提现
                                submitAlipayCash();
                            }
                            if ("2".equals(type)) {//银联提现
                                submitUnionpayCash();
                            }
                        }
                    });
                    confirmDialog.show();

                }
            }
        } catch (Exception e) {
            // Parsing or JSON errors end here with a stack trace, and the finally block still runs
            // its cleanup.
            e.printStackTrace();
        } finally {
            // This cleanup runs for every response, the "sendError" timeout included. It closes
            // the loading dialog and any balance-shortfall dialog once the result is handled,
            // including after the password dialog opens.
            if (cashPresenter != null) {
                cashPresenter = null;
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (cashDialog != null) {
                cashDialog.dismiss();
                cashDialog = null;
            }
        }
    }

    //支付宝提现
    private void submitAlipayCash() {
        // Builds the Alipay request from the stored user identifier and id, the untrimmed field
        // text and verifyCode, posting to api/money.php. Here verifyCode comes before "2", the
        // opposite order to the bank request.
        alipayCashRequest = new AlipayCashRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), moneyInput.getText().toString(), verifyCode, "2", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
        alipayCashRequest.setSuccessListener(new AlipayCashRequest.SuccessCallback() {
            @Override
            public void onSuccess(String t) {
                try {
                    Logger.println(tag, "alipayGetCash onSuccess =" + JsonHelper.getString2(t, "message"));
                    // The toast shows the message field of the server's response.
                    Toast.makeText(FinanceCashAc.this, JsonHelper.getString2(t, "message"), Toast.LENGTH_SHORT).show();
                    // On success the activity opens FinanceAccountAc and finishes. The sending
                    // dialog is closed afterwards in the same callback.
                    startActivity(new Intent(FinanceCashAc.this, FinanceAccountAc.class));
                    finish();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    Logger.println(tag, "alipayGetCash onSuccess Exception=" + e.toString());
                }
            }
        });
        alipayCashRequest.setErrorListener(new AlipayCashRequest.ErrorCallback() {
            @Override
            public void onError(String t) {
                try {
                    Logger.println(tag, "alipayGetCash onError =" + JsonHelper.getString2(t, "message"));
                    // On error the server's message is shown and the user stays on this screen
                    // with the amount still in the field, so the submit can be repeated.
                    Toast.makeText(FinanceCashAc.this, JsonHelper.getString2(t, "message"), Toast.LENGTH_SHORT).show();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    Logger.println(tag, "alipayGetCash onError Exception=" + e.toString());
                }
            }
        });
        // The request is kept in a field so onDestroy can cancel it.
        alipayCashRequest.send();
    }

    //银联提现
    private void submitUnionpayCash() {
        // Follows the same flow as submitAlipayCash but posts to api/unionpay.php, and here "2"
        // comes before verifyCode in the constructor.
        unionpayCashRequest = new ChinapayCashRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().getUserId(), moneyInput.getText().toString(), "2", verifyCode, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/unionpay.php");
        unionpayCashRequest.setSuccessListener(new ChinapayCashRequest.SuccessCallback() {
            @Override
            public void onSuccess(String message) {
                try {
                    Toast.makeText(FinanceCashAc.this, JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
                    // On success the activity moves to FinanceAccountAc and finishes, as on the
                    // Alipay path.
                    startActivity(new Intent(FinanceCashAc.this, FinanceAccountAc.class));
                    finish();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    Logger.println(tag, "chinapayToCash onSuccess Exception=" + e.toString());
                }
            }
        });
        unionpayCashRequest.setErrorListener(new ChinapayCashRequest.ErrorCallback() {
            @Override
            public void onError(String message) {
                try {
                    // A failed bank payout shows the server's message and keeps the screen open.
                    Toast.makeText(FinanceCashAc.this, JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    Logger.println(tag, "chinapayToCash onSuccess Exception=" + e.toString());
                }
            }
        });
        // The request is kept in a field so onDestroy can cancel it.
        unionpayCashRequest.send();
    }

    // 开启或关闭透明状态栏
    private void setTranslucentStatus(boolean enable) {
        // Toggles a single window flag bit. Enabling ORs in 0x4000000, and disabling ANDs with
        // -67108865, which is ~0x4000000, so all other flags are kept.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (enable) {
            params.flags = (0x4000000 | params.flags);
        } else {
            params.flags = (-67108865 & params.flags);
        }
        // The changed params take effect only once they are written back with setAttributes.
        window.setAttributes(params);
    }

    @Override
    protected void onDestroy() {
        // Closes every dialog, drops the presenter and cancels any payout request still held once
        // the screen is destroyed.
        super.onDestroy();
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (cashPresenter != null) {
                cashPresenter = null;
            }
            if (sendingDialog != null) {
                sendingDialog.dismiss();
                sendingDialog = null;
            }
            if (cashDialog != null) {
                cashDialog.dismiss();
                cashDialog = null;
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (unionpayCashRequest != null) {
                unionpayCashRequest.cancel();
                unionpayCashRequest = null;
            }
            if (alipayCashRequest != null) {
                alipayCashRequest.cancel();
                alipayCashRequest = null;
            }
        } catch (Exception e) {
            // If a dismiss throws, this fallback only drops the references and cancels the
            // requests, without dismissing again.
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog = null;
            }
            if (cashPresenter != null) {
                cashPresenter = null;
            }
            if (sendingDialog != null) {
                sendingDialog = null;
            }
            if (unionpayCashRequest != null) {
                unionpayCashRequest.cancel();
                unionpayCashRequest = null;
            }
            if (alipayCashRequest != null) {
                alipayCashRequest.cancel();
                alipayCashRequest = null;
            }
        }
    }
}
