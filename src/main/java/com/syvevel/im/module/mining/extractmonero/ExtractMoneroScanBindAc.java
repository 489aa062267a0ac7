/*
 * Binds a scanned withdrawal address to the user's account in three steps shown by stepImage. On
 * start the screen asks for camera permission and runs the QR scanner, while loadUserInfo fetches
 * the user's zone number and phone. A scan whose JSON has type "3" stores the address and swaps
 * the scanner for the phone step. The send link requests a verification code on a worker thread
 * with its own Looper and starts a 60-second countdown through the main-thread handler. Submit
 * calls bindCoin with phone, address and code, and shows the success panel when the server
 * accepts. zoneNum, phone and address are the shared state these steps fill and read.
 */
package com.syvevel.im.module.mining.extractmonero;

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

import pub.devrel.easypermissions.EasyPermissions;

public class ExtractMoneroScanBindAc extends Activity implements View.OnClickListener,
        QRCodeView.Delegate,GetVerifyCodeCallback,EasyPermissions.PermissionCallbacks {
    private ImageView backView;
    private TextView accBindText;
    private ImageView stepImage;
    private RelativeLayout zxingContainer;
    private QRCodeView qrView;
    private LinearLayout telLayout;
    private TextView telText;
    private EditText codeEdit;
    private TextView sendText;
    private Button submitButton;
    private LinearLayout successLayout;
    private Button goButton;
    private SharePreferenceUtil spUtil;
    private LoadingDialog2 loadingDialog;
    private GetPhoneGoldValRequest request;
    private GetVerifyCodePresenter verifyCodePresenter;
    private SetBindTransAddrRequest coinRequest;

    /**
     * Filled by loadUserInfo and used by both the code request and bindCoin.
     */
    private String zoneNum;
    private String phone;
    private String address;
    /**
     * Looper of the latest code-request thread. It is written on that thread and read on the main
     * thread to quit it, hence volatile.
     */
    private volatile Looper codeLooper;
    /**
     * 60000 ms in 1000 ms steps. Each tick shows the remaining time divided by 1000, so the label
     * counts down in whole seconds.
     */
    private ResendCountDown codeTimer = new ResendCountDown(60000,1000);

    /**
     * The same code is used to request permissions and in the AfterPermissionGranted annotation,
     * so the two must stay equal.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 0x001;

    // EasyPermissions callbacks
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant that lacks the camera, such as storage alone, does not start the scanner.
        if (requestCode == CAMERA_PERMISSION_REQUEST && perms.contains(Manifest.permission.CAMERA)) {
            qrView.startCamera();
            qrView.showScanRect();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the permission result to EasyPermissions, which reports back to the two callbacks
        // above. A granted camera starts the scanner; the denied callback is empty.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    public interface ScanResultListener {
        public void onResult(String result);
    }

    /**
     * Kept in a static field, so the listener outlives any single instance of this screen until it
     * is replaced.
     */
    public static ScanResultListener scanListener;
    public static void setScanListener(ScanResultListener listener) {
        scanListener = listener;
    }

    private String TAG = ExtractMoneroScanBindAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(this.getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero_scan);

        initViews();

        loadUserInfo();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.extract_monero_scan_back);
        accBindText = (TextView) findViewById(R.id.extract_monero_scan_accbind);
        stepImage = (ImageView) findViewById(R.id.iv_extract_monero_scan_step);
        zxingContainer = (RelativeLayout) findViewById(R.id.rl_extract_monero_scan_zxingview);
        qrView = (QRCodeView) findViewById(R.id.extract_monero_scan_zxingview);
        telLayout = (LinearLayout) findViewById(R.id.lin_extract_monero_scan_tel);
        telText = (TextView) findViewById(R.id.extract_monero_scan_tel);
        codeEdit = (EditText) findViewById(R.id.extract_monero_scan_code);
        sendText = (TextView) findViewById(R.id.extract_monero_scan_send);
        submitButton = (Button) findViewById(R.id.extract_monero_scan_sub);
        successLayout = (LinearLayout) findViewById(R.id.lin_extract_monero_scan_success);
        goButton = (Button) findViewById(R.id.extract_monero_scan_go);

        spUtil = YjbApplication.getInstance().getSpUtil();

        qrView.setDelegate(this);

        backView.setOnClickListener(this);
        accBindText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.extract_monero_scan_back:
                finish();
                break;
            case R.id.extract_monero_scan_accbind:
                startActivity(new Intent(ExtractMoneroScanBindAc.this, ExtractMoneroAccBindAc.class));
                finish();
                break;
            case R.id.extract_monero_scan_send:
                // The link does nothing until loadUserInfo has filled phone, so it is inert while
                // loading or after that request fails.
                if (!TextUtils.isEmpty(phone)) {
                    // Quitting the previous looper ends the earlier worker thread's loop, so
                    // repeated taps do not leave threads running.
                    if (codeLooper != null) {
                        codeLooper.quit();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare gives this thread a message queue; the presenter is
                            // created and run here, and the thread keeps looping until the next
                            // send or onDestroy quits it.
                            Looper.prepare();
                            codeLooper = Looper.myLooper();
                            try {
                                // The timer is started through the main-thread handler, not from
                                // this worker thread, so its ticks update the views on the UI
                                // thread.
                                handler.sendEmptyMessage(0x11);
                                verifyCodePresenter = new GetVerifyCodePresenter(
                                        ExtractMoneroScanBindAc.this, zoneNum,phone,"0",
                                        spUtil.getUserId(),"Android","api/verify_code.php");
                                verifyCodePresenter.loadVerifyCode();
                                Looper.loop();
                            } catch (Exception e) {
                                Logger.log(TAG, "Thread Exception=" + e.toString());
                            }
                        }
                    }).start();
                }
                break;
            case R.id.extract_monero_scan_sub:
                // A blank or whitespace-only code is rejected before any request is made.
                // Cancelling the timer does not call onFinish; a failed bind calls it so the send
                // link can be used again.
                if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    Toast.makeText(this, getResources().getString(R.string.hint_input_verification_code), Toast.LENGTH_SHORT).show();
                } else {
                    codeTimer.cancel();
                    bindCoin();
                }
                break;
            case R.id.extract_monero_scan_go:
                startActivity(new Intent(ExtractMoneroScanBindAc.this, ExtractMoneroAddrAc.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void loadUserInfo() {
        if (NetworkUtils.isNetworkAvailable(com.syvevel.im.YjbApplication.getInstance())) {
            // The dialog appears only when a network is available, but the request is sent either
            // way; every dismiss below checks for null first.
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        // Arguments are the stored user identifier, the value "2", the user id, the platform
        // string and the endpoint path.
        request = new GetPhoneGoldValRequest(com.syvevel.im.YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                "2", com.syvevel.im.YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/user.php");

        request.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    zoneNum = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "zonenum");
                    phone = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "tel");
                    telText.setText(phone);

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        // Clearing the field after dismissal makes every later null check skip it.
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "onSuccess Exception=" + e.toString());

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        request.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {
            @Override
            public void onError(String s) {
                try {
                    // An error is only logged, so phone stays null and the send link stays inert.
                    Logger.log(TAG, "setError message=" + JsonHelper.getString2(s, "message"));
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        request.startRequest();
    }

    /**
     * Verification-code callbacks from the presenter; both show the server's message, and a
     * message that cannot be parsed is silently ignored.
     */
    @Override
    public void onSuccess(String s) {
        try {
            Toast.makeText(ExtractMoneroScanBindAc.this, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onError(String s) {
        try {
            Toast.makeText(ExtractMoneroScanBindAc.this, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }


    /**
     * Ticks grey out and disable the send link while counting; the finish callback restores its
     * colour, the resend text and clickability. bindCoin's error path also calls onFinish
     * directly.
     */
    class ResendCountDown extends CountDownTimer {

        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendText.setTextColor(Color.parseColor("#999999"));
            sendText.setClickable(false);
            // With 45000 ms left, the label reads "45" followed by the after_second string.
            sendText.setText(millisUntilFinished / 1000 + getResources().getString(R.string.after_second));
        }

        @Override
        public void onFinish() {
            sendText.setTextColor(Color.parseColor("#f2b643"));
            sendText.setText(getResources().getString(R.string.resend));
            sendText.setClickable(true);
        }
    }

    private void bindCoin() {
        // The code is sent trimmed, as the emptiness check judged it. The address is the last one
        // taken from a scan.
        coinRequest = new SetBindTransAddrRequest(spUtil.getUserIdentifier(),"2",zoneNum,
                phone,address,codeEdit.getText().toString().trim(),spUtil.getUserId(),
                "Android","api/coin.php");
        coinRequest.setSuccessListener(new SetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    Toast.makeText(ExtractMoneroScanBindAc.this, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();
                    // A successful bind moves to step three, hiding the phone form and showing the
                    // panel with the go button.
                    stepImage.setImageResource(R.drawable.extract_coin_three);
                    telLayout.setVisibility(View.GONE);
                    successLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.log(TAG, "onSuccess Exception=" + e.toString());
                }
            }
        });

        coinRequest.setErrorListener(new SetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String s) {
                // The timer was cancelled before the bind, so onFinish is called by hand to
                // re-enable the send link for another try.
                codeTimer.onFinish();
                try {
                    Toast.makeText(ExtractMoneroScanBindAc.this, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, "onError Exception=" + e.toString());
                }
            }
        });

        coinRequest.startRequest();
    }

    /**
     * Created during construction on the main thread, so its messages run there; only 0x11 is
     * handled, and it starts the countdown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x11) {
                codeTimer.start();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The camera is started here even while the permission request is still pending;
        // onPermissionsGranted starts it again once the camera is allowed.
        requestCameraPermission();
        qrView.startCamera();
        qrView.showScanRect();
    }

    @Override
    protected void onStop() {
        // The camera and the scan animation are stopped before super.onStop while the view is
        // still attached.
        qrView.stopCamera();
        qrView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks that would touch views after destruction, and quitting the looper
        // ends any waiting code-request thread.
        codeTimer.cancel();
        if (codeLooper != null) {
            codeLooper.quit();
        }
        qrView.onDestroy();
        super.onDestroy();
    }

    private void vibrate2() {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // A 200 ms pulse, reached only when decoding raised no exception.
        vibrator.vibrate(200);
    }

    // Called with the decoded QR code content
    @Override
    public void onScanQRCodeSuccess(String s) {
        Logger.log(TAG, "result=" + s);

        try {
            // The scanned text is URL-decoded as UTF-8 and then read as JSON. A malformed percent
            // escape throws IllegalArgumentException and returns without vibrating.
            String result = URLDecoder.decode(s, "utf-8");
            Logger.log(TAG, "scan_addr==" + result);

            String type = JsonHelper.getString2(result, "type");
            // Only type "3" replaces the address; other types keep any address from an earlier
            // scan, so the check below can still pass on it.
            if ("3".equals(type)) {
                address = JsonHelper.getString2(result, "address");
                Logger.log(TAG,"address=="+address);
            }

            // Any non-empty address moves the flow to step two, hiding the scanner and showing the
            // phone form.
            if (!TextUtils.isEmpty(address)) {
                stepImage.setImageResource(R.drawable.extract_coin_two);
                zxingContainer.setVisibility(View.GONE);
                telLayout.setVisibility(View.VISIBLE);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        vibrate2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan animation is restarted each time the screen comes back to the foreground.
        qrView.startSpot();
    }

    // Called when the camera cannot be opened
    @Override
    public void onScanQRCodeOpenCameraError() {
        Logger.log(TAG, "打开相机出错");
    }

    /**
     * EasyPermissions calls this method again once every requested permission under this code is
     * granted; hasPermissions is then true, so no new prompt appears.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    private void requestCameraPermission() {
        // hasPermissions needs both permissions, so the prompt appears if either the camera or the
        // storage permission is missing.
        String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions((Context) this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.pression_scan), CAMERA_PERMISSION_REQUEST, perms);
        }
    }
}
