/*
 * Collects a payment password on a digit-entry field, hashes it and submits it with the stored
 * user identifier and user id, then acts on the server's reply according to the "index" extra
 * passed in by the caller. Depending on that value a passed check either starts one of two
 * withdrawal requests, opens an account-binding screen, or sends a request to unbind an Alipay
 * account, bank card or PayPal account. Results of those follow-up requests come back through the
 * activity's own callback methods, which show a toast and usually move to another wallet screen.
 * Each presenter field holds the request in flight and is cleared once its reply has been handled.
 */
package com.syvevel.im.module.wallet.cashvalue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.AlipayGetCashPresenter;
import com.syvevel.im.Presenter.Im.AlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.DelBankInfoPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayCashPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CashAccountView;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;
import com.syvevel.im.Presenter.Im.view.AlipayGetCashView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.DelBankInfoView;
import com.syvevel.im.R;
import com.syvevel.im.SetUserAlpayAc;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.bindaccount.AddAlipayAc;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardAc;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardInfoAc;
import com.syvevel.im.module.wallet.bindaccount.AddPayPalAc;
import com.syvevel.im.module.wallet.bindaccount.WalletPayPalAc;
import com.syvevel.paypal.UserPaypalSubmitter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Implements all five callback interfaces itself, so every presenter created here receives this
 * activity as its view and reports back through the methods below; there is one presenter field
 * per kind of request.
 */
public class CheckPayPwdAc extends Activity implements CashAccountView,BindInfoCallback,AlipayGetCashView, CheckPayPwdView, DelBankInfoView {

    /**
     * Built anew each time a full password is entered, and set back to null after either check
     * callback has run.
     */
    private CheckPayPwdPresenter checkPresenter;
    private GetAlipayCashPresenter alipayWithdrawPresenter;
    private AlipayGetCashPresenter unionPayWithdrawPresenter;
    private DelBankInfoPresenter unionPayBankPresenter;
    private AlipayInfoPresenter alipayInfoPresenter;
    /**
     * Created only by untiePayPal; its replies go to the listeners attached there rather than to
     * the interface methods of this class.
     */
    private UserPaypalSubmitter payPalPresenter;

    private PayPwdEditText payPwdEditText;
    private ImageView backButton;
    /**
     * Selects the action taken after a passed check: "1" and "2" withdraw, "3", "4" and "7" open
     * binding screens, "5", "6" and "8" unbind. Any other value, including null, matches no
     * branch.
     */
    private String index;
    private String totalMoney;
    /**
     * Passed unchanged, with totalMoney, to both withdrawal presenters.
     */
    private String indexFree;
    private String alipayAccount, realName;//支付宝提现信息
    private String bankNo, bankName;
    private String tag = "CheckPayPwdAc";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.cash_editpwd);

        backButton = (ImageView) findViewById(R.id.cash_editpwd_back);
        payPwdEditText = (PayPwdEditText) findViewById(R.id.cash_edit_pwd);
        // Styles the entry field with the edit_num_bg background, the colour color999999 and the
        // other numeric settings passed here.
        payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
        InputMethodManager imm = (InputMethodManager) payPwdEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard for the password field as soon as the screen
        // is built.
        imm.showSoftInput(payPwdEditText, 0);

        Intent intent = getIntent();
        // Every extra is read as a String, so one the caller did not supply comes back null; a
        // null index means a passed check triggers none of the actions.
        index = intent.getStringExtra("index");
        Logger.log(tag, "index="+index);
        indexFree = intent.getStringExtra("index_free");
        Logger.log(tag, "index_free="+indexFree);
        totalMoney = intent.getStringExtra("totalmoney");
        Logger.log(tag, "totalmoney="+totalMoney);
        alipayAccount = intent.getStringExtra("alipay");
        Logger.log(tag, "alipay="+alipayAccount);
        realName = intent.getStringExtra("real_name");
        Logger.log(tag, "real_name="+realName);
        bankNo = intent.getStringExtra("bank_no");
        Logger.log(tag, "bank_no="+bankNo);
        bankName = intent.getStringExtra("bank_name");
        Logger.log(tag, "bank_name="+bankName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The request goes out only when the field reports the entry as finished, not on each
        // keystroke.
        payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String str) {
                //输入支付密码
                try {
                    // Sends the hashed password, never the typed text, together with the stored
                    // identifier, user id, the "Android" platform string and the money endpoint
                    // path.
                    checkPresenter = new CheckPayPwdPresenter(CheckPayPwdAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), encryptPayPwd(str), YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/money.php");
                    checkPresenter.checkPayPwd();
                } catch (Exception e) {
                    Logger.log(tag,e.toString());
                }
            }
        });

    }

    /**
     * Produces a 32-character lowercase hex MD5 digest of the URL-encoded password: 16 digest
     * bytes, two hex characters each. A digits-only entry such as "123456" is unchanged by URL
     * encoding, so its bytes are hashed as typed.
     */
    private String encryptPayPwd(String paypwd) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuffer sb = new StringBuffer();
        sb.append(paypwd);
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        // After URL encoding the string holds only ASCII characters, so the platform default
        // charset used by getBytes does not change the bytes hashed.
        md.update(urlEncode(sb.toString()).getBytes());
        byte b[] = md.digest();
        sb.setLength(0);
        for (byte aB : b) {
            // Masking with 0xff turns a negative byte into its unsigned value, e.g. -1 becomes 255
            // and is written "ff", so every byte gives exactly two characters.
            sb.append(String.format("%02x", (int) (aB & 0xff)));
        }
        return sb.toString();
    }

    /**
     * URLEncoder leaves "*" unescaped and turns a space into "+"; the replace makes "*"
     * percent-encoded as well, so "a*b" becomes "a%2Ab".
     */
    public static String urlEncode(String paramString) throws UnsupportedEncodingException {
        return URLEncoder.encode(paramString,"utf-8").replace("*","%2A");
    }

    /**
     * Runs the action chosen by index once the password is accepted; the server message is only
     * logged. Branches use separate if statements, but since index holds one value at most one of
     * them runs.
     */
    @Override
    public void onPayPwdChecked(String response) {
        try
        {
            String msg = JsonHelper.getString2(response, "message");//校验密码
            Logger.log(tag,"showCheckPayPwdSuccess message="+msg);

            if("1".equals(index)){
                // The stored token is passed twice, around the amount, the fixed "5", indexFree,
                // the Alipay account and real name; this withdrawal goes to the money endpoint.
                alipayWithdrawPresenter = new GetAlipayCashPresenter(this, YjbApplication.getInstance().getSpUtil().getToken(), totalMoney, "5", indexFree, alipayAccount, realName, YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/money.php");
                alipayWithdrawPresenter.getAlipayCash();
            }
            if("2".equals(index)){
                // Same amount and indexFree as the branch above but without account details, and
                // sent to the unionpay endpoint instead.
                unionPayWithdrawPresenter = new AlipayGetCashPresenter(this, YjbApplication.getInstance().getSpUtil().getToken(), totalMoney, "5", indexFree, YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/unionpay.php");
                unionPayWithdrawPresenter.alipayGetCash();
            }
            if("3".equals(index)){
                // Navigation branches finish this screen so Back from the binding screen does not
                // return to the password prompt.
                Intent intent = new Intent(CheckPayPwdAc.this, SetUserAlpayAc.class);
                startActivity(intent);
                finish();
            }
            if("4".equals(index)){
                Intent intent = new Intent(CheckPayPwdAc.this, AddBankCardInfoAc.class);
                startActivity(intent);
                finish();
            }
            // The unbind request passes an empty string in place of an account alongside the real
            // name from the intent; the reply arrives in onSubmitSuccess or onSubmitError.
            if("5".equals(index)){
                //解绑支付宝
                alipayInfoPresenter = new AlipayInfoPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), "",
                        realName, YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/money.php");
                alipayInfoPresenter.load();
            }
            // Passes an empty string where the bank-info request takes its account value; the
            // reply arrives in onBankInfoDone or onBankInfoFailed.
            if("6".equals(index)){
                //解绑卡
                unionPayBankPresenter = new DelBankInfoPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), "",
                        YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/unionpay.php");
                unionPayBankPresenter.requestBankInfo();
            }
            if("7".equals(index)){
                Intent intent = new Intent(CheckPayPwdAc.this, AddPayPalAc.class);
                startActivity(intent);
                finish();
            }
            if("8".equals(index)){
                //解绑PayPal
                untiePayPal();
            }

            // Drops the check presenter whether or not a follow-up request was started, so a later
            // entry always builds a fresh one.
            if(checkPresenter != null){
                checkPresenter = null;
            }
        }
        catch (Exception e)
        {
            // An exception here, for example from parsing the reply or starting a presenter, is
            // printed and the screen stays on the password prompt.
            e.printStackTrace();
            if(checkPresenter != null){
                checkPresenter = null;
            }
        }

    }

    @Override
    public void onFailure(String response) {
        try {
            String msg = JsonHelper.getString2(response, "message");
            Logger.log(tag,"showCheckPayPwdError message="+msg);
            // If the code lookup yields null, the equals call throws and the catch block below
            // just prints the trace.
            if (JsonHelper.getString2(response, "code").equals("201")){
                LayoutInflater inflaterDl = getLayoutInflater();
                View layout = inflaterDl.inflate(R.layout.check_pay_pwd_dialog, null);
                TextView textView = (TextView) layout.findViewById(R.id.tv_check_paypwd_dialog);
                final Button button = (Button) layout.findViewById(R.id.check_paypwd_dialog_edit);
                Button forgetbtn = (Button) layout.findViewById(R.id.check_paypwd_dialog_forget);
                textView.setText(getResources().getString(R.string.paypwd_too_many));
                button.setText(getResources().getString(R.string.camera_cancel));
                // The dialog is shown before its content is set; the window settings below are
                // applied to the window of the already shown dialog.
                final Dialog dialog = new Dialog(CheckPayPwdAc.this);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                // A transparent window background lets the inflated layout supply its own shape
                // and colour.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                // The attributes are read and written back unchanged; only the gravity and
                // background set just above alter the window.
                window.setAttributes(wl);
                dialog.setContentView(layout);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                        dialog.dismiss();
                    }
                });

                // Opens password recovery without dismissing the dialog or finishing this screen,
                // so Back returns here with the dialog still up.
                forgetbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //忘记支付密码
                        Intent intent = new Intent(CheckPayPwdAc.this, ForgetPayPwdAc.class);
                        startActivity(intent);
                    }
                });

            } else if(JsonHelper.getString2(response, "code").equals("202")){
                // Code 202 builds the same dialog as 201, differing only in the payment_password
                // message text.
                LayoutInflater inflaterDl = getLayoutInflater();
                View layout = inflaterDl.inflate(R.layout.check_pay_pwd_dialog, null);
                TextView textView = (TextView) layout.findViewById(R.id.tv_check_paypwd_dialog);
                final Button button = (Button) layout.findViewById(R.id.check_paypwd_dialog_edit);
                Button forgetbtn = (Button) layout.findViewById(R.id.check_paypwd_dialog_forget);
                textView.setText(getResources().getString(R.string.payment_password));
                button.setText(getResources().getString(R.string.camera_cancel));
                final Dialog dialog = new Dialog(CheckPayPwdAc.this);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(wl);
                dialog.setContentView(layout);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                        dialog.dismiss();
                    }
                });

                forgetbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //忘记支付密码
                        Intent intent = new Intent(CheckPayPwdAc.this, ForgetPayPwdAc.class);
                        startActivity(intent);
                    }
                });

            } else if(JsonHelper.getString2(response, "code").equals("400")){
                // Code 400 uses the same layout but fixed Chinese text for "wrong password, try
                // again" and a "re-enter" button label instead of string resources.
                LayoutInflater inflaterDl = getLayoutInflater();
                View layout = inflaterDl.inflate(R.layout.check_pay_pwd_dialog, null);
                TextView textView = (TextView) layout.findViewById(R.id.tv_check_paypwd_dialog);
                final Button button = (Button) layout.findViewById(R.id.check_paypwd_dialog_edit);
                Button forgetbtn = (Button) layout.findViewById(R.id.check_paypwd_dialog_forget);
                textView.setText("支付密码输入错误，请重试！");
                button.setText("重新输入");
                final Dialog dialog = new Dialog(CheckPayPwdAc.this);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(wl);
                dialog.setContentView(layout);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //取消
                        dialog.dismiss();
                    }
                });

                forgetbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //忘记支付密码
                        Intent intent = new Intent(CheckPayPwdAc.this, ForgetPayPwdAc.class);
                        startActivity(intent);
                    }
                });

            } else if(JsonHelper.getString2(response, "code").equals("500")){
                //未设置支付密码
                Intent intent = new Intent(CheckPayPwdAc.this, SetPayPwdActivity.class);
                // This screen is not finished, so after setting a password the user comes back
                // here to enter it.
                startActivity(intent);
            } else if(JsonHelper.getString2(response, "code").equals("501")){
                // This block repeats the index actions from onPayPwdChecked line for line, so any
                // change to one list of actions must be made in both.
                if("1".equals(index)){
                    alipayWithdrawPresenter = new GetAlipayCashPresenter(this, YjbApplication.getInstance().getSpUtil().getToken(), totalMoney, "5", indexFree, alipayAccount, realName, YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/money.php");
                    alipayWithdrawPresenter.getAlipayCash();
                }
                if("2".equals(index)){
                    unionPayWithdrawPresenter = new AlipayGetCashPresenter(this, YjbApplication.getInstance().getSpUtil().getToken(), totalMoney, "5", indexFree, YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/unionpay.php");
                    unionPayWithdrawPresenter.alipayGetCash();
                }
                if("3".equals(index)){
                    Intent intent = new Intent(CheckPayPwdAc.this, SetUserAlpayAc.class);
                    startActivity(intent);
                    finish();
                }
                if("4".equals(index)){
                    Intent intent = new Intent(CheckPayPwdAc.this, AddBankCardInfoAc.class);
                    startActivity(intent);
                    finish();
                }
                if("5".equals(index)){
                    //解绑支付宝
                    alipayInfoPresenter = new AlipayInfoPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), "",
                            realName, YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/money.php");
                    alipayInfoPresenter.load();
                }
                if("6".equals(index)){
                    //解绑卡
                    unionPayBankPresenter = new DelBankInfoPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), "",
                            YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/unionpay.php");
                    unionPayBankPresenter.requestBankInfo();
                }
                if("7".equals(index)){
                    Intent intent = new Intent(CheckPayPwdAc.this, AddPayPalAc.class);
                    startActivity(intent);
                    finish();
                }
                if("8".equals(index)){
                    //解绑PayPal
                    untiePayPal();
                }
            }
            // Cleared for every code, including those that start another request, because the
            // check itself is complete.
            if(checkPresenter != null){
                checkPresenter = null;
            }

        }catch (Exception e) {
            e.printStackTrace();
            if(checkPresenter != null){
                checkPresenter = null;
            }
        }
    }

    @Override
    public void showWithdrawSuccess(String response) {
        try
        {
            String msg = JsonHelper.getString2(response, "message");
            Toast.makeText(CheckPayPwdAc.this, msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CheckPayPwdAc.this, MyAccountActivity.class);
            startActivity(intent);
            finish();
            if(alipayWithdrawPresenter != null){
                alipayWithdrawPresenter = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(alipayWithdrawPresenter != null){
                alipayWithdrawPresenter = null;
            }
        }
    }

    @Override
    public void showWithdrawError(String response) {
        try
        {
            String msg = JsonHelper.getString2(response, "message");
            Toast.makeText(CheckPayPwdAc.this, msg, Toast.LENGTH_SHORT).show();
            if(alipayWithdrawPresenter != null){
                alipayWithdrawPresenter = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(alipayWithdrawPresenter != null){
                alipayWithdrawPresenter = null;
            }
        }
    }

    @Override
    public void onCashOutDone(String response) {
        try
        {
            String msg = JsonHelper.getString2(response, "message");
            Toast.makeText(CheckPayPwdAc.this, msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CheckPayPwdAc.this, MyAccountActivity.class);
            startActivity(intent);
            finish();
            if(unionPayWithdrawPresenter != null){
                unionPayWithdrawPresenter = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(unionPayWithdrawPresenter != null){
                unionPayWithdrawPresenter = null;
            }
        }
    }

    @Override
    public void onCashOutFailed(String response) {
        try
        {
            String msg = JsonHelper.getString2(response, "message");
            Toast.makeText(CheckPayPwdAc.this, msg, Toast.LENGTH_SHORT).show();
            if(unionPayWithdrawPresenter != null){
                unionPayWithdrawPresenter = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(unionPayWithdrawPresenter != null){
                unionPayWithdrawPresenter = null;
            }
        }
    }

    @Override
    public void onSubmitSuccess(String response) {
        try {
            String msg = JsonHelper.getString2(response, "message");
            Logger.log(tag,"showSetAlipayInfoSuccess message="+msg);
            Toast.makeText(this, getResources().getString(R.string.untie_alipay_success), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(CheckPayPwdAc.this, AddAlipayAc.class);
            startActivity(intent);
            finish();

            if (alipayInfoPresenter != null) {
                alipayInfoPresenter = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(alipayInfoPresenter != null){
                alipayInfoPresenter = null;
            }
        }
    }

    @Override
    public void onSubmitError(String response) {
        try {
            String msg = JsonHelper.getString2(response, "message");
            Logger.log(tag,"showSetAlipayInfoError message="+msg);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            if (alipayInfoPresenter != null) {
                alipayInfoPresenter = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(alipayInfoPresenter != null){
                alipayInfoPresenter = null;
            }
        }
    }

    @Override
    public void onBankInfoDone(String response) {
        try {
            String msg = JsonHelper.getString2(response, "message");

            Toast.makeText(CheckPayPwdAc.this, msg, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AddBankCardAc.class);
            startActivity(intent);
            if(unionPayBankPresenter != null){
                unionPayBankPresenter = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            if(unionPayBankPresenter != null){
                unionPayBankPresenter = null;
            }
        }
    }

    @Override
    public void onBankInfoFailed(String response) {
        try {
            String msg = JsonHelper.getString2(response, "message");

            Toast.makeText(CheckPayPwdAc.this, msg, Toast.LENGTH_SHORT).show();
            if(unionPayBankPresenter != null){
                unionPayBankPresenter = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            if(unionPayBankPresenter != null){
                unionPayBankPresenter = null;
            }
        }
    }

    /**
     * Sends the PayPal unbind request with the user id, an empty account value, the token and the
     * money endpoint, using listeners instead of an interface callback.
     */
    private void untiePayPal(){
        payPalPresenter = new UserPaypalSubmitter(YjbApplication.getInstance().getSpUtil().getUserId(), "", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
        payPalPresenter.setSuccessListener(new UserPaypalSubmitter.SuccessListener() {
            @Override
            public void onSuccess(String response) {

                try {
                    String msg = JsonHelper.getString2(response, "message");
                    Logger.log(tag,"setError message="+msg);
                    // The user sees the fixed untying_paypal_success string; the server message is
                    // only logged.
                    Toast.makeText(CheckPayPwdAc.this, getResources().getString(R.string.untying_paypal_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CheckPayPwdAc.this, WalletPayPalAc.class);
                    startActivity(intent);
                    finish();

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag, "setPaypalInfo onSuccess Exception=" + e.toString());
                }


            }
        });
        // Shows the fixed failure string whatever the server says and leaves this screen open.
        payPalPresenter.setErrorListener(new UserPaypalSubmitter.ErrorListener() {
            @Override
            public void onError(String response) {

                try {
                    String msg = JsonHelper.getString2(response, "message");
                    Logger.log(tag,"setError message="+msg);
                    Toast.makeText(CheckPayPwdAc.this, getResources().getString(R.string.untying_paypal_failure), Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag, "setPaypalInfo onSuccess Exception=" + e.toString());
                }

            }
        });

        // Listeners are attached before send so a reply cannot arrive with none registered.
        payPalPresenter.send();
    }
}
