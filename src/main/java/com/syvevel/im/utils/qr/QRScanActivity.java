/*
 * Shows a full-screen portrait camera view that scans for a QR code, then closes after the first
 * result. A caller that launched it with the action "SCAN_CALLBACK" gets the text back as an
 * activity result. Otherwise the text goes to a static listener. Camera and storage permissions
 * are checked on every start. If the camera is granted later, onPermissionsGranted starts the
 * camera and scan frame. The camera starts in onStart and stops in onStop, spotting runs from
 * onResume to onStop, and the view is released in onDestroy.
 */
package com.syvevel.im.utils.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.util.StatusBarHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class QRScanActivity extends Activity implements QRCodeView.Delegate, EasyPermissions.PermissionCallbacks {
    private QRCodeView scanView;
    private static final String TAG = QRScanActivity.class.getSimpleName();
    /**
     * Static, so it is shared across instances and outlives each one. It is consulted only when
     * the intent lacks the SCAN_CALLBACK action.
     */
    public static ScanResultListener scanListener;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only a grant that includes the camera restarts scanning; storage alone does not.
        if (requestCode == REQUEST_CODE && perms.contains(Manifest.permission.CAMERA)) {
            scanView.startCamera();
            scanView.showScanRect();
        }
    }

    /**
     * Denial leaves the camera off, and the user is not told.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    public static void setScanListener(ScanResultListener listener) {
        scanListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The orientation is locked before the layout is set.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 设置语言
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.qr_activity_scan);
        StatusBarHelper.setStatusBar(this);
        // The layout holds a ZXingView, used here through the general QRCodeView type.
        scanView = (ZXingView) findViewById(R.id.zxingview);
        scanView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request appears only if a permission is missing. The camera is started right after
        // either way, and started again once the permission is granted.
        requestScanPermissions();
        scanView.startCamera();
        scanView.showScanRect();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        scanView.stopSpot();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    /**
     * Vibrates for 200 milliseconds to confirm a scan.
     */
    private void vibrate6() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    // Scan succeeded
    @Override
    public void onScanQRCodeSuccess(String result) {
        Logger.log(TAG, "result:" + result);
        vibrate6();
        Intent data = getIntent();
        // The action check comes first. A SCAN_CALLBACK caller receives the text in extra "result"
        // with result code 1, and the static listener is then skipped.
        if (!TextUtils.isEmpty(data.getAction()) && data.getAction().equals("SCAN_CALLBACK")) {
            data.putExtra("result", result);
            QRScanActivity.this.setResult(1, data);
        } else {
            if (scanListener != null) {
                Logger.log(TAG, "result:" + result);
                scanListener.onScanResult(result);
            }
        }
        // Finishes in both branches, so only one code is handled per launch.
        QRScanActivity.this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Spotting restarts on every resume and stops in onStop.
        scanView.startSpot();
    }

    // Camera could not be opened
    @Override
    public void onScanQRCodeOpenCameraError() {
        // The error is only logged, and the screen stays open.
        Logger.log(TAG, "打开相机出错");
    }


    /**
     * One code ties together the request, the check in onPermissionsGranted and the
     * AfterPermissionGranted rerun.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * EasyPermissions reruns this method once every permission requested with REQUEST_CODE is
     * granted. By then hasPermissions is true, so nothing is requested again.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(REQUEST_CODE)
    private void requestScanPermissions() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.pression_scan), REQUEST_CODE, perms);
        }
    }

    /**
     * Receives the scanned text before the activity finishes.
     */
    public interface ScanResultListener {
        void onScanResult(String result);
    }

}
