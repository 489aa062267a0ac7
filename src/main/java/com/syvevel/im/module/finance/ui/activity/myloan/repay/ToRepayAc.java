/*
 * Shows one loan awaiting repayment and lets the user repay it after entering a payment password.
 * onCreate binds the views and starts loadDetail, whose response fills the screen and stores the
 * amount due and the loan source in fields. The repay button opens a bottom password dialog; a
 * finished entry shows a blocking progress dialog and asks CheckPayPwdPresenter to verify the MD5
 * of the password. After a successful check, onPayPwdChecked picks DebitRepayTask or
 * CreditRepayTask by source, and their callbacks close the progress dialog and either open
 * RepaySuccessAc or show the server message. onDestroy dismisses the dialogs and cancels any
 * pending tasks.
 */
package com.syvevel.im.module.finance.ui.activity.myloan.repay;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.finance.task.CreditRepayTask;
import com.syvevel.finance.task.DebitRepayTask;
import com.syvevel.finance.task.DetailInfoTask;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;

/**
 * 待还款
 */

public class ToRepayAc extends AppCompatActivity implements CheckPayPwdView {
    private ImageView backButton;                  //返回按钮
    private TextView statusText;                   //状态
    private TextView principalText;                //本金
    private TextView interestText;                 //利息
    private TextView totalText;                    //总额
    private TextView rateText;                     //利率
    private TextView borrowDateText;               //借款日期
    private TextView repayDateText;                //还款日期
    private TextView transactionCodeText;          //交易号
    private TextView orderDateText;                //订单日期
    private TextView ownerText;                    //来源
    private TextView nameText;                     //发布者
    private Button repayButton;                    //还款按钮
    /**
     * Built anew on each repay click and set to null once a password is entered; the cancel icon
     * only dismisses it and keeps the reference.
     */
    private Dialog payPwdDialog;                   //支付密码框
    /**
     * The password as typed; only its MD5 goes to the check, while this raw value is sent with the
     * repay request.
     */
    private String payPwd;                         //支付密码
    /**
     * Exists only from the start of loadDetail until its first callback, and is never created when
     * the network check fails.
     */
    private LoadingDialog2 loadDialog;             //加载框
    /**
     * Non-cancelable progress dialog shown from password entry until the check fails, the source
     * matches neither branch, or a repay task reports back.
     */
    private LoadingDialog2 sendDialog;             //发送框
    private SharePreferenceUtil spUtil;            //sp
    private KeyboardHelper keyboardHelper;         //密码键盘
    /**
     * Replaced on every password entry and dropped after either check callback.
     */
    private CheckPayPwdPresenter payPwdPresenter;
    private DetailInfoTask detailRequest;          //详情接口
    private DebitRepayTask debitRepayRequest;
    private CreditRepayTask creditRepayRequest;
    private String detailId;                       //标识id
    /**
     * Stays null until the detail response arrives, so opening the password dialog before then
     * shows "￥null".
     */
    private String amount;                         //当前金额
    /**
     * Also null until the detail arrives; a successful check then takes the branch that only
     * closes the progress dialog and sends nothing.
     */
    private String source;                         //来源
    private String tag = ToRepayAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is only requested when it is not already the requested orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_finance_to_repay);
        setTranslucentStatus(true);

        backButton = (ImageView) findViewById(R.id.to_repay_return);
        statusText = (TextView) findViewById(R.id.tv_to_repay_statue);
        principalText = (TextView) findViewById(R.id.tv_to_repay_principal);
        interestText = (TextView) findViewById(R.id.tv_to_repay_interest);
        totalText = (TextView) findViewById(R.id.tv_to_repay_pisum);
        rateText = (TextView) findViewById(R.id.tv_to_repay_rate);
        borrowDateText = (TextView) findViewById(R.id.tv_to_repay_borrow_date);
        repayDateText = (TextView) findViewById(R.id.tv_to_repay_repay_date);
        transactionCodeText = (TextView) findViewById(R.id.tv_to_repay_transace_code);
        orderDateText = (TextView) findViewById(R.id.tv_to_repay_order_date);
        ownerText = (TextView) findViewById(R.id.tv_to_repay_my);
        nameText = (TextView) findViewById(R.id.tv_to_repay_name);
        repayButton = (Button) findViewById(R.id.btn_repay);
        // These preferences supply the user id and token used by every request in this class.
        spUtil = YjbApplication.getInstance().getSpUtil();


        // The id comes from the launching intent and must be set before loadDetail; it keys the
        // detail and both repay requests and is also shown as the transaction code.
        detailId = getIntent().getStringExtra("detail_id");    //获取标识id
        loadDetail();                                          //加载详情页

        //点击返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToRepayAc.this.finish();
            }
        });

        //点击来源(暂无操作)
        ownerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //点击还款
        repayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reads amount at the moment it opens, so it reflects whatever the
                // detail response has stored by then.
                showPayPwdDialog();
            }
        });
    }

    /**
     * 设置状态栏透明
     */

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // OR sets the translucent-status bit and AND with its complement clears it, leaving every
        // other window flag as it was; onCreate only passes true.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed attributes are written back so the window applies them.
        win.setAttributes(winParams);
    }

    /**
     * 加载详情页
     */

    private void loadDetail() {
        //得到网络连接信息
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            // Without a connection no dialog is created, yet the request below still runs; every
            // later dismiss checks loadDialog for null.
            loadDialog = new LoadingDialog2(this);
            loadDialog.setMessage("加载中,请稍后...");
            loadDialog.setCancelable(true);
            loadDialog.show();
        }
        // Parameters are the user id, loan id, token, platform string and endpoint path.
        detailRequest = new DetailInfoTask(spUtil.getUserId(), detailId, spUtil.getToken(), "Android", "api/loan.php");
        detailRequest.setSuccessListener(new DetailInfoTask.SuccessListener() {
            @Override
            public void onSuccess(String beanVolley) {
                try {
                    Logger.log(tag, "getDetailInfoAsync message=" + JsonHelper.getString2(beanVolley, "message"));

                    // Each field is read from the nested "data" value of the response, with the
                    // outer lookup repeated for every key.
                    String backDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "back_data");          //到期时间
                    String createDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "create_date");      //借款时间
                    String money = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "money");                //借款金额
                    String rate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "rate");                  //利率
                    String fromCreateDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "from_create_date");  //标的创建时间
                    String status = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "status");              //标的状态
                    String fee = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "fee");                    //利息
                    amount = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "amt");               //当前需要还款的金额
                    source = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "from_who");                  //标识来源
                    String username = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "from_username");      //用户名
                    //设置数据
                    SimpleDateFormat sfDate = new SimpleDateFormat("yyyy/MM/dd");
                    //设置状态
                    if ("1".equals(status)) {
                        // Only statuses "1" and "2" are mapped; any other value leaves the status
                        // text from the layout.
                        statusText.setText("未还款");
                    }
                    if ("2".equals(status)) {
                        statusText.setText("已还款");
                    }
                    principalText.setText(money + "元");            //本金
                    interestText.setText(fee + "元");               //利息
                    totalText.setText(amount + "元");               //待还金额
                    rateText.setText(rate + "％");                  //利率
                    // Server times are multiplied by 1000 to get the milliseconds format expects,
                    // e.g. 86400 becomes 86400000; a non-numeric value throws
                    // NumberFormatException, which the catch logs, leaving the later fields unset
                    // while the earlier ones already show.
                    borrowDateText.setText(sfDate.format(Long.valueOf(createDate) * 1000));
                    repayDateText.setText(sfDate.format(Long.valueOf(backDate) * 1000));
                    transactionCodeText.setText(detailId);               //标识id
                    orderDateText.setText(sfDate.format(Long.valueOf(fromCreateDate) * 1000));
                    nameText.setText(username);

                    //own表示自己发布的,other表示别人发布的
                    if ("own".equals(source)) {
                        // A source of "own" or "other" picks both this label and the repay branch
                        // later; any other value leaves the label unchanged.
                        ownerText.setText("我发布的借款");
                    }
                    if ("other".equals(source)) {
                        ownerText.setText(username + "发布的借款");
                    }

                    // The same dismissal appears in catch and finally; nulling the field turns the
                    // repeated checks into no-ops, so the dialog closes once on any path.
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onSuccess Exception=" + e.toString());
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                } finally {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }
            }
        });
        detailRequest.setErrorListener(new DetailInfoTask.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                    // The error text comes from the response's "message" field.
                    Toast.makeText(ToRepayAc.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onError Exception=" + e.toString());
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                } finally {
                    if (loadDialog != null) {
                        loadDialog.dismiss();
                        loadDialog = null;
                    }
                }
            }
        });
        // Both listeners are registered before the task starts.
        detailRequest.execute();
    }

    /**
     * 支付密码框
     */

    private void showPayPwdDialog() {
        View pwdView = getLayoutInflater().inflate(R.layout.layout_finance_pay_pwd_dialog, null);
        payPwdDialog = new Dialog(this);
        // show() runs first, then the altered window attributes are written back with
        // setAttributes.
        payPwdDialog.show();
        Window window = payPwdDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Color 0 is fully transparent, so only the inflated layout's own background shows; the
        // dialog sits at the bottom at full width.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        lp.height = height / 2;
        // This wrap-content value is the height applied to the window.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;     //设置高度自适应
        window.setAttributes(lp);
        payPwdDialog.setContentView(pwdView);
        // The helper is built from the dialog's view and keyboard resources and handed to the
        // password field through initStyle.
        keyboardHelper = new KeyboardHelper(this, pwdView, R.id.keyboardview, R.xml.hexkbd);  //引入密码键盘样式
        PayPwdEditText pet = (PayPwdEditText) pwdView.findViewById(R.id.ppe_pwd);
        TextView money = (TextView) pwdView.findViewById(R.id.tv_money);         //还款金额
        TextView forgetPwd = (TextView) pwdView.findViewById(R.id.forget_pwd);   //忘记密码
        ImageView cancelPwd = (ImageView) pwdView.findViewById(R.id.cancel);     //取消密码框
        // amount is the "amt" value stored by loadDetail.
        money.setText("￥" + amount);
        pet.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20, keyboardHelper);  //传值,分割线颜色 与输入密码颜色一致

        //取消密码框
        cancelPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPwdDialog.dismiss();
            }
        });

        //密码输入完成
        pet.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
                // The password dialog is closed before verification so only the progress dialog
                // remains.
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                    payPwdDialog = null;
                }
                sendDialog = new LoadingDialog2(ToRepayAc.this);
                sendDialog.setMessage("请求发送中,请稍后...");
                // Non-cancelable, so the user cannot start another entry while a check is pending.
                sendDialog.setCancelable(false);
                sendDialog.show();
                payPwd = text;
                //验证支付密码
                payPwdPresenter = new CheckPayPwdPresenter(ToRepayAc.this, YjbApplication.getInstance().getSpUtil().getUserId(), EncryptUtils.md5(text), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
                payPwdPresenter.checkPayPwd();
            }
        });

        //忘记密码
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至忘记密码,设置支付密码
                Intent it = new Intent(ToRepayAc.this, SetPayPwdActivity.class);
                // The password dialog is not dismissed here and stays open behind the new screen.
                startActivity(it);
            }
        });

    }

    /**
     * 验证支付密码成功
     **/
    @Override
    public void onPayPwdChecked(String beanVolley) {
        // For "own" and "other" the progress dialog stays up until the chosen repay task reports
        // back; any other source, including null before the detail loads, closes it here and
        // nothing is sent.
        try {
            //根据来源选择还款方式
            if ("own".equals(source)) {
                debitRepay();                //自己发布的借款还款
            } else if ("other".equals(source)) {
                creditRepay();               //别人发布的借款还款
            } else {
                dismissSendDialog();
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        } catch (Exception e) {
            // If starting a repay throws, the progress dialog is closed here so it does not stay
            // on screen.
            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
            Logger.log(tag, e.toString());
        }
    }

    /**
     * 验证支付密码失败
     */
    @Override
    public void onFailure(String beanVolley) {
        try {
            // A response containing "sendError" gets a timeout toast and an early return, but
            // finally still closes the progress dialog.
            if (!TextUtils.isEmpty(beanVolley) && beanVolley.contains("sendError")) {
                ToastUtils2.showToast(ToRepayAc.this, "网络请求超时，请重试");
                return;
            }
            // Code "500" opens SetPayPwdActivity, "201", "202" and "400" show the server message,
            // and any other code is only logged; each test re-reads the code from the response.
            if (JsonHelper.getString2(beanVolley, "code").equals("500")) {
                //跳转设置支付密码
                startActivity(new Intent(ToRepayAc.this, SetPayPwdActivity.class));
            }
            Logger.log(tag, "showCheckPayPwdError message=" + JsonHelper.getString2(beanVolley, "message"));
            if (JsonHelper.getString2(beanVolley, "code").equals("201") || JsonHelper.getString2(beanVolley, "code").equals("202") || JsonHelper.getString2(beanVolley, "code").equals("400")) {
                ToastUtils2.showToast(ToRepayAc.this, JsonHelper.getString2(beanVolley, "message"));
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(tag, e.toString());
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        } finally {
            // finally runs on every path, including the early return and any exception while
            // reading the code, so the progress dialog is always closed after a failed check.
            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
        }
    }

    /**
     * 自己发布的借款还款
     */

    private void debitRepay() {
        // Used when the source is "own"; sends the raw payPwd, not its MD5, to api/loan.php.
        debitRepayRequest = new DebitRepayTask(spUtil.getUserId(), detailId, payPwd, spUtil.getToken(), "Android", "api/loan.php");
        debitRepayRequest.setSuccessListener(new DebitRepayTask.SuccessListener() {
            @Override
            public void onSuccess(String beanVolley) {
                // The progress dialog is closed first so it goes away even when parsing the result
                // throws.
                dismissSendDialog();
                try {
                    String loanAmount = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "loan_amt");               //借款金额
                    String rate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "fee");                         //利息
                    String aMNumber = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "goldcoin");                //金币
                    String createDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "create_date");           //借款时间
                    String backDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "back_data");               //这次借款的到期日
                    // The five result fields are passed to RepaySuccessAc under the same keys they
                    // had in the response; this activity is not finished and stays on the back
                    // stack.
                    Intent it = new Intent(ToRepayAc.this, RepaySuccessAc.class);
                    it.putExtra("loan_amt", loanAmount);
                    it.putExtra("fee", rate);
                    it.putExtra("goldcoin", aMNumber);
                    it.putExtra("create_date", createDate);
                    it.putExtra("back_data", backDate);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "debitRepay onSuccess Exception=" + e.toString());
                }
            }
        });

        debitRepayRequest.setErrorListener(new DebitRepayTask.ErrorListener() {
            @Override
            public void onError(String error) {
                // As on success, the progress dialog is closed before the message is read, so a
                // parse failure cannot leave it showing.
                dismissSendDialog();
                try {
                    Toast.makeText(ToRepayAc.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "debitRepay onError Exception=" + e.toString());
                }
            }
        });
        debitRepayRequest.execute();

    }

    /**
     * 别人发布的借款还款
     */

    private void creditRepay() {
        // Same flow as debitRepay for a source of "other", but through CreditRepayTask and
        // api/credit.php.
        creditRepayRequest = new CreditRepayTask(spUtil.getUserId(), detailId, payPwd, spUtil.getToken(), "Android", "api/credit.php");
        creditRepayRequest.setSuccessListener(new CreditRepayTask.SuccessListener() {
            @Override
            public void onSuccess(String beanVolley) {
                dismissSendDialog();
                try {
                    String loanAmount = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "loan_amt");               //借款金额
                    String rate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "fee");                         //利息
                    String aMNumber = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "goldcoin");                //金币
                    String createDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "create_date");           //借款时间
                    String backDate = JsonHelper.getString2(JsonHelper.getString2(beanVolley, "data"), "back_data");               //这次借款的到期日
                    // The extras match debitRepay key for key, so RepaySuccessAc receives the same
                    // fields from both paths.
                    Intent it = new Intent(ToRepayAc.this, RepaySuccessAc.class);
                    it.putExtra("loan_amt", loanAmount);
                    it.putExtra("fee", rate);
                    it.putExtra("goldcoin", aMNumber);
                    it.putExtra("create_date", createDate);
                    it.putExtra("back_data", backDate);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "creditRepay onSuccess Exception=" + e.toString());
                }
            }
        });

        creditRepayRequest.setErrorListener(new CreditRepayTask.ErrorListener() {
            @Override
            public void onError(String error) {
                dismissSendDialog();
                try {
                    Toast.makeText(ToRepayAc.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "creditRepay onError Exception=" + e.toString());
                }
            }
        });
        creditRepayRequest.execute();

    }

    /**
     * Shared by both repay callbacks and the unmatched-source branch; once the field is null,
     * further calls do nothing.
     */
    private void dismissSendDialog() {
        if (sendDialog != null) {
            sendDialog.dismiss();
            sendDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and any started task is cancelled and dropped; the try catches
        // anything thrown during this clean-up.
        super.onDestroy();
        try {
            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
            if (loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            // Tasks that were never created stay null and are skipped.
            if (detailRequest != null) {
                detailRequest.cancel();
                detailRequest = null;
            }
            if (payPwdPresenter != null) {
                payPwdPresenter = null;
            }
            if (debitRepayRequest != null) {
                debitRepayRequest.cancel();
                debitRepayRequest = null;
            }
            if (creditRepayRequest != null) {
                creditRepayRequest.cancel();
                creditRepayRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "onDestroy Exception=" + e.toString());
        }
    }
}
