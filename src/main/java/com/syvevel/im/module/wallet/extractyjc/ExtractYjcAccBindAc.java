/*
 * Binds a wallet address to the account after SMS verification. onCreate loads the user's zone
 * number and phone from the user endpoint. Tapping send starts a worker thread with its own
 * Looper; that thread posts message 17 to the main-thread handler, which starts a 60-second resend
 * countdown, and then requests a code. Submit checks that both fields are filled, resets the
 * countdown and sends the bind request; on success it opens the bind-success screen and finishes.
 * onDestroy drops the pending message, cancels the timer and quits the worker Looper.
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
import com.syvevel.net.SetBindTransAddrRequest;

public class ExtractYjcAccBindAc extends Activity implements View.OnClickListener, GetVerifyCodeCallback {

    private String TAG = ExtractYjcAccBindAc.class.getSimpleName();
    private ImageView backImage;
    private TextView qrText, telText, sendText;
    private EditText addrEdit, codeEdit;
    private Button submitButton;
    private GetPhoneGoldValRequest userRequest;
    /**
     * Both are filled from the user endpoint and are sent with the bind request. Send does nothing
     * while phone is empty.
     */
    private String zoneNum, phone;
    private GetVerifyCodePresenter verifyCodeRequest;
    /**
     * The timer runs 60000 ms in total with a tick every 1000 ms, so the label counts down one
     * second at a time.
     */
    private SendCodeTimer codeTimer = new SendCodeTimer(60000, 1000);
    /**
     * Written on the worker thread and read on the main thread, hence volatile. It lets a new
     * send, or onDestroy, end the previous worker's loop.
     */
    private volatile Looper codeLooper;
    private LoadingDialog2 loadingDialog;
    private SetBindTransAddrRequest bindRequest;
    private SharePreferenceUtil spHelper;
    /**
     * Created during field initialization, which runs on the main thread, so its messages are
     * handled on the main Looper. That is where the timer may touch sendText.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 17：验证码请求已发出，开始倒计时
                case 17:
                    codeTimer.start();

                    break;
            }
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_monero_acc_bind);
        initViews();
        loadUserInfo();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.extract_monero_accbind_back);
        qrText = (TextView) findViewById(R.id.extract_monero_accbind_qr);
        addrEdit = (EditText) findViewById(R.id.extract_monero_accbind_addr);
        telText = (TextView) findViewById(R.id.extract_monero_accbind_tel);
        codeEdit = (EditText) findViewById(R.id.extract_monero_accbind_code);
        sendText = (TextView) findViewById(R.id.extract_monero_accbind_send);
        submitButton = (Button) findViewById(R.id.extract_monero_accbind_sub);
        spHelper = YjbApplication.getInstance().getSpUtil();
        backImage.setOnClickListener(this);
        qrText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_monero_accbind_back:
                finish();
                break;
            case R.id.extract_monero_accbind_qr:
                // The scan screen replaces this one instead of stacking on top of it.
                Intent scanIntent = new Intent(ExtractYjcAccBindAc.this, ExtractYjcScanBindAc.class);
                startActivity(scanIntent);
                finish();
                break;
            case R.id.extract_monero_accbind_send:
                if (!TextUtils.isEmpty(phone)) {
                    // Quitting the previous Looper ends the earlier worker thread before a new one
                    // starts.
                    if (codeLooper != null) {
                        codeLooper.quit();
                    }
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Looper.prepare gives this thread a message queue before the
                            // presenter is built on it. Looper.loop then keeps the thread alive
                            // until quit is called.
                            Looper.prepare();
                            codeLooper = Looper.myLooper();
                            try {
                                // The countdown starts when the request is sent, not when it is
                                // answered. Through onTick, the countdown also disables sendText.
                                handler.sendEmptyMessage(17);
                                verifyCodeRequest = new GetVerifyCodePresenter(
                                        ExtractYjcAccBindAc.this, zoneNum,
                                        phone, "0", spHelper.getUserId(), "Android", "api/verify_code.php");
                                verifyCodeRequest.loadVerifyCode();
                                Looper.loop();
                            } catch (Exception e) {
                                Logger.e(TAG, "Thread Exception=" + e.toString());
                            }
                        }
                    }).start();
                }
                break;

            //绑定账号
            case R.id.extract_monero_accbind_sub:
                // Both checks run on trimmed text, so input of only spaces counts as empty.
                if (TextUtils.isEmpty(addrEdit.getText().toString().trim())) {
                    Toast.makeText(this, "请输入钱包地址", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // cancel does not call onFinish, so it is called here to make sendText
                    // clickable again.
                    codeTimer.cancel();
                    codeTimer.onFinish();
                    bindAccount();
                }
                break;
        }
    }

    private void loadUserInfo() {
        // The loading dialog appears only when a network is available. Without a network, the
        // request still starts but no dialog is shown.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(ExtractYjcAccBindAc.this);
            loadingDialog.setMessage("加载中,请稍后...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        userRequest = new GetPhoneGoldValRequest(YjbApplication.getInstance()
                .getSpUtil().getUserIdentifier(), "1", YjbApplication.getInstance()
                .getSpUtil().getUserId(), "Android", "api/user.php");
        userRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Only zonenum and tel are kept from the "data" object; the other reads do not
                    // change the screen.
                    String str = JsonHelper.getString2(response, "data");
                    JsonHelper.getString2(str, "gold");
                    JsonHelper.getString2(str, "freeze_gold");
                    zoneNum = JsonHelper.getString2(str, "zonenum");
                    phone = JsonHelper.getString2(str, "tel");
                    JsonHelper.getString2(str, "status");
                    JsonHelper.getString2(str, "down_url");
                    telText.setText(phone);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "onSuccess Exception=" + e.toString());
                } finally {
                    // The finally block repeats the dismissal so the dialog also closes when
                    // parsing throws. The null check and reset stop it from being dismissed twice.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });
        userRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {

            @Override
            public void onError(String response) {
                try {
                    // Errors only log the message. zoneNum and phone stay unset, so send does
                    // nothing.
                    String str = JsonHelper.getString2(response, "message");
                    Logger.e(TAG, "setError message=" + str);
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
        userRequest.startRequest();
    }

    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendText.setTextColor(Color.parseColor("#999999"));
            sendText.setClickable(false);
            // Integer division truncates, so 45600 ms left shows "45秒后重发". sendText stays
            // unclickable while ticks arrive.
            sendText.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Restores the label and makes it clickable again. Submit also calls this directly
            // after cancelling the timer.
            sendText.setTextColor(Color.parseColor("#f2b643"));
            sendText.setText("重新发送");
            sendText.setClickable(true);
        }

    }

    @Override
    public void onSuccess(String response) {
        try {
            Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String response) {
        try {
            Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    /**
     * Validation checks the trimmed text, and the trimmed address and code are what is sent.
     */
    private void bindAccount() {
        bindRequest = new SetBindTransAddrRequest(spHelper.getUserIdentifier(),
                "1", zoneNum, phone, addrEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),
                spHelper.getUserId(), "Android", "api/coin.php");
        bindRequest.setSuccessListener(new SetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Success shows the server message, opens the success screen and finishes this
                    // one, so back does not return here.
                    Toast.makeText(ExtractYjcAccBindAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                    Intent succIntent = new Intent(ExtractYjcAccBindAc.this, ExtractYjcAccBindSuccAc.class);
                    startActivity(succIntent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "onSuccess Exception=" + e.toString());
                }
            }
        });
        bindRequest.setErrorListener(new SetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    // On failure the screen stays open with the entered values, so the user can
                    // retry.
                    Toast.makeText(ExtractYjcAccBindAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "onError Exception=" + e.toString());
                }
            }
        });
        bindRequest.startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing message 17 stops a queued countdown from starting after destruction. The timer
        // is cancelled and the worker Looper is quit so its thread can end.
        handler.removeMessages(17);
        codeTimer.cancel();
        if (codeLooper != null) {
            codeLooper.quit();
        }
    }
}
