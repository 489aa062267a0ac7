/*
 * Runs a three-step screen that binds a transfer address: the camera scans a QR code, the user
 * confirms with an SMS verification code sent to their stored phone number, and a success panel
 * then links onward. onCreate loads the user's zone number and phone into fields that both the
 * code request and the final bind request read, and a scan fills in the address the bind needs.
 * The send-code link runs its request on a worker thread with its own Looper and posts back to a
 * main-thread Handler, which starts a 60-second resend countdown. Submitting cancels that
 * countdown, and a failed bind re-enables the link.
 */
package com.syvevel.im.module.wallet.extractyjc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener, scan delegate, verification-code callback and permission
 * callback, so all of these events arrive on this one instance.
 */
public class ExtractYjcScanBindAc extends Activity implements View.OnClickListener, QRCodeView.Delegate,
        GetVerifyCodeCallback, EasyPermissions.PermissionCallbacks {

    private String logTag = ExtractYjcScanBindAc.class.getSimpleName();
    private static final int CAMERA_PERMISSION_REQUEST = 0x01;

    private ImageView backButton, stepImage;
    private TextView telText, sendCodeText, accBindText;
    private RelativeLayout scanContainer;
    private QRCodeView scanView;
    private LinearLayout telLayout, successLayout;
    private EditText codeInput;
    private Button submitButton, goButton;
    /**
     * Counts down 60 seconds in 1-second ticks; it is created once per activity and restarted for
     * each code request.
     */
    private ResendCountDownTimer resendTimer = new ResendCountDownTimer(60 * 1000, 1000);
    /**
     * Looper of the latest code-request thread; volatile because the worker thread writes it and
     * the main thread reads it to quit the previous loop.
     */
    private volatile Looper codeLooper;

    /**
     * address comes from a scan, and tel and zoneNum from the user-info response; all three stay
     * null until those arrive.
     */
    private String address,tel,zoneNum;
    private SharePreferenceUtil spUtil;
    private GetPhoneGoldValRequest userInfoRequest;
    private SetBindTransAddrRequest coinBindRequest;

    private GetVerifyCodePresenter bindRequest;
    private LoadingDialog2 loadingDialog;

    public interface ScanCallback {
        void onResult(String result);
    }

    /**
     * Static, so a callback set here is held by the class rather than by any one screen instance.
     */
    public static ScanCallback scanCallback;

    public static void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc_scan);
        initViews();
        // Starts the user-info request only after initViews, because its listeners write to
        // telText.
        loadUserInfo();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.extract_coin_scan_back);
        accBindText = (TextView) findViewById(R.id.extract_coin_scan_accbind);
        stepImage = (ImageView) findViewById(R.id.iv_extract_coin_scan_step);
        scanContainer = (RelativeLayout) findViewById(R.id.rl_extract_coin_scan_zxingview);
        scanView = (QRCodeView) findViewById(R.id.extract_coin_scan_zxingview);
        telLayout = (LinearLayout) findViewById(R.id.lin_extract_coin_scan_tel);
        telText = (TextView) findViewById(R.id.extract_coin_scan_tel);
        codeInput = (EditText) findViewById(R.id.extract_coin_scan_code);
        sendCodeText = (TextView) findViewById(R.id.extract_coin_scan_send);
        submitButton = (Button) findViewById(R.id.extract_coin_scan_sub);
        successLayout = (LinearLayout) findViewById(R.id.lin_extract_coin_scan_success);
        goButton = (Button) findViewById(R.id.extract_coin_scan_go);

        spUtil = YjbApplication.getInstance().getSpUtil();
        scanView.setDelegate(this);
        backButton.setOnClickListener(this);
        accBindText.setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.extract_coin_scan_back:
                finish();
                break;
            case R.id.extract_coin_scan_accbind:
                // Switches to the account-binding flow and finishes this screen so the two do not
                // stack.
                startActivity(new Intent(this, ExtractYjcAccBindAc.class));
                finish();
                break;
            case R.id.extract_coin_scan_send:
                // Without a phone number from loadUserInfo there is nothing to send a code to, so
                // the tap is ignored.
                if (!TextUtils.isEmpty(tel)) {
                    // Quitting the previous worker's Looper makes its loop() return, so repeated
                    // taps do not leave old threads blocked.
                    if (codeLooper != null) {
                        codeLooper.quit();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each worker gets its own Looper, so it can run the presenter and
                            // then stay alive in Looper.loop().
                            Looper.prepare();
                            codeLooper = Looper.myLooper();
                            try {
                                // The countdown is started through the main-thread handler, not
                                // directly from this worker thread.
                                handler.sendEmptyMessage(0x11);
                                bindRequest = new GetVerifyCodePresenter(ExtractYjcScanBindAc.this, zoneNum, tel, "0",
                                        spUtil.getUserId(), "Android", "api/verify_code.php");
                                bindRequest.loadVerifyCode();
                                // Blocks this thread, handling its messages until
                                // codeLooper.quit() is called here or in onDestroy.
                                Looper.loop();
                            } catch (Exception err) {
                                Logger.info(logTag, "Thread Exception=" + err.toString());
                            }
                        }
                    }).start();
                }
                break;
            case R.id.extract_coin_scan_sub:
                // A code that is empty or only whitespace is rejected locally, and no request is
                // sent.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // Cancelling does not call onFinish; a failed bind calls it so the send link
                    // can be used again.
                    resendTimer.cancel();
                    submitCoinBind();
                }
                break;
            case R.id.extract_coin_scan_go:
                // finish() removes this screen so that Back does not return to a completed bind.
                startActivity(new Intent(this, ExtractYjcAddrAc.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's Looper; message 0x11 from the send-code worker starts the resend
     * countdown there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message m) {
            if (m.what == 0x11) {
                resendTimer.start();
            }
        }
    };

    private void loadUserInfo() {
        // The loading dialog is shown only when a network is available, but the request below
        // starts either way; both listeners dismiss the dialog if one exists.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("加载中,请稍后...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        userInfoRequest = new GetPhoneGoldValRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "1",
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");

        userInfoRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String msg) {

                try {

                    // Reads data.zonenum and data.tel from the response JSON; if parsing throws,
                    // tel keeps its old value and the send link keeps ignoring taps.
                    zoneNum = JsonHelper.getString2(JsonHelper.getString2(msg, "data"), "zonenum");
                    tel = JsonHelper.getString2(JsonHelper.getString2(msg, "data"), "tel");
                    telText.setText(tel);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                    Logger.info(logTag, "onSuccess Exception=" + err.toString());

                } finally {

                    // This finally block also dismisses the dialog when parsing threw; setting the
                    // field to null makes the later null check skip a second dismissal.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                }
            }
        });

        userInfoRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    Logger.info(logTag, "setError message=" + JsonHelper.getString2(msg, "message"));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception err) {
                    err.printStackTrace();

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
    public void onSuccess(String msg) {
        try {
            Toast.makeText(this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception err) {
        }
    }

    @Override
    public void onError(String msg) {
        try {
            Toast.makeText(this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception err) {

        }
    }


    /**
     * Sends the scanned address, the loaded zone number and phone, and the trimmed code in one
     * request; address is whatever the last type-3 scan set.
     */
    private void submitCoinBind() {
        coinBindRequest = new SetBindTransAddrRequest(spUtil.getUserIdentifier(), "1", zoneNum, tel, address,
                codeInput.getText().toString().trim(), spUtil.getUserId(), "Android", "api/coin.php");
        coinBindRequest.setSuccessListener(new SetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String msg) {
                try {
                    Toast.makeText(ExtractYjcScanBindAc.this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_SHORT)
                            .show();
                    // Moves the step indicator to step three and swaps the phone form for the
                    // success panel that holds goButton.
                    stepImage.setImageResource(R.drawable.extract_coin_three);
                    telLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                } catch (Exception err) {
                    err.printStackTrace();
                    Logger.info(logTag, "onSuccess Exception=" + err.toString());

                }
            }
        });

        coinBindRequest.setErrorListener(new SetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                // Calling onFinish directly, rather than start(), restores the orange re-send link
                // at once after the countdown was cancelled on submit.
                resendTimer.onFinish();
                try {
                    Toast.makeText(ExtractYjcScanBindAc.this, JsonHelper.getString2(msg, "message"), Toast.LENGTH_SHORT)
                            .show();

                } catch (Exception err) {
                    err.printStackTrace();
                    Logger.info(logTag, "onError Exception=" + err.toString());

                }
            }
        });

        coinBindRequest.startRequest();
    }

    // 复写activity的生命周期方法
    @Override
    protected void onStart() {
        super.onStart();
        // Asks for camera and storage permission if either is missing; the camera is started right
        // after either way, and onPermissionsGranted starts it again once the user allows it.
        requestCameraPermission();
        scanView.startCamera();
        scanView.showScanRect();
    }

    @Override
    protected void onStop() {
        // Releases the camera and stops decoding while the screen is not visible; onStart and
        // onResume start them again.
        scanView.stopCamera();
        scanView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown and ends the code worker's loop, so neither of them touches views
        // after the activity is gone.
        resendTimer.cancel();
        if (codeLooper != null) {
            codeLooper.quit();
        }
        scanView.onDestroy();
        super.onDestroy();
    }

    private void vibrate3() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Logger.info(logTag, "result="+result);
        try {
            // The scanned text is URL-decoded before it is parsed as JSON; a malformed percent
            // sequence throws IllegalArgumentException, which is caught below.
            String scan_addr = URLDecoder.decode(result,"utf-8");
            Logger.info(logTag, "scan_addr=="+scan_addr);
            // Only payloads whose type is "3" set the address; other codes leave address
            // unchanged, so a value from an earlier valid scan stays.
            if ("3".equals(JsonHelper.getString2(scan_addr, "type"))) {
                address = JsonHelper.getString2(scan_addr, "address");
                Logger.info(logTag, "address=="+address);
            }
            // Any non-empty address moves the screen to step two: the scanner area is hidden and
            // the phone and code form is shown.
            if (!TextUtils.isEmpty(address)) {
                stepImage.setImageResource(R.drawable.extract_coin_two);
                scanContainer.setVisibility(View.GONE);
                telLayout.setVisibility(View.VISIBLE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        // Vibrates only when decoding did not throw, whether or not the address was accepted.
        vibrate3();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes QR decoding each time the screen comes back to the foreground.
        scanView.startSpot();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Logger.info(logTag, "打开相机出错");
    }

    /**
     * 倒数计时
     *
     */
    class ResendCountDownTimer extends CountDownTimer {

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick greys out and disables the link and shows whole seconds left; for example,
            // 42500 ms remaining shows 42秒后重发.
            sendCodeText.setTextColor(Color.parseColor("#999999"));
            sendCodeText.setClickable(false);
            sendCodeText.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        @Override
        public void onFinish() {
            // Restores the orange, clickable re-send link; it is also called directly after a
            // failed bind.
            sendCodeText.setTextColor(Color.parseColor("#f2b643"));
            sendCodeText.setText("重新发送");
            sendCodeText.setClickable(true);
        }
    }

    /**
     * EasyPermissions runs this method again once every listed permission has been granted for
     * this request code.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    private void requestCameraPermission() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", CAMERA_PERMISSION_REQUEST, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Restarts the camera only if CAMERA is among the newly granted permissions; a grant of
        // storage alone changes nothing.
        if (requestCode == CAMERA_PERMISSION_REQUEST && perms.contains(Manifest.permission.CAMERA)) {
            scanView.startCamera();
            scanView.showScanRect();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}
