/*
 * Sends a request to unbind the account's address, confirmed by a verification code sent to the
 * user's phone. On create it loads the profile from api/user.php and keeps the zone number and
 * phone number. Both the code request and the unbind request reuse these two values, so neither
 * works until that load succeeds. Sending a code runs GetVerifyCodePresenter on a new looper
 * thread and posts message 17 to a main-thread handler, which starts a 60-second countdown that
 * locks the send button. Submitting resets the countdown and posts the trimmed code to
 * api/coin.php; success opens ExtractYjcAccUnbindSuccAc and closes this screen.
 */
package com.syvevel.im.module.wallet.extractyjc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.net.GetPhoneGoldValRequest;
import com.syvevel.net.SetUnbindTransAddrTask;

public class ExtractYjcAccUnbindAc extends Activity implements View.OnClickListener, GetVerifyCodeCallback{
    private String TAG=ExtractYjcAccUnbindAc.class.getSimpleName();
    private Button submitButton;
    private ImageView backButton;
    private TextView sendCodeButton;
    private EditText codeInput;
    private TextView telText;
    private SharePreferenceUtil spUtil;

    /**
     * zoneNum and phoneNum are filled only by loadUserInfo's success callback. Until then phoneNum
     * is null, so the send button does nothing.
     */
    private String zoneNum;
    private String phoneNum;
    private LoadingDialog2 loadingDialog;

    private GetPhoneGoldValRequest userInfoRequest;
    private SetUnbindTransAddrTask unbindRequest;

    /**
     * 60000 ms in 1000 ms steps gives a 60-second lockout on the send button, with the label
     * updated about once a second.
     */
    private ResendCodeTimer resendTimer = new ResendCodeTimer(60000,1000);
    /**
     * Looper of the latest code-sending thread. It is volatile because that thread writes it while
     * the main thread reads it to quit the loop.
     */
    private volatile Looper codeLooper;
    /**
     * Kept in a field only so onDestroy can drop the reference.
     */
    private GetVerifyCodePresenter verifyPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc_acc_unbind);
        initViews();
        // Runs after initViews because its success callback writes telText.
        loadUserInfo();
    }

    private void initViews(){
        backButton=(ImageView)findViewById(R.id.extract_coin_accunbind_back);
        telText=(TextView)findViewById(R.id.extract_coin_accunbind_tel);
        codeInput=(EditText)findViewById(R.id.extract_coin_accunbind_code);
        sendCodeButton=(TextView)findViewById(R.id.extract_coin_accunbind_send);
        submitButton=(Button)findViewById(R.id.extract_coin_accunbind_sub);
        spUtil= YjbApplication.getInstance().getSpUtil();
        backButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.extract_coin_accunbind_back:
                finish();
                break;
            case R.id.extract_coin_accunbind_send:
                if (!TextUtils.isEmpty(phoneNum)) {
                    // Quits the previous sending thread's loop so that thread can end before a new
                    // one starts.
                    if (codeLooper != null) {
                        codeLooper.quit();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The thread needs its own Looper before Looper.loop(). loop() blocks
                            // and keeps the thread alive until codeLooper.quit() is called from a
                            // later send click or onDestroy.
                            Looper.prepare();
                            codeLooper = Looper.myLooper();
                            try {
                                // 17 is 0x11, the value handleMessage checks. It is sent before
                                // the request, so the countdown starts whether or not the code
                                // request succeeds.
                                handler.sendEmptyMessage(17);
                                // Passes this activity as the GetVerifyCodeCallback, so the
                                // results arrive in onSuccess and onError below.
                                verifyPresenter = new GetVerifyCodePresenter( ExtractYjcAccUnbindAc.this, zoneNum, phoneNum,"0", spUtil.getUserId(), "Android", "api/verify_code.php");
                                verifyPresenter.loadVerifyCode();
                                Looper.loop();
                            } catch (Exception e) {
                                Logger.log(TAG, "Thread Exception="+e.toString());
                            }
                        }
                    }).start();
                }
                break;
            case R.id.extract_coin_accunbind_sub:
                // Whitespace-only input counts as empty here. submitUnbind sends the trimmed value
                // as well.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // Stops the countdown; onFinish is called since cancel() skips it, so the send
                    // button is clickable again.
                    resendTimer.cancel();
                    resendTimer.onFinish();
                    submitUnbind();
                }
                break;
        }
    }

    //获取个人信息
    private void loadUserInfo(){
        // The loading dialog appears only when the network is available, but the request starts
        // either way.
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("加载中,请稍后...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        userInfoRequest=new GetPhoneGoldValRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),"1",
                YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/user.php");
        userInfoRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Every field is read from the "data" object. Only zonenum and tel are stored
                    // in fields, and tel is also shown in telText.
                    String cash=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "gold");
                    String mgc=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "freeze_gold");
                    zoneNum=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "zonenum");
                    phoneNum=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "tel");
                    String status=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "status");
                    String photo_url=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "down_url");
                    telText.setText(phoneNum);

                    // Each dismiss sets loadingDialog to null, so the repeated blocks in catch and
                    // finally run at most once.
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG, "onSuccess Exception="+e.toString());
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }finally {
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }
            }
        });
        userInfoRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // A failed load is only logged: phoneNum stays null and the send button stays
                    // inert.
                    Logger.log(TAG, "setError message="+JsonHelper.getString2(response, "message"));
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }catch (Exception e){e.printStackTrace();
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }finally {
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }
            }
        });
        userInfoRequest.startRequest();
    }

    /**
     * Built during activity construction on the main thread with the no-argument Handler
     * constructor, so it runs on the main looper even when the worker thread posts to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Any message other than 0x11 (17) is ignored.
            if (msg.what == 0x11) {
                resendTimer.start();
            }
        }
    };

    /**
     * onTick greys the send button, makes it unclickable and shows the whole seconds left. For
     * example, 42500 ms left gives 42500 / 1000 = 42 and the label "42秒后重发". onFinish restores the
     * colour, the "重新发送" label and clickability.
     */
    class ResendCodeTimer extends CountDownTimer{
        public ResendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setTextColor(Color.parseColor("#999999"));
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setTextColor(Color.parseColor("#f2b643"));
            sendCodeButton.setText("重新发送");
            sendCodeButton.setClickable(true);
        }
    }

    /**
     * GetVerifyCodeCallback results come from GetVerifyCodePresenter. The server's "message" field
     * is shown, and a parse failure shows nothing.
     */
    @Override
    public void onSuccess(String message) {
        try {
            String content = JsonHelper.getString2(message, "message");
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onError(String message) {
        try {
            String content = JsonHelper.getString2(message, "message");
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }catch (Exception e) {}
    }

    //提交解绑请求
    private void submitUnbind(){
        // Sends the user identifier, "1", the zone and phone from loadUserInfo, and the trimmed
        // code to api/coin.php.
        unbindRequest=new SetUnbindTransAddrTask(spUtil.getUserIdentifier(),"1",zoneNum,phoneNum,codeInput.getText().toString().trim(),
                spUtil.getUserId(),"Android","api/coin.php");
        unbindRequest.setSuccessListener(new SetUnbindTransAddrTask.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(TAG, "onSuccess message="+JsonHelper.getString2(response, "message"));
                    // finish() after startActivity takes this screen off the back stack, so back
                    // from the success screen does not return to it.
                    startActivity(new Intent(ExtractYjcAccUnbindAc.this, ExtractYjcAccUnbindSuccAc.class));
                    finish();
                }catch (Exception e){e.printStackTrace();
                    Logger.log(TAG, "onSuccess Exception="+e.toString());
                }
            }
        });
        unbindRequest.setErrorListener(new SetUnbindTransAddrTask.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    Logger.log(TAG, "setError message="+JsonHelper.getString2(response, "message"));
                    // The countdown was already reset on submit, so after an error toast the user
                    // can request a new code right away.
                    Toast.makeText(ExtractYjcAccUnbindAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                }catch (Exception e){e.printStackTrace();
                    Logger.log(TAG, "onError Exception="+e.toString());
                }
            }
        });
        unbindRequest.send();
    }

    /**
     * Cancels the requests still held, the countdown timer, and drops the references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 17 is the start-countdown message. Removing it keeps a message still queued from the
        // code thread from starting the timer after destroy.
        handler.removeMessages(17);
        resendTimer.cancel();
        // Ends the code thread's Looper.loop() so that thread can return.
        if (codeLooper != null) {
            codeLooper.quit();
        }
        if (verifyPresenter != null) {
            verifyPresenter = null;
        }
        if(userInfoRequest!=null){
            userInfoRequest.cancelRequest();
            userInfoRequest = null;
        }
        if(unbindRequest!=null){
            unbindRequest.cancel();
            unbindRequest = null;
        }
    }
}
