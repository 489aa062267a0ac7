/*
 * Lets the user unbind their withdrawal wallet address after confirming with a phone verification
 * code; there is no address field and no QR option. onCreate applies the app language, then loads
 * the user's info into zoneNum and tel and shows the phone number. Send requests a code on a
 * worker thread and starts a 60-second ResendTimer that locks the button. Submit needs a non-empty
 * code, resets the timer and sends the unbind request; success opens the unbind-success screen.
 * onDestroy quits the worker looper, drops a pending timer start and cancels requests.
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
import com.syvevel.net.SetUnbindTransAddrTask;

public class ExtractMoneroAccUnbindAc extends Activity
        implements View.OnClickListener, GetVerifyCodeCallback {
    private String tag = ExtractMoneroAccUnbindAc.class.getSimpleName();
    private ImageView backView;
    private TextView telView;
    private EditText codeInput;
    private TextView sendView;
    private Button submitView;
    private SharePreferenceUtil spUtil;
    /**
     * One timer instance serves every send: 60000 ms in total with a tick each 1000 ms.
     */
    private ResendTimer countDownTimer = new ResendTimer(60000, 1000);
    /**
     * Looper of the latest code worker thread, written by that worker and read on the UI thread,
     * hence volatile.
     */
    private volatile Looper codeLooper;
    //sim卡区号
    private String zoneNum;
    //手机号
    private String tel;
    //验证码
    private GetVerifyCodePresenter verifyPresenter;
    private LoadingDialog2 loadingDialog;
    private GetPhoneGoldValRequest userInfoRequest;
    private SetUnbindTransAddrTask unbindRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int currentOrientation = getRequestedOrientation();
        if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ExtractMoneroAccUnbindAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This runs before setContentView, so whatever it changes is in place when the layout is
        // inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero_acc_unbind);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.extract_monero_accunbind_back);
        telView = (TextView) findViewById(R.id.extract_monero_accunbind_tel);
        codeInput = (EditText) findViewById(R.id.extract_monero_accunbind_code);
        sendView = (TextView) findViewById(R.id.extract_monero_accunbind_send);
        submitView = (Button) findViewById(R.id.extract_monero_accunbind_sub);
        spUtil = YjbApplication.getInstance().getSpUtil();
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_monero_accunbind_back:
                finish();
                break;
            case R.id.extract_monero_accunbind_send:
                //开启线程 向服务器发送验证码
                if (!TextUtils.isEmpty(tel)) {
                    // Quitting the previous looper lets the earlier worker's loop end before a new
                    // worker starts.
                    if (codeLooper != null) {
                        codeLooper.quit();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // prepare gives this worker a message queue, and codeLooper keeps it
                            // so the next send or onDestroy can quit it.
                            Looper.prepare();
                            codeLooper = Looper.myLooper();
                            try {
                                // Message 17 is handled by the activity's handler, so the
                                // countdown starts on that thread rather than here.
                                handler.sendEmptyMessage(17);
                                // The activity is the GetVerifyCodeCallback, so the code request's
                                // result lands in onSuccess/onError below.
                                verifyPresenter = new GetVerifyCodePresenter(
                                        ExtractMoneroAccUnbindAc.this,
                                        zoneNum,
                                        tel, "0",
                                        spUtil.getUserId(),
                                        "Android",
                                        "api/verify_code.php");
                                verifyPresenter.loadVerifyCode();
                                // The worker stays blocked here, serving its queue, until
                                // codeLooper.quit is called.
                                Looper.loop();
                            } catch (Exception e) {
                                Logger.log(tag, "Thread Exception=" + e.toString());
                            }
                        }
                    }).start();
                }
                break;
            case R.id.extract_monero_accunbind_sub:
                // Only the code is checked, and only on trimmed text. submitUnbind sends it
                // trimmed as well.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    Toast.makeText(ExtractMoneroAccUnbindAc.this,
                            getResources().getString(R.string.verify_edt), Toast.LENGTH_SHORT).show();
                    return;
                }
                // cancel() does not call onFinish, so it is called here to make the send view
                // clickable again.
                countDownTimer.cancel();
                countDownTimer.onFinish();
                submitUnbind();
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
        userInfoRequest = new GetPhoneGoldValRequest(
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                "2",
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "api/user.php");
        userInfoRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String phoneGoldVal) {
                // Of the data object's fields, only zonenum and tel are stored, and only tel is
                // displayed.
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

    @Override
    public void onSuccess(String message) {
        try {
            Toast.makeText(ExtractMoneroAccUnbindAc.this,
                    JsonHelper.getString2(message, "message"),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String message) {
        try {
            Toast.makeText(ExtractMoneroAccUnbindAc.this,
                    JsonHelper.getString2(message, "message"),
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }


    //解绑提币钱包地址
    private void submitUnbind() {
        // Zone and phone come from the user-info response. Only the trimmed code comes from the
        // form.
        unbindRequest = new SetUnbindTransAddrTask(
                spUtil.getUserIdentifier(),
                "2",
                zoneNum,
                tel,
                codeInput.getText().toString().trim(),
                spUtil.getUserId(),
                "Android",
                "api/coin.php");
        // Success only logs the server message, with no toast, then opens the unbind-success
        // screen and finishes. If parsing throws first, the user stays here.
        unbindRequest.setSuccessListener(new SetUnbindTransAddrTask.SuccessListener() {
            @Override
            public void onSuccess(String message) {
                try {
                    String msg = JsonHelper.getString2(message, "message");
                    Logger.log(tag, "onSuccess message=" + msg);
                    startActivity(new Intent(
                            ExtractMoneroAccUnbindAc.this,
                            ExtractMoneroAccUnbindSuccAc.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onSuccess Exception=" + e.toString());
                }
            }
        });
        // On failure the server message is toasted, and the screen stays so the user can request a
        // new code and retry.
        unbindRequest.setErrorListener(new SetUnbindTransAddrTask.ErrorListener() {
            @Override
            public void onError(String message) {
                try {
                    String msg = JsonHelper.getString2(message, "message");
                    Logger.log(tag, "setError message=" + msg);
                    Toast.makeText(ExtractMoneroAccUnbindAc.this,
                            JsonHelper.getString2(message, "message"),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(tag, "onError Exception=" + e.toString());
                }
            }
        });
        // This task is started with send and stopped with cancel, unlike the user-info request's
        // startRequest and cancelRequest.
        unbindRequest.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper lets a worker still inside Looper.loop return.
        if (codeLooper != null) {
            codeLooper.quit();
        }
        if (verifyPresenter != null) {
            verifyPresenter = null;
        }
        // Removing a queued message 17 keeps the countdown from starting after the activity is
        // gone; cancel then stops a running one.
        handler.removeMessages(17);
        countDownTimer.cancel();
        if (userInfoRequest != null) {
            userInfoRequest.cancelRequest();
            userInfoRequest = null;
        }
        if (unbindRequest != null) {
            unbindRequest.cancel();
            unbindRequest = null;
        }
    }


    /**
     * Created with the activity, this handler uses the constructing thread's looper and starts the
     * timer when message 17 arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 17) {
                countDownTimer.start();
            }
        }
    };

    class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the grey send view and shows whole seconds left. For example,
            // 7800 ms left gives 7800 / 1000 = 7, followed by the after_second text.
            sendView.setTextColor(Color.parseColor("#999999"));
            sendView.setClickable(false);
            sendView.setText(millisUntilFinished / 1000 +
                    getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            // This runs when the time is up and also when submit calls it directly, turning the
            // send view orange, showing the resend text and making it clickable.
            sendView.setTextColor(Color.parseColor("#f2b643"));
            sendView.setText(getResources().getString(R.string.resend));
            sendView.setClickable(true);
        }
    }
}
