/*
 * Lets the user buy a quantity of oil (energy) priced at 0.01 per unit, paid from a balance
 * fetched when the screen opens. onCreate fetches the balance through loadBalance, and the text
 * watcher prices each input against that balance and enables or disables the pay button. A pay
 * click opens a password dialog; the entered password is MD5-hashed and checked by
 * CheckPayPwdPresenter, which reports back through onPayPwdChecked (which sends the BuyOilRequest)
 * or onFailure. The activity returns RESULT_SUCCESS after a completed purchase and RESULT_CANCEL
 * on back, and onDestroy dismisses open dialogs and cancels or detaches pending requests.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.request.BuyOilRequest;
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

/**
 * 购买能量
 */
public class BuyOilAc extends Activity implements View.OnClickListener, CheckPayPwdView {

    private static final String TAG = "BuyOilAc";
    /**
     * Custom result codes 1 and 2, not the platform RESULT_OK (-1) and RESULT_CANCELED (0), so the
     * launching activity must compare against these values.
     */
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_CANCEL = 2;
    private ImageView backButton;//返回按钮
    private EditText numberInput;//购买数量输入
    private TextView moneyView;//金额
    /**
     * Shows the computed price for the typed quantity, while moneyView only receives the amount
     * label text.
     */
    private TextView payMoneyView;
    private TextView descView;//说明
    private Button payButton;//支付按钮
    /**
     * Password dialog; set to null once a full password is entered, so later code can tell whether
     * it is still open.
     */
    private Dialog payPwdDialog;
    private KeyboardHelper keyboard;
    /**
     * sendDialog covers the password check and purchase request and is not cancelable;
     * loadingDialog covers the balance fetch and can be cancelled by the user.
     */
    private LoadingDialog2 sendDialog, loadingDialog;
    private CheckPayPwdPresenter payPresenter;//检测支付密码;
    private BuyOilRequest oilPresenter;
    private UserInfoRequest balancePresenter;
    /**
     * Balance text from the user info request; stays null until that request succeeds, and is
     * compared against the price on each input change.
     */
    private String balance = null;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.buy_oil_back);
        numberInput = (EditText) findViewById(R.id.buy_oil_num);
        moneyView = (TextView) findViewById(R.id.buy_oil_money);
        payMoneyView = (TextView) findViewById(R.id.tv_buy_oil_money);
        descView = (TextView) findViewById(R.id.buy_oil_desc);
        payButton = (Button)findViewById(R.id.buy_oil_pay);
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Pay starts disabled with the inactive background and is only enabled by the text watcher
        // once a quantity is entered and priced within the balance.
        payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
        payButton.setEnabled(false);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Clearing the field clears the price and disables payment again.
                    if (TextUtils.isEmpty(s)) {
                        payMoneyView.setText(null);
                        payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
                        payButton.setEnabled(false);
                    }
                    else {
                        moneyView.setText(getResources().getString(R.string.amount));
                        // Price is quantity times 0.01 in BigDecimal, so no binary rounding creeps
                        // in; for example "250" gives 2.50, shown as "2.50" by toPlainString. A
                        // non-numeric input throws here and is caught below, leaving the button
                        // state as it was.
                        payMoneyView.setText(new BigDecimal(s.toString().trim()).multiply(new BigDecimal("0.01")).toPlainString());
                        // Re-parses the displayed price and compares it with the balance; with
                        // price 2.50 and balance "3", compareTo returns -1 and payment is enabled,
                        // while balance "2" gives 1 and shows the excess-balance toast.
                        if(new BigDecimal(payMoneyView.getText().toString().trim()).compareTo(new BigDecimal(balance.trim()))>0){
                            ToastUtils2.showToast(BuyOilAc.this, getResources().getString(R.string.excess_balance));
                            payButton.setEnabled(false);
                            payButton.setBackgroundResource(R.drawable.buy_energy_no_action);
                        }
                        else{
                            payButton.setEnabled(true);
                            payButton.setBackgroundResource(R.drawable.mine_pay_select);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_mining_buy_oil);
        initViews();
        // The balance is only requested when a network is available; otherwise only a toast is
        // shown and balance stays null.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            loadBalance();
        }
        else{
            ToastUtils2.showToast(this,getResources().getString(R.string.network_exception));
        }

    }

    private void loadBalance(){
        // Builds the request from the stored user identifier, id and token; the success callback
        // delivers the balance as its first string.
        balancePresenter = new UserInfoRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "api/user.php");
        balancePresenter.setSuccessListener(new UserInfoRequest.UserInfoSuccessCallback() {
            @Override
            public void onSuccess(String s, String s1) {
                try{
                    balance = s;
                    Log.e(TAG, "money==" + balance);
                    // The description joins the current allowance label, the balance, the yuan
                    // unit and the oil price note; an empty balance clears it instead.
                    if(!TextUtils.isEmpty(balance)) {
                        descView.setText(getResources().getString(R.string.current_allowance) + balance + getResources().getString(R.string.rmb_yuan)
                                + getResources().getString(R.string.oil_rmb));
                    }
                    else{
                        descView.setText(null);
                    }
                }
                catch (Exception e){
                    Log.e(TAG,e.toString());
                }
                finally{
                    // This finally block runs whether or not the text update threw, so the loading
                    // dialog is dismissed and the request reference released in every success
                    // case.
                    if (loadingDialog != null) {
                        if(loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = null;
                    }
                    if(balancePresenter != null){
                        balancePresenter = null;
                    }
                }
            }
        });
        balancePresenter.setFailureListener(new UserInfoRequest.UserInfoErrorCallback() {
            @Override
            public void onFailure(String s) {
                try{
                    // A failure string of exactly "sendError" is shown as a timeout; any other
                    // string is parsed as JSON and its "message" field shown.
                    if(!TextUtils.isEmpty(s) && s.equals("sendError")){
                        ToastUtils2.showToast(BuyOilAc.this,getResources().getString(R.string.request_out_time));
                    }
                    else{
                        ToastUtils2.showToast(BuyOilAc.this, JsonHelper.getString2(s, "message"));
                    }
                }
                catch (Exception e){
                    Log.e(TAG,e.toString());
                }
                finally{
                    if (loadingDialog != null) {
                        if(loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = null;
                    }
                    if(balancePresenter != null){
                        balancePresenter = null;
                    }
                }
            }
        });
        balancePresenter.startRequest();
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.buy_oil_back:
                    // Back button and hardware back both return RESULT_CANCEL before finishing.
                    setResult(RESULT_CANCEL);
                    finish();
                    break;
                case R.id.buy_oil_pay:
                    // Guards against an empty quantity even though the watcher normally keeps pay
                    // disabled in that case.
                    if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                        ToastUtils2.showToast(BuyOilAc.this, "请输入充值加油数量");
                    }
                    else {
                        //加油支付
                        showPayPwdDialog();
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void showPayPwdDialog() {
        // Builds a bottom-anchored, full-width, wrap-content dialog holding the password field,
        // its custom keyboard, a cancel icon and a forgot-password link.
        final View contentView = BuyOilAc.this.getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        payPwdDialog = new Dialog(BuyOilAc.this);
        payPwdDialog.show();
        Window window = payPwdDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.BOTTOM);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        WindowManager windowManager = BuyOilAc.this.getWindowManager();
        windowManager.getDefaultDisplay().getWidth();
        params.height = windowManager.getDefaultDisplay().getHeight() / 2;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        payPwdDialog.setContentView(contentView);
        // Binds the keyboard view inside the dialog layout to the key layout R.xml.hexkbd; the
        // helper is then handed to the password field below.
        keyboard = new KeyboardHelper(this, contentView, R.id.keyboardview, R.xml.hexkbd);
        PayPwdEditText pwdEditText = (PayPwdEditText) contentView.findViewById(R.id.ppe_pwd);
        TextView hintText = (TextView) contentView.findViewById(R.id.forget_pwd);
        ImageView cancel = (ImageView) contentView.findViewById(R.id.cancel);
        pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20, keyboard);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                payPwdDialog.dismiss();
            }
        });
        pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                // Closes and clears the password dialog before the check starts, so onDestroy and
                // the error path no longer see it.
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                    payPwdDialog = null;
                }
                sendDialog = new LoadingDialog2(BuyOilAc.this);
                sendDialog.setMessage(getResources().getString(R.string.request_send));
                sendDialog.setCancelable(false);
                sendDialog.show();
                // Only the MD5 hash of the entered password is sent; this activity is passed as
                // the view, and the result arrives through its onPayPwdChecked or onFailure.
                payPresenter = new CheckPayPwdPresenter(BuyOilAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                        EncryptUtils.md5(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                payPresenter.checkPayPwd();
            }

        });
        hintText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The forgot-password link opens the set-password screen and leaves the dialog
                // open underneath.
                startActivity(new Intent(BuyOilAc.this, SetPayPwdActivity.class));
            }
        });

    }

    @Override
    public void onPayPwdChecked(String s) {
        try {
            oilPresenter = new BuyOilRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), numberInput.getText().toString().trim(),
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/property.php");
            oilPresenter.setSuccessListener(new BuyOilRequest.BuyOilSuccessListener() {
                @Override
                public void onSuccess(String s) {
                    try{
                        // The result is set before finish so the caller receives RESULT_SUCCESS.
                        setResult(RESULT_SUCCESS);
                        showToast(getResources().getString(R.string.success_refueling));
                        BuyOilAc.this.finish();

                    }catch(Exception e){
                        Log.e(TAG, e.toString());
                    }finally{
                        // Both callbacks dismiss the non-cancelable sendDialog in finally; without
                        // it the dialog would stay over the screen after either outcome.
                        if (sendDialog != null) {
                            sendDialog.dismiss();
                            sendDialog = null;
                        }
                        if(oilPresenter != null){
                            oilPresenter = null;
                        }
                    }
                }
            });
            oilPresenter.setErrorListener(new BuyOilRequest.BuyOilErrorListener() {
                @Override
                public void onError(String s) {
                    try{
                        showToast(getResources().getString(R.string.refueling_failure));
                        if(payPwdDialog != null) {
                            payPwdDialog.dismiss();
                        }
                    }catch(Exception e){
                        Log.e(TAG, e.toString());
                    }finally{
                        if (sendDialog != null) {
                            sendDialog.dismiss();
                            sendDialog = null;
                        }
                        if(oilPresenter != null){
                            oilPresenter = null;
                        }
                    }
                }
            });
            oilPresenter.sendRequest();
        }
        catch(Exception e){
            // If building or sending the request throws, neither callback will run, so the send
            // dialog is dismissed here.
            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Shows a short toast with a custom layout at bottom centre; setAlpha(100) makes the
     * background about 39% opaque (100 of 255). It uses the application context, so the toast is
     * not tied to this activity, which finishes right after a success.
     */
    private void showToast(String s){
        try{
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.yjb_show_tips_addr, null);
            view.getBackground().setAlpha(100);
            TextView textView = (TextView)view.findViewById(R.id.copy_tips);
            textView.setText(s);
            Toast myToast = new Toast(YjbApplication.getInstance());
            myToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            myToast.setDuration(Toast.LENGTH_SHORT);
            myToast.setView(view);
            myToast.show();
        }
        catch(Exception e){
            Log.e(TAG,e.toString());
        }
    }
    @Override
    public void onFailure(String s) {
        try{
            // 网络中断
            if (!TextUtils.isEmpty(s) && s.contains("sendError")) {
                ToastUtils2.showToast(BuyOilAc.this, getResources().getString(R.string.request_out_time));
                return;
            }

            //未设置支付密码跳去设置
            if (JsonHelper.getString2(s, "code").equals("500")) {
                startActivity(new Intent(BuyOilAc.this, SetPayPwdActivity.class));
            }
            Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(s, "message"));
            if(JsonHelper.getString2(s, "code").equals("201")||JsonHelper.getString2(s, "code").equals("202")||JsonHelper.getString2(s, "code").equals("400")){
                ToastUtils2.showToast(BuyOilAc.this, JsonHelper.getString2(s, "message"));
            }

        }
        catch(Exception e){
            Log.e(TAG, e.toString());
        }finally{

            if (sendDialog != null) {
                sendDialog.dismiss();
                sendDialog = null;
            }
            if(payPresenter != null){
                payPresenter =null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            if (payPwdDialog != null) {
                if(payPwdDialog.isShowing()) {
                    payPwdDialog.dismiss();
                }
                payPwdDialog = null;
            }
            if (sendDialog != null) {
                if(sendDialog.isShowing()) {
                    sendDialog.dismiss();
                }
                sendDialog = null;
            }
            if (loadingDialog != null) {
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
            if(payPresenter != null){
                payPresenter.detach();
                payPresenter = null;
            }
            if(oilPresenter != null){
                oilPresenter.cancelRequest();
                oilPresenter = null;
            }
            if(balancePresenter != null){
                balancePresenter.cancelRequest();
                balancePresenter = null;
            }
        }
        catch(Exception e){
            Log.e(TAG,e.toString());
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Treats the hardware back key like the back button, returning RESULT_CANCEL; other keys
        // fall through to the default handling.
        if( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) ){
            setResult(RESULT_CANCEL);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
