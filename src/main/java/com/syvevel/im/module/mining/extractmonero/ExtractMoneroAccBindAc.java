/*
 * Lets the user bind a withdrawal wallet address to their account, guarded by a phone verification
 * code. onCreate loads the user's info, which fills zoneNum and tel and shows the phone number.
 * The send button only acts once tel is set: it asks for a code on a worker thread and starts a
 * 60-second ResendTimer that disables the button. Submitting checks both inputs, resets the timer,
 * and posts the address and code with the stored zone and phone; on success it opens the
 * bind-success screen. The QR option hands off to the scan-bind screen, and onDestroy quits the
 * worker's looper and cancels pending requests.
 */
package com.syvevel.im.module.mining.extractmonero;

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
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.net.GetPhoneGoldValRequest;
import com.syvevel.net.SetBindTransAddrRequest;

public class ExtractMoneroAccBindAc extends Activity
        implements View.OnClickListener, GetVerifyCodeCallback {
    private String tag = ExtractMoneroAccBindAc.class.getSimpleName();
    private ImageView backView;
    private TextView qrView;
    private EditText addrInput;
    private TextView telView;
    private EditText codeInput;
    private TextView sendView;
    private Button submitView;
    private SharePreferenceUtil spUtil;
    /**
     * One instance lives for the whole activity and is restarted on each send: 60000 ms in total,
     * ticking every 1000 ms.
     */
    private ResendTimer countDownTimer = new ResendTimer(60000, 1000);
    /**
     * Looper of the most recent verify-code worker thread. It is volatile because the worker
     * writes it while the UI thread reads it to quit that loop.
     */
    private volatile Looper codeLooper;
    //sim卡区号
    private String zoneNum;
    //手机号
    private String tel;
    //验证码
    private GetVerifyCodePresenter verifyPresenter;
    private LoadingDialog2 loadingDialog;
    /**
     * Both requests are kept in fields so onDestroy can cancel whichever is still running.
     */
    private SetBindTransAddrRequest bindRequest;
    private GetPhoneGoldValRequest userInfoRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int currentOrientation = getRequestedOrientation();
        // Portrait is forced only when the requested orientation is something else.
        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ExtractMoneroAccBindAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_monero_acc_bind);
        // initViews must run before loadUserInfo, because the user-info success listener writes
        // into telView.
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.extract_monero_accbind_back);
        qrView = (TextView) findViewById(R.id.extract_monero_accbind_qr);
        addrInput = (EditText) findViewById(R.id.extract_monero_accbind_addr);
        telView = (TextView) findViewById(R.id.extract_monero_accbind_tel);
        codeInput = (EditText) findViewById(R.id.extract_monero_accbind_code);
        sendView = (TextView) findViewById(R.id.extract_monero_accbind_send);
        submitView = (Button) findViewById(R.id.extract_monero_accbind_sub);
        // spUtil supplies the user id and identifier sent with the code and bind requests.
        spUtil = YjbApplication.getInstance().getSpUtil();
        backView.setOnClickListener(this);
        qrView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_monero_accbind_back:
                finish();
                break;
            case R.id.extract_monero_accbind_qr:
                // The QR path finishes this screen after opening the scan screen, so back does not
                // return to the typed-address form.
                startActivity(new Intent(
                        ExtractMoneroAccBindAc.this, ExtractMoneroScanBindAc.class));
                finish();
                break;
            case R.id.extract_monero_accbind_send:
                //开启线程 向服务器发送验证码
                if (!TextUtils.isEmpty(tel)) {
                    // Quitting the previous looper ends the earlier worker's Looper.loop, so at
                    // most the latest code thread keeps running.
                    if (codeLooper != null) {
                        codeLooper.quit();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare gives this worker its own message queue, and
                            // codeLooper records it so a later send or onDestroy can quit it.
                            Looper.prepare();
                            codeLooper = Looper.myLooper();
                            try {
                                // Message 17 goes to the activity's handler, so
                                // countDownTimer.start runs on the handler's thread, not on this
                                // worker.
                                handler.sendEmptyMessage(17);
                                // The activity is passed as the GetVerifyCodeCallback, so the code
                                // request's result lands in onSuccess/onError below.
                                verifyPresenter = new GetVerifyCodePresenter(
                                        ExtractMoneroAccBindAc.this,
                                        zoneNum,
                                        tel, "0",
                                        spUtil.getUserId(),
                                        "Android",
                                        "api/verify_code.php");
                                verifyPresenter.loadVerifyCode();
                                // loop blocks this thread, running its queued messages until
                                // codeLooper.quit is called.
                                Looper.loop();
                            } catch (Exception e) {
                                // Failures are only logged; the countdown has already been
                                // requested, so the button stays locked until it ends.
                                Logger.log(tag, "Thread Exception=" + e.toString());
                            }
                        }
                    }).start();
                }
                break;
            case R.id.extract_monero_accbind_sub:
                //非空判断
                if (TextUtils.isEmpty(addrInput.getText().toString().trim())) {
                    Toast.makeText(ExtractMoneroAccBindAc.this,
                            getResources().getString(R.string.input_wallet_addr), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    Toast.makeText(ExtractMoneroAccBindAc.this,
                            getResources().getString(R.string.hint_input_verification_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                //调用绑定地址函数
                countDownTimer.cancel();
                // cancel() does not call onFinish, so it is called here to make the send view
                // clickable again.
                countDownTimer.onFinish();
                submitBind();
                break;
            default:
                break;
        }
    }

    //获取用户信息
    private void loadUserInfo() {
        //显示加载框
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(
                    getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        // The request sends the user identifier, the fixed "2", the user id, the platform name and
        // the user endpoint path.
        userInfoRequest = new GetPhoneGoldValRequest(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                "2",
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "api/user.php");
        userInfoRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String phoneGoldVal) {
                // Of the fields read from the response's data object, only zonenum and tel are
                // stored, and only tel is shown.
                try {
                    JsonHelper.getString2(
                            JsonHelper.getString2(phoneGoldVal, "data"), "gold");
                    JsonHelper.getString2(
                            JsonHelper.getString2(phoneGoldVal, "data"), "freeze_gold");
                    //sim卡区号
                    zoneNum = JsonHelper.getString2(
                            JsonHelper.getString2(phoneGoldVal, "data"),
                            "zonenum");
                    //手机号
                    tel = JsonHelper.getString2(
                            JsonHelper.getString2(phoneGoldVal, "data"), "tel");
                    JsonHelper.getString2(
                            JsonHelper.getString2(phoneGoldVal, "data"), "status");
                    JsonHelper.getString2(
                            JsonHelper.getString2(phoneGoldVal, "data"), "down_url");
                    telView.setText(tel);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onSuccess Exception=" + e.toString());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    return;
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });
        userInfoRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {
            @Override
            public void onError(String phoneGoldVal) {
                try {
                    String message = JsonHelper.getString2(phoneGoldVal, "message");
                    Logger.log(tag, "setError message=" + message);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });
        userInfoRequest.startRequest();
    }

    /**
     * These are the GetVerifyCodeCallback results of the verify-code request. The response's
     * "message" field is toasted, and a body that fails to parse shows nothing.
     */
    @Override
    public void onSuccess(String message) {
        try {
            Toast.makeText(ExtractMoneroAccBindAc.this,
                    JsonHelper.getString2(message, "message"),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String message) {
        try {
            Toast.makeText(ExtractMoneroAccBindAc.this,
                    JsonHelper.getString2(message, "message"),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    //设置提币钱包地址
    private void submitBind() {
        // Zone and phone come from the user-info response, not user input. The address and the
        // code are sent trimmed.
        bindRequest = new SetBindTransAddrRequest(
                spUtil.getUserIdentifier(),
                "2",
                zoneNum,
                tel,
                addrInput.getText().toString().trim(),
                codeInput.getText().toString().trim(),
                spUtil.getUserId(),
                "Android",
                "api/coin.php");
        // On success the server message is toasted, then the success screen opens and this one
        // finishes. If the message cannot be parsed, the user stays here.
        bindRequest.setSuccessListener(new SetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Toast.makeText(ExtractMoneroAccBindAc.this,
                            JsonHelper.getString2(msg, "message"),
                            Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(
                            ExtractMoneroAccBindAc.this,
                            ExtractMoneroAccBindSuccAc.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onSuccess Exception=" + e.toString());
                }
            }
        });
        // On failure the server message is toasted and the form stays filled. The timer was
        // already reset on submit, so a new code can be requested right away.
        bindRequest.setErrorListener(new SetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    Toast.makeText(ExtractMoneroAccBindAc.this,
                            JsonHelper.getString2(msg, "message"),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onError Exception=" + e.toString());
                }
            }
        });
        bindRequest.startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper lets a worker still blocked in Looper.loop return and end.
        if (codeLooper != null) {
            codeLooper.quit();
        }
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (userInfoRequest != null) {
                userInfoRequest.cancelRequest();
                userInfoRequest = null;
            }
            // The presenter reference is only dropped; no cancel call is made on it.
            if (verifyPresenter != null) {
                verifyPresenter = null;
            }
            if (bindRequest != null) {
                bindRequest.cancelRequest();
                bindRequest = null;
            }
            // countDownTimer is assigned at construction, so this block always runs, stopping the
            // ticks and restoring the send view's orange "send" state.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                sendView.setTextColor(Color.parseColor("#f2b643"));
                sendView.setText(getResources().getString(R.string.send_verify));
                sendView.setClickable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(tag, "onDestroy Exception=" + e.toString());
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so a
     * worker's message 17 starts the countdown back on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                countDownTimer.start();
            }
        }
    };

    /**
     * The timer is an inner class because its callbacks write the activity's sendView and read its
     * resources.
     */
    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick greys out and disables the send view and shows whole seconds left. For
            // example, 42300 ms left gives 42300 / 1000 = 42, followed by the after_second text.
            sendView.setTextColor(Color.parseColor("#999999"));
            sendView.setClickable(false);
            sendView.setText(millisUntilFinished / 1000 +
                    getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            // This runs when the 60 s run out and also when submit calls it directly. It turns the
            // send view orange, shows the resend text and makes it clickable again.
            sendView.setTextColor(Color.parseColor("#f2b643"));
            sendView.setText(getResources().getString(R.string.resend));
            sendView.setClickable(true);
        }
    }
}
