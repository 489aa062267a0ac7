/*
 * Shows the user's wallet balance and sends recharge and cash-out requests to the next screen.
 * Creating or resuming the activity starts two network requests. The auth-info callback stores
 * authStatus, and the balance listener stores money and cashStatus and renders the amount. The
 * recharge click opens a method dialog and then FinanceRechargeAc. The cash click picks a dialog
 * by authStatus and, when the balance is usable, starts an alipay or bank lookup; that lookup
 * opens FinanceCashAc or falls back to a pay-password check, whose result opens CheckPayPwdAc or
 * SetPayPwdActivity. The paymentType field, set in the dialogs, carries the chosen method through
 * that chain of callbacks.
 */
package com.syvevel.im.module.finance.ui.activity.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.finance.payout.BalanceLoader;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.GetBankInfoPresenter;
import com.syvevel.im.Presenter.Im.view.AuthInfoView;
import com.syvevel.im.Presenter.Im.view.GetBankInfoView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.certification.realname.RealnameAc;
import com.syvevel.im.module.wallet.cashvalue.CheckPayPwdAc;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wallet screen that shows the balance and opens the recharge and cash dialogs. The cash button's
 * behaviour depends on authStatus, which stays null until the auth-info callback onAuthInfoLoaded
 * has run. The alipay, bank and pay-password callbacks then decide which screen is opened next.
 */
public class FinanceAccountAc extends AppCompatActivity implements View.OnClickListener,AuthInfoView,CheckPayPwdView,GetBankInfoView,GetAuthInfoCallback{

    /**
     * Log tag used by every Logger.info call in this class.
     */
    private String tag = FinanceAccountAc.class.getSimpleName();
    private ImageView backButton;
    private TextView detailText;
    private TextView moneyText;
    private Button rechargeButton;
    private Button cashButton;
    /**
     * Raw "money" string from the balance response, null until that response arrives; it is the
     * "balance" extra for every launched screen unless balanceOverride is non-empty.
     */
    private String money;
    /**
     * When not empty, this value is sent as the "balance" extra instead of money, in both the
     * recharge and the cash paths.
     */
    private String balanceOverride;
    /**
     * Holds the dialog most recently created by onClick. Each new dialog overwrites it, and the
     * inner buttons dismiss whatever it holds at the moment they are tapped.
     */
    private Dialog dialog;
    /**
     * bank_no, bank_name and bank_logo are written by onBankInfoLoaded, and each holds the value
     * from the last card in the returned list.
     */
    private String bank_no;
    private String bank_name;
    private String bank_logo;
    /**
     * Auth status string from the auth response; the cash button reacts only to "1", "2", "3" or
     * "4", so null or any other value makes it do nothing.
     */
    private String authStatus;
    /**
     * idfication and real_name2 are filled by onAuthInfoLoaded and are only logged in this class.
     */
    private String idfication;
    private String real_name2;
    private SharePreferenceUtil spUtil;
    /**
     * Each presenter field is set to null once its result callback has run, whether parsing
     * succeeded or threw.
     */
    private BalanceLoader unionPayInfoRequest;
    private GetAuthInfoPresenter userInfoPresenter;
    private GetAlipayInfoPresenter payMoneyPresenter;
    private GetBankInfoPresenter unionPayPresenter;
    private CheckPayPwdPresenter moneyPresenter;
    /**
     * cash_status value from the balance response, forwarded to FinanceCashAc only on the alipay
     * path.
     */
    private String cashStatus;
    /**
     * Selected method: 1 for the alipay row and 2 for the bank row in either dialog. It starts at
     * 1 in initViews and onResume, and the pay-password callbacks read it later to choose the
     * CheckPayPwdAc index.
     */
    private int paymentType;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is changed only when it is not already portrait, so the activity is not
        // asked to switch for no reason.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_finance_account);
        //透明状态栏
        setTranslucentStatus(true);
        // initViews must run before loadWalletInfo, because the requests read spUtil and the
        // balance listener writes into moneyText.
        initViews();
        // onResume, which always follows onCreate, calls loadWalletInfo again, so on first display
        // both requests are sent twice.
        loadWalletInfo();
    }


    /**
     * 初始化界面元素
     */
    private void initViews(){
        // All four clickable views share this activity as listener, and onClick tells them apart
        // by view id.
        backButton = (ImageView)findViewById(R.id.finance_account_back);
        detailText = (TextView)findViewById(R.id.finance_account_detail);

        moneyText = (TextView)findViewById(R.id.finance_account_money);

        rechargeButton = (Button)findViewById(R.id.finance_account_recharge);
        cashButton = (Button)findViewById(R.id.finance_account_cash);

        spUtil = YjbApplication.getInstance().getSpUtil();
        // Alipay is the default, matching the radio image the dialog layouts show as pressed
        // before any row is tapped.
        paymentType = 1;

        backButton.setOnClickListener(this);
        detailText.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
    }

    /**
     * 加载用户钱包信息
     */
    private void loadWalletInfo(){

        //请求用户可提现信息
        userInfoPresenter = new GetAuthInfoPresenter(this,spUtil.getUserId(),spUtil.getToken(),"Android","api/user.php");
        // This activity is passed as the callback, so the result arrives in onAuthInfoLoaded or
        // onAuthInfoFailed, which set authStatus for the cash button.
        userInfoPresenter.execute();

        // A new BalanceLoader is built on every call, so each resume starts a fresh balance
        // request rather than reusing the old one.
        unionPayInfoRequest = new BalanceLoader(spUtil.getUserId(),spUtil.getToken(), spUtil.getToken(),"Android","api/unionpay.php");
        unionPayInfoRequest.setSuccessListener(new BalanceLoader.BalanceSuccessCallback() {
            @Override
            public void onSuccess(String rs) {
                Logger.info(tag,"onSuccess rs="+rs);
                // The balance sits inside the "data" object, e.g.
                // {"data":{"money":"25","cash_status":"1"}} gives money "25" and cashStatus "1".
                money = JsonHelper.getString2(JsonHelper.getString2(rs,"data"),"money");
                cashStatus = JsonHelper.getString2(JsonHelper.getString2(rs,"data"),"cash_status");
                // showMoney is called only here, so moneyText keeps whatever it showed before
                // until a balance request succeeds.
                showMoney(money);
                Logger.info(tag,"money="+money);
            }
        });
        unionPayInfoRequest.setErrorListener(new BalanceLoader.BalanceErrorCallback() {
            @Override
            public void onError(String message) {
                // Errors are only logged: money, cashStatus and the shown balance keep their
                // previous values.
                Logger.info(tag,"onError rs="+message);
            }
        });
        // startTask is called after both listeners are attached, so neither result can be missed.
        unionPayInfoRequest.startTask();

    }

    /**
     * Renders the balance with the whole part at 60dp and the dot and decimals at 30dp. A value
     * without a dot gets ".00" appended, e.g. "25" becomes "25.00" with "25" large and ".00"
     * small, while "12.5" stays "12.5" and is split at index 2. The cash branch later compares
     * this shown text with "0.00".
     */
    private void showMoney(String money){
        String realMoney = money;
        if(!realMoney.contains(".")){
            realMoney = realMoney +".00";
        }
        int index = realMoney.indexOf(".");
        SpannableString spannableString=new SpannableString(realMoney);
        // The true argument makes the sizes dip units, so the large and small parts scale with
        // screen density.
        spannableString.setSpan(new AbsoluteSizeSpan(60,true),0,index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(30,true),index,realMoney.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moneyText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; the back, detail, recharge and cash views are
        // the only ones registered in initViews.
        switch (v.getId()){
            case R.id.finance_account_back:
                finish();
                break;
            case R.id.finance_account_detail:
                startActivity(new Intent(FinanceAccountAc.this,FinanceAccountDetailAc.class));
                break;
            case R.id.finance_account_recharge: {
                // The recharge and cash dialogs share this layout, and only the title text and the
                // submit handler differ.
                View rechargeView = getLayoutInflater().inflate(R.layout.layout_finance_recharge_dialog, null);
                RelativeLayout rl_finance_recharge_alipay = (RelativeLayout)rechargeView.findViewById(R.id.rl_finance_recharge_alipay);
                RelativeLayout rl_finance_recharge_unin = (RelativeLayout)rechargeView.findViewById(R.id.rl_finance_recharge_unin);
                Button rechargeDialogBtn = (Button)rechargeView.findViewById(R.id.finance_recharge_sub);
                // The first image belongs to the alipay row and the second to the bank row;
                // tapping a row gives its own image the pressed drawable and the other one the
                // normal drawable.
                final ImageView pressedImage = (ImageView) rechargeView.findViewById(R.id.finance_recharge_radiobtn_pressed);
                final ImageView normalImage = (ImageView) rechargeView.findViewById(R.id.finance_recharge_radiobtn_normal);
                TextView finance_recharge_type = (TextView) rechargeView.findViewById(R.id.finance_recharge_type);
                // The title reads "choose recharge method"; the cash branch reuses the layout with
                // "choose withdrawal method".
                finance_recharge_type.setText("选择充值方式");
                rl_finance_recharge_alipay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pressedImage.setImageResource(R.drawable.cash_radiobtn_pressed);
                        normalImage.setImageResource(R.drawable.cash_radiobtn_normal);
                        // paymentType is the activity field, not a dialog local, so this choice is
                        // still set when later callbacks read it.
                        paymentType = 1;
                    }
                });

                rl_finance_recharge_unin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pressedImage.setImageResource(R.drawable.cash_radiobtn_normal);
                        normalImage.setImageResource(R.drawable.cash_radiobtn_pressed);
                        paymentType = 2;
                    }
                });

                // Submit opens FinanceRechargeAc with type "1" or "2" matching paymentType. The
                // two branches differ only in that extra, and both dismiss the dialog after
                // launching.
                rechargeDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            if(paymentType == 1) {
                                Intent intent1 = new Intent(FinanceAccountAc.this, FinanceRechargeAc.class);
                                // A non-empty balanceOverride wins; otherwise the loaded money is
                                // sent, which is still null if the balance request has not yet
                                // succeeded.
                                String balance = !TextUtils.isEmpty(balanceOverride) ? balanceOverride : money;
                                intent1.putExtra("balance", balance);
                                intent1.putExtra("type", "1");
                                startActivity(intent1);
                                if(dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    // Clearing the field after dismiss stops a later check from
                                    // treating this finished dialog as still tracked.
                                    dialog = null;
                                }
                                Logger.info(tag,"index1-------------"+paymentType);
                            }
                            if(paymentType == 2) {
                                Intent intent1 = new Intent(FinanceAccountAc.this, FinanceRechargeAc.class);
                                String balance = !TextUtils.isEmpty(balanceOverride) ? balanceOverride : money;
                                intent1.putExtra("balance", balance);
                                intent1.putExtra("type", "2");
                                startActivity(intent1);
                                if(dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                Logger.info(tag,"index2-------------"+paymentType);
                            }
                        }catch (Exception e){
                            Logger.info(tag,e.toString());
                        }
                    }
                });
                // Every dialog in onClick is built the same way: a transparent ColorDrawable(0)
                // background lets the inflated layout draw its own shape, and the window is
                // centred; lp is read and written back unchanged.
                dialog = new Dialog(this);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(rechargeView);
                dialog.show();
                break;
            }
            case R.id.finance_account_cash:
                // The four authStatus checks are separate ifs, but a string can equal at most one
                // of the values, so a tap shows at most one dialog; before onAuthInfoLoaded has
                // set a value, the tap does nothing.
                if("1".equals(authStatus)) {
                    View cashView1 = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog, null);
                    Button cash_dialog = (Button) cashView1.findViewById(R.id.cash_unin_realname_dialog);
                    cash_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status "1" offers a button that opens RealnameAc and then closes
                            // this dialog.
                            startActivity(new Intent(FinanceAccountAc.this, RealnameAc.class));
                            dialog.dismiss();
                        }
                    });
                    dialog = new Dialog(this);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(lp);
                    dialog.setContentView(cashView1);
                    dialog.show();

                }
                // Status "2" shows a dialog whose button only closes it.
                if("2".equals(authStatus)){
                    View cashView2 = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog2, null);
                    Button cash_dialog2 = (Button) cashView2.findViewById(R.id.cash_unin_realname_dialog2);
                    cash_dialog2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog = new Dialog(this);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(lp);
                    dialog.setContentView(cashView2);
                    dialog.show();

                }
                // Status "3" is the one path to withdrawal, and it needs a usable balance first.
                if("3".equals(authStatus)) {
                    // The toast ("insufficient withdrawal amount") shows when the trimmed balance
                    // text is empty or exactly "0.00"; the second half of the OR repeats the
                    // non-empty test, so the check reduces to those two cases.
                    if (TextUtils.isEmpty(moneyText.getText().toString().trim()) || (!TextUtils.isEmpty(moneyText.getText().toString().trim()) && moneyText.getText().toString().trim().equals("0.00"))) {
                        Toast.makeText(FinanceAccountAc.this, "提现金额不足", Toast.LENGTH_SHORT).show();
                    }else {
                        View cashView3 = getLayoutInflater().inflate(R.layout.layout_finance_recharge_dialog, null);
                        RelativeLayout rl_finance_recharge_alipay3 = (RelativeLayout) cashView3.findViewById(R.id.rl_finance_recharge_alipay);
                        RelativeLayout rl_finance_recharge_unin3 = (RelativeLayout) cashView3.findViewById(R.id.rl_finance_recharge_unin);
                        Button rechargeCashDialogBtn = (Button) cashView3.findViewById(R.id.finance_recharge_sub);
                        final ImageView pressedImage3 = (ImageView) cashView3.findViewById(R.id.finance_recharge_radiobtn_pressed);
                        final ImageView normalImage3 = (ImageView) cashView3.findViewById(R.id.finance_recharge_radiobtn_normal);
                        TextView finance_recharge_type1 = (TextView) cashView3.findViewById(R.id.finance_recharge_type);
                        finance_recharge_type1.setText("选择提现方式");
                        rl_finance_recharge_alipay3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pressedImage3.setImageResource(R.drawable.cash_radiobtn_pressed);
                                normalImage3.setImageResource(R.drawable.cash_radiobtn_normal);
                                paymentType = 1;
                                Logger.info(tag, "index1======" + paymentType);
                            }
                        });

                        rl_finance_recharge_unin3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pressedImage3.setImageResource(R.drawable.cash_radiobtn_normal);
                                normalImage3.setImageResource(R.drawable.cash_radiobtn_pressed);
                                paymentType = 2;
                                Logger.info(tag, "index2======" + paymentType);
                            }
                        });

                        rechargeCashDialogBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // The balance is re-read when submit is tapped: the dialog
                                    // goes on only when the trimmed text is non-empty and not
                                    // "0.00", otherwise it shows the same toast as above.
                                    if (!TextUtils.isEmpty(moneyText.getText().toString().trim()) && (TextUtils.isEmpty(moneyText.getText().toString().trim()) || !moneyText.getText().toString().trim().equals("0.00"))) {
                                        if (paymentType == 1) {
                                            // The alipay lookup reports to onGetAlipayInfoSuccess
                                            // or onGetAlipayInfoError, and the dialog closes right
                                            // after the request starts, before any answer.
                                            payMoneyPresenter = new GetAlipayInfoPresenter(FinanceAccountAc.this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
                                            payMoneyPresenter.getAlipayInfo();
                                            Logger.info(tag, "index1======" + paymentType);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }
                                        }
                                        if(paymentType == 2) {
                                            // Type 2 fetches the bank card list. The answer
                                            // arrives in onBankInfoLoaded or onBankInfoLoadFailed.
                                            unionPayPresenter = new GetBankInfoPresenter(FinanceAccountAc.this, spUtil.getUserId(),spUtil.getToken(), "Android", "api/unionpay.php");
                                            unionPayPresenter.fetch();
                                            Logger.info(tag, "index2======" + paymentType);
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                                dialog = null;
                                            }
                                        }
                                    }else{
                                        Toast.makeText(FinanceAccountAc.this, "提现金额不足", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Logger.info(tag, e.toString());
                                }
                            }
                        });
                        dialog = new Dialog(this);
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams lp = window.getAttributes();
                        window.setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
                        window.setGravity(Gravity.CENTER);
                        window.setAttributes(lp);
                        dialog.setContentView(cashView3);
                        dialog.show();
                    }
                }
                // Status "4" behaves like "1", opening RealnameAc from its button, but uses a
                // different layout.
                if("4".equals(authStatus)){
                    View cashView4 = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog3, null);
                    Button cash_dialog3 = (Button) cashView4.findViewById(R.id.cash_unin_realname_dialog3);
                    cash_dialog3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(FinanceAccountAc.this, RealnameAc.class));
                            dialog.dismiss();
                        }
                    });
                    dialog = new Dialog(this);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(lp);
                    dialog.setContentView(cashView4);
                    dialog.show();
                }
                break;
        }
    }


    /**
     * 状态栏透明
     */
    private void setTranslucentStatus(boolean on) {
        // Sets or clears FLAG_TRANSLUCENT_STATUS on the window's attributes; the only call passes
        // true.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR-ing in the bit keeps every other window flag as it was; the else branch masks out
            // only this bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //加载用户钱包信息
        loadWalletInfo();
        // Resetting to 1 matches the default pressed image in a freshly inflated dialog, so an
        // earlier bank choice does not carry over into the next dialog.
        paymentType = 1;
    }

    @Override
    public void onDestroy() {
        // Drops the references to the auth, bank and pay-password presenters; the catch block
        // repeats the same assignments.
        super.onDestroy();
        try{
            if(userInfoPresenter!=null){
                userInfoPresenter = null;
            }
            if(unionPayPresenter!=null){
                unionPayPresenter = null;
            }
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(userInfoPresenter!=null){
                userInfoPresenter = null;
            }
            if(unionPayPresenter!=null){
                unionPayPresenter = null;
            }
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }
    }


    @Override
    public void onAuthInfoLoaded(String response) {
        try {
            Logger.info(tag, "message=" + JsonHelper.getString2(response, "message"));
            authStatus = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "status");
            idfication = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "id_no");
            real_name2 = JsonHelper.getString2(JsonHelper.getString2(response, "data"), "real_name");
            Logger.info(tag, "status=" + authStatus);
            Logger.info(tag, "idfication=" + idfication);
            Logger.info(tag, "real_name=" + real_name2);
            // The presenter reference is cleared both here and in the catch block, so it is
            // released even when parsing throws.
            if(userInfoPresenter!=null){
                userInfoPresenter = null;
            }
        } catch (Exception e) {
            // If parsing threw, authStatus keeps its previous value, or null on the first load.
            if(userInfoPresenter!=null){
                userInfoPresenter = null;
            }
        }
    }

    @Override
    public void onAuthInfoFailed(String message) {
        try {
            Logger.info(tag, "showGetAuthInfoError message=" + JsonHelper.getString2(message, "message"));
            if(userInfoPresenter!=null){
                userInfoPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(userInfoPresenter!=null){
                userInfoPresenter = null;
            }
        }
    }

    @Override
    public void onGetAlipayInfoSuccess(String response) {
        try{
            Logger.info(tag,"showGetAlipayInfoSuccess message="+JsonHelper.getString2(response,"message"));
            String alipay = JsonHelper.getString2(JsonHelper.getString2(response,"data"),"alipay");
            String real_name = JsonHelper.getString2(JsonHelper.getString2(response,"data"),"real_name");
            Logger.info(tag,"alipay="+alipay);
            Logger.info(tag,"real_name="+real_name);
            if (!TextUtils.isEmpty(alipay) && !TextUtils.isEmpty(real_name)) {
                StringBuilder builder = new StringBuilder();
                // Only accounts longer than 6 characters go on; a non-empty account of 6 or fewer
                // with a name present opens no screen and starts no password check.
                if (alipay.length() > 6) {

                    // 隐藏账号第4到第7位
                    for (int i = 0; i < alipay.length(); i++) {
                        char c = alipay.charAt(i);
                        // Indices 3 to 6 become '*', e.g. "abcdefghij" becomes "abc****hij" and
                        // "abcdefg" becomes "abc****".
                        if (i >= 3 && i <= 6) {
                            builder.append('*');
                        } else {
                            builder.append(c);
                        }

                    }
                    Intent intent3 = new Intent(FinanceAccountAc.this, FinanceCashAc.class);
                    String balance3 = !TextUtils.isEmpty(balanceOverride) ? balanceOverride : money;
                    intent3.putExtra("balance", balance3);
                    intent3.putExtra("alipay", builder.toString());
                    intent3.putExtra("cash_status", cashStatus);
                    intent3.putExtra("type", "1");
                    startActivity(intent3);
                }
            }else if(TextUtils.isEmpty(alipay) || TextUtils.isEmpty(real_name)){
                // The second argument is an empty string; the check's answer arrives in
                // onPayPwdChecked or onFailure, which both read paymentType.
                moneyPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(),"", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
                moneyPresenter.checkPayPwd();
            }
            if(payMoneyPresenter!=null){
                payMoneyPresenter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(payMoneyPresenter!=null){
                payMoneyPresenter = null;
            }
        }

    }

    @Override
    public void onGetAlipayInfoError(String message) {
        try{
            Logger.info(tag,"showGetAlipayInfoError message="+JsonHelper.getString2(message,"message"));
            moneyPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(),"", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
            moneyPresenter.checkPayPwd();
            if(payMoneyPresenter!=null){
                payMoneyPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(payMoneyPresenter!=null){
                payMoneyPresenter = null;
            }
        }
    }

    @Override
    public void onBankInfoLoaded(String message) {
        try{
            Logger.info(tag,"showGetBankInfoSuccess message="+JsonHelper.getString2(message,"message"));
            String data = JsonHelper.getString2(message,"data");
            // If "data" is not a JSON array the constructor throws, and the catch only clears the
            // presenter, so no screen opens.
            JSONArray rs2 = new JSONArray(data);
            // Each pass overwrites the bank fields, so with several cards only the last one is
            // used; an empty array leaves the values from any earlier call in place.
            for (int i = 0; i < rs2.length(); i++) {
                JSONObject jsonObject = (JSONObject) rs2.get(i);
                bank_no = JsonHelper.getString2(jsonObject.toString(), "bank_no");
                bank_name = JsonHelper.getString2(jsonObject.toString(), "bank_name");
                bank_logo = JsonHelper.getString2(jsonObject.toString(), "bank_logo");
                Logger.info(tag,"bank_name="+bank_name);
                Logger.info(tag,"bank_no="+bank_no);
                Logger.info(tag,"bank_logo="+bank_logo);
            }
            // A card number with 1 to 3 characters and a name present matches neither branch, so
            // nothing opens.
            if(!TextUtils.isEmpty(bank_no) && bank_no.length() >= 4 && !TextUtils.isEmpty(bank_name)) {
                int index = bank_no.length();

                // 只传卡号后四位
                String temp = bank_no.substring(index - 4, bank_no.length());

                Intent intent3 = new Intent(FinanceAccountAc.this, FinanceCashAc.class);
                String balance3 = !TextUtils.isEmpty(balanceOverride) ? balanceOverride : money;
                intent3.putExtra("balance", balance3);
                intent3.putExtra("bank_no", temp);
                intent3.putExtra("bank_name", bank_name);
                intent3.putExtra("bank_logo", bank_logo);
                intent3.putExtra("type", "2");
                startActivity(intent3);
            }else if(TextUtils.isEmpty(bank_no) || TextUtils.isEmpty(bank_name)){
                moneyPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(),"", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
                moneyPresenter.checkPayPwd();
            }
            if(unionPayPresenter!=null){
                unionPayPresenter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(unionPayPresenter!=null){
                unionPayPresenter = null;
            }
        }

    }

    @Override
    public void onBankInfoLoadFailed(String message) {
        try{
            Logger.info(tag,"showGetBankInfoError message="+JsonHelper.getString2(message,"message"));
            moneyPresenter = new CheckPayPwdPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(),"", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
            moneyPresenter.checkPayPwd();
            if(unionPayPresenter!=null){
                unionPayPresenter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(unionPayPresenter!=null){
                unionPayPresenter = null;
            }
        }

    }

    @Override
    public void onPayPwdChecked(String response) {
        try{
            // Opens CheckPayPwdAc, passing the chosen method as an index.
            Logger.info(tag,"showCheckPayPwdSuccess message="+JsonHelper.getString2(response,"message"));
            Intent intent = new Intent(FinanceAccountAc.this, CheckPayPwdAc.class);
            // On success the index follows paymentType, as in the "501" branch in
            // onFailure.
            intent.putExtra("index", paymentType == 1 ? "3" : "4");
            startActivity(intent);
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String message) {
        try{
            Logger.info(tag,"showCheckPayPwdError message="+JsonHelper.getString2(message,"message"));
            if(JsonHelper.getString2(message,"code").equals("500")) {
                Intent intent = new Intent(FinanceAccountAc.this, SetPayPwdActivity.class);
                startActivity(intent);
            }else if(JsonHelper.getString2(message,"code").equals("501")){
                // The two separate ifs send index "3" for paymentType 1 and "4" for 2, the same
                // mapping as in onPayPwdChecked.
                if(paymentType==1) {
                    Intent intent = new Intent(FinanceAccountAc.this, CheckPayPwdAc.class);
                    intent.putExtra("index", "3");
                    startActivity(intent);
                }
                if(paymentType==2) {
                    Intent intent = new Intent(FinanceAccountAc.this, CheckPayPwdAc.class);
                    intent.putExtra("index", "4");
                    startActivity(intent);
                }
            }
            // The presenter is cleared on every outcome, including unknown codes and exceptions.
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            if(moneyPresenter!=null){
                moneyPresenter = null;
            }
        }
    }
}
