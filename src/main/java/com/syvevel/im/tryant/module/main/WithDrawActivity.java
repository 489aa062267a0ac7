/*
 * Withdraws part of the user's stored balance through the line passed as WithdrawLineInfo under
 * "line_info". A text watcher mirrors the amount as that value divided by 100 with a 元 suffix. It
 * also sets hasAmount, and updateSubmitState turns that into canWithdraw and the button's look.
 * Submit, or withdraw-all, opens a shared PayPasswordDialog. A password then shows the loader and
 * sends a GoldExchangeRequest whose callbacks either finish with RESULT_OK and open
 * WithdrawSuccessActivity, or show an error tip.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.model.home.WithdrawLineInfo;
import com.syvevel.im.tryant.request.GoldExchangeRequest;
import com.json.JsonHelper;

public class WithDrawActivity extends AppCompatActivity implements View.OnClickListener
{

    private static final String TAG = "WithDrawActivity";

    private ImageView backImg;
    private EditText amountEdt;
    private TextView rmbTv;
    private TextView leftGoldTv;
    private TextView withdrawAllTv;
    private Button submitBtn;

    /**
     * Withdrawal line; its name is sent as the line argument. Both click paths require it to be
     * non-null.
     */
    private WithdrawLineInfo lineInfo;
    private QMUITipDialog loadingDialog;
    private PayPasswordDialog passwordDialog;

    /**
     * Balance string read once in onCreate; it is displayed and used as the withdraw-all amount.
     */
    private String leftGold;
    /**
     * Set by the text watcher; canWithdraw is derived from it and gates the submit button.
     */
    private boolean hasAmount;
    private boolean canWithdraw;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_withdraw_gold);

        // getExtras() has to be non-null; a missing "line_info" key gives null, which the click
        // handler checks.
        lineInfo = (WithdrawLineInfo) getIntent().getExtras().get("line_info");

        initViews();
        initDialogs();
        addAmountWatcher();

        // 显示用户的金豆余额
        leftGold = YjbApplication.getInstance().getSpUtil().getGoldBalance(YjbApplication.getInstance().getSpUtil().getUserId());
        if (!TextUtils.isEmpty(leftGold)){
            leftGoldTv.setText("金豆剩余 " + leftGold +"个  ");
        }
    }

    private void initViews(){
        backImg = findViewById(R.id.back_img);
        amountEdt = findViewById(R.id.num_edt);
        rmbTv = findViewById(R.id.rather_rmb_tv);
        leftGoldTv = findViewById(R.id.left_gold_tv);
        withdrawAllTv = findViewById(R.id.withdraw_all_tv);
        submitBtn = findViewById(R.id.submit_btn);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        withdrawAllTv.setClickable(true);
        withdrawAllTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void initDialogs(){
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("加载中").create();
        passwordDialog = new PayPasswordDialog(WithDrawActivity.this,"");
    }

    private void showTip(String msg){
        if (!TextUtils.isEmpty(msg)){
            final QMUITipDialog dialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).setTipWord(msg).create();
            dialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            },2000);
        }
    }

    /**
     * canWithdraw simply mirrors hasAmount. Only the background changes; the button stays enabled,
     * so the click handler's check is what blocks submission.
     */
    private void updateSubmitState(){
        if (hasAmount){
            canWithdraw = true;
            submitBtn.setBackgroundResource(R.drawable.selector_topup_btn);
        } else {
            canWithdraw = false;
            submitBtn.setBackgroundResource(R.drawable.shape_gold_widraw_gray);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.submit_btn:
                // Without an amount or a line, the click does nothing.
                if (canWithdraw && lineInfo != null){
                    // 弹出交易密码输入框
                    passwordDialog.setAmount(amountEdt.getText().toString().trim());
                    passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                        @Override
                        public void onPasswordInput(String psw) {
                            // The loader is shown here, before the request; both request callbacks
                            // dismiss it.
                            loadingDialog.show();
                            submitWithdraw(amountEdt.getText().toString(),lineInfo.name,psw);
                        }
                    });
                    passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    passwordDialog.show();
                }
                break;
            case R.id.withdraw_all_tv:
                // setText fires the watcher, so hasAmount is already true here. This path opens
                // the password dialog straight away, without checking canWithdraw.
                if (!TextUtils.isEmpty(leftGold) && lineInfo != null){
                    amountEdt.setText(leftGold);
                    // Moves the cursor to the end of the filled-in balance.
                    amountEdt.setSelection(leftGold.length());
                    // 弹出交易密码输入框
                    passwordDialog.setAmount(amountEdt.getText().toString().trim());
                    passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                        @Override
                        public void onPasswordInput(String psw) {
                            loadingDialog.show();
                            submitWithdraw(amountEdt.getText().toString(),lineInfo.name,psw);
                        }
                    });
                    passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    passwordDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from an activity started for a result is passed on to this screen's
        // caller, and this screen closes.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    private void addAmountWatcher(){
        amountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text resets the display to "0.00" and disables submit. Otherwise the value
                // is divided by 100, e.g. "250" gives 2.5 and shows "2.5元".
                if (charSequence.toString().isEmpty()){
                        rmbTv.setText("0.00");
                    hasAmount = false;
                    updateSubmitState();
                } else {
                    hasAmount = true;
                    float rmb = Float.parseFloat(charSequence.toString()) / 100;
                    rmbTv.setText(String.valueOf(rmb) + "元");
                    updateSubmitState();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The current user id fills both the first and the fifth argument; "Android" is the platform
     * value, and line is lineInfo.name.
     */
    private void submitWithdraw(String amount, String line, String psw){
        GoldExchangeRequest request = new GoldExchangeRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                amount,
                line,
                psw,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "https://api.example/service/destroy.php"
        );
        // Success mirrors the transfer screen: RESULT_OK, open the success screen, finish, and
        // dismiss the loader in finally.
        request.setSuccessCallback(new GoldExchangeRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    setResult(RESULT_OK);
                    startActivity(new Intent(WithDrawActivity.this,WithdrawSuccessActivity.class));
                    finish();
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    loadingDialog.dismiss();
                }
            }
        });

        request.setFailureCallback(new GoldExchangeRequest.FailureCallback() {
            @Override
            public void onFailure(String result) {
                try {
                    // The loader is dismissed before any tip is shown. "noNetwork" and "sendError"
                    // are plain markers; other text is read as JSON, showing its "message" or, if
                    // that is empty, the raw result.
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(result)){
                        showTip("系统出错");
                    }
                    if (result.equals("noNetwork")){
                        showTip("网络出错");
                    } else if (result.equals("sendError")){
                        showTip("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(result,"message");
                        if (!TextUtils.isEmpty(message)){
                            showTip(message);
                        } else {
                            showTip(result);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        request.send();
    }
}
