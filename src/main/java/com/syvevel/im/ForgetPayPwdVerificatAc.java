/*
 * Drives the verification step of resetting a payment password: a code is requested for the phone
 * number in the "edit_tel" extra, and the code the user types is checked before ResetPayPwdAc
 * opens. Each send runs on its own worker thread. That thread prepares a Looper, posts message 17
 * so the main-thread handler starts the 60-second countdown, and then blocks in Looper.loop until
 * that looper is quit. When the countdown ends, the time label becomes a resend control that quits
 * the old worker's looper and starts a new worker the same way. onDestroy stops the timer, quits
 * the looper, releases both presenters and drops pending handler messages.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.Presenter.CheckVerifyCodePresenter;
import com.syvevel.im.Presenter.GetVerifyCodePresenter;
import com.syvevel.im.Presenter.Im.redpacket.ResetPayPwdAc;
import com.syvevel.im.Presenter.view.GetVerifyCodeCallback;
import com.syvevel.im.Presenter.view.CheckVerifyCodeCallback;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

/**
 * Lets the user request a verification code and check it before moving to ResetPayPwdAc. Sending a
 * code reports back through onSuccess/onError, and checking it reports through
 * onVerifyCodeChecked/onCheckVerifyCodeFailed.
 */
public class ForgetPayPwdVerificatAc extends Activity implements CheckVerifyCodeCallback,GetVerifyCodeCallback{
    private ImageView backImage;
    private EditText codeInput;
    private TextView timeText,telText;
    private Button nextButton;
    private String tel;
    private String logTag = "ForgetPayPwdVerificatAc";
    private SharePreferenceUtil spUtil;
    private GetVerifyCodePresenter codeSender;
    private CheckVerifyCodePresenter codeChecker;
    private String maskedTel;
    private Handler handler;
    /**
     * Set by whichever send worker is current and read on the main thread to quit it. It is
     * volatile so the main thread sees the latest looper.
     */
    private volatile Looper codeLooper;
    /**
     * Runs for 60000 ms with a tick every 1000 ms, so the label counts down through the seconds
     * until onFinish.
     */
    private VerifyTimer timer = new VerifyTimer(60000,1000);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forget_pay_pwd_verifica);
        backImage = (ImageView) findViewById(R.id.forget_pay_pwd_verify_back);
        codeInput = (EditText) findViewById(R.id.edit_pay_pwd_verify_back);
        timeText = (TextView) findViewById(R.id.forget_pay_pwd_verify_time);
        telText = (TextView) findViewById(R.id.forget_pay_pwd_verify_tel);
        nextButton = (Button) findViewById(R.id.forget_pay_pwd_verify_next);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Created on the main thread, so handleMessage runs there. The countdown updates views and
        // so must be started on this thread rather than on the worker.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 17){
                    timer.start();
                }

            }
        };
        tel = getIntent().getStringExtra("edit_tel");
        Logger.log(logTag,"tel="+tel);
        int len = tel == null ? 0 : tel.length();
        // Keeps the first two and last two characters, e.g. 13812345678 becomes 13****78. A null
        // or one-character number is shown unchanged.
        maskedTel = len < 2 ? tel : tel.substring(0,2)+"****"+tel.substring(len-2,len);
        telText.setText(maskedTel);
        // With no number, no code is requested and the countdown never starts, so the resend label
        // is never enabled.
        if(!TextUtils.isEmpty(tel)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Gives this worker a message queue and records its looper in codeLooper, so
                    // the resend handler and onDestroy can quit it.
                    Looper.prepare();
                    codeLooper = Looper.myLooper();
                    try{
                        handler.sendEmptyMessage(17);
                        // Falls back to country code 86 when none is stored. The checker passes
                        // the typed code where this send request passes "0".
                        codeSender = new GetVerifyCodePresenter(ForgetPayPwdVerificatAc.this,!TextUtils.isEmpty(spUtil.getCountryCode())?spUtil.getCountryCode():"86",tel,"0", spUtil.getUserId(),"Android", "api/verify_code.php");
                        codeSender.loadVerifyCode();
                        // Blocks this thread until codeLooper.quit() is called. Any exception from
                        // the request or the loop is swallowed, and the thread ends.
                        Looper.loop();
                    }catch (Exception e){

                    }
                }
            }).start();
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry only shows a hint; no check is sent.
                if(TextUtils.isEmpty(codeInput.getText().toString())){
                    ToastUtils2.showToast(ForgetPayPwdVerificatAc.this, getResources().getString(R.string.hint_input_verification_code));
                }else{
                    // A new checker is made for each tap. Its reply arrives in onVerifyCodeChecked
                    // or onCheckVerifyCodeFailed, which both clear this field again.
                    codeChecker = new CheckVerifyCodePresenter(ForgetPayPwdVerificatAc.this,!TextUtils.isEmpty(spUtil.getCountryCode())?spUtil.getCountryCode():"86",tel,codeInput.getText().toString(), spUtil.getUserId(),"Android", "api/verify_code.php");
                    codeChecker.execute();
                }
            }
        });

    }

    @Override
    public void onSuccess(String result) {
        try{
            Logger.log(logTag, "showGetVerifyCodeSuccess message="+ JsonHelper.getString2(result, "message"));
        }catch(Exception e){
        }finally {
            // Dropping the reference here means onDestroy skips release for a request that has
            // already replied.
            if(codeSender!=null)
            codeSender =null;
        }


    }

    @Override
    public void onError(String result) {
        try{
            String code = JsonHelper.getString2(result,"code");
            // Only reply code "302" shows the server message to the user; other errors are only
            // logged, and any parsing exception is swallowed.
            if(code.equals("302")){
                Toast.makeText(ForgetPayPwdVerificatAc.this,JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();
            }
            Logger.log(logTag,"showGetVerifyCodeError message="+JsonHelper.getString2(result,"message"));
        }catch (Exception e){

        } finally {
            if(codeSender!=null)
                codeSender =null;
        }
    }
    @Override
    public void onVerifyCodeChecked(String result) {
        try{
            Logger.log(logTag, "showCheckVerifyCodeSuccess message="+ JsonHelper.getString2(result, "message"));
            Intent intent = new Intent(this,ResetPayPwdAc.class);
            // The typed code is handed on under "verify" to the next screen, and finish removes
            // this screen from the back stack.
            intent.putExtra("verify",codeInput.getText().toString());
            startActivity(intent);
            finish();
        }catch(Exception e){
        }finally {
            if(codeChecker!=null)
                codeChecker =null;
        }
    }
    @Override
    public void onCheckVerifyCodeFailed(String result) {
        try{
            // Shows the server's message and leaves the typed code in the field so the user can
            // correct it.
            Toast.makeText(this,JsonHelper.getString2(result,"message"),Toast.LENGTH_SHORT).show();

            Logger.log(logTag,"showCheckVerifyCodeError message="+JsonHelper.getString2(result,"message"));
        }catch (Exception e){

        } finally {
            if(codeChecker!=null)
                codeChecker =null;
        }

    }
    class VerifyTimer extends CountDownTimer{

        public VerifyTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the label unclickable on every tick. The integer division shows whole seconds,
            // e.g. 42900 ms shows 42.
            timeText.setClickable(false);
            timeText.setText(getResources().getString(R.string.get_verification_code) +"（"+millisUntilFinished / 1000+"）" );
        }

        @Override
        public void onFinish() {
            timeText.setText(getResources().getString(R.string.resend));
            // Re-enables the label and attaches a new listener each time a countdown ends.
            timeText.setClickable(true);
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(tel)){
                        // Ends the previous worker's loop before starting another, so the earlier
                        // thread can return from Looper.loop.
                        if (codeLooper != null) {
                            codeLooper.quit();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                codeLooper = Looper.myLooper();
                                try{
                                    // Restarts the 60-second countdown on the main thread through
                                    // the handler.
                                    handler.sendEmptyMessage(17);
                                    codeSender = new GetVerifyCodePresenter(ForgetPayPwdVerificatAc.this,!TextUtils.isEmpty(spUtil.getCountryCode())?spUtil.getCountryCode():"86",tel,"0", spUtil.getUserId(),"Android", "api/verify_code.php");
                                    codeSender.loadVerifyCode();
                                    Looper.loop();
                                }catch (Exception e){

                                }
                            }
                        }).start();
                    }
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise keep updating this screen's views after it
        // is gone.
        timer.cancel();
        if (codeLooper != null) {
            codeLooper.quit();
        }
        if(codeSender!=null){
            codeSender.release();
            codeSender = null;
        }
        if(codeChecker!=null){
            codeChecker.release();
            codeChecker =null;
        }
        if(handler!=null){
            // Removes any pending message 17 so the countdown is not restarted after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
