/*
 * Shows a QR code for receiving money. It encodes a URL-encoded JSON object holding type "4", the
 * user's identifier as recv_id, a display name and, once set, an amount and a note. While the page
 * is in front, it holds a bright-screen wake lock and forces maximum brightness. onPause and
 * onDestroy write back the brightness mode and level saved in onResume. The set money button's
 * label tracks whether an amount is set, and the QR code is rebuilt whenever the amount is set or
 * cleared.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.NumberFormatUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 功能描述：收款二维码页面
 */
public class ReceiveMoneyfromQrAc extends Activity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult for the SetMoneyAc result.
     */
    private static final int REQUEST_SET_MONEY = 1;
    private static final String TAG = "ReceiveMoneyfromQrAc";
    private ImageView backButton;
    private TextView titleView;
    private ImageView qrCodeImage;
    /**
     * The QR bitmap currently shown. It is recycled before each rebuild and in onDestroy.
     */
    private Bitmap qrBitmap;
    private PowerManager.WakeLock wakeLock = null;
    private TextView setMoneyButton;
    private TextView moneyView;
    private String money;
    private TextView noteView;
    /**
     * Brightness mode and level read by applyMaxBrightness and written back by
     * restoreScreenSettings. Both stay 0 if the first read fails.
     */
    private int savedScreenMode;
    private int savedBrightness;

    /**
     * Saves the current system brightness mode and level, and switches automatic mode to manual so
     * a fixed level holds. It then sets full brightness. Any failure, such as a settings write
     * being refused, is only printed.
     */
    private void applyMaxBrightness() {
        try {
            savedScreenMode = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
            Log.i(TAG, "screenMode = " + savedScreenMode);

            savedBrightness = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            Log.i(TAG, "screenBrightness = " + savedBrightness);

            if (savedScreenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            setScreenBrightness(255);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScreenBrightnessMode(int screenMode) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, screenMode);
    }

    /**
     * Sets this window's brightness, scaled to 0..1 by dividing by 255, so 255 gives 1.0 and 128
     * about 0.5. It also writes the system-wide setting, truncated to an int.
     */
    private void setScreenBrightness(float value) {
        Window mWindow = getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        float tmpFloat = (float) value / 255;
        mParams.screenBrightness = tmpFloat;
        mWindow.setAttributes(mParams);
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int) value);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.tv_head);
        qrCodeImage = (ImageView) findViewById(R.id.qrcode_img);
        setMoneyButton = (TextView) findViewById(R.id.set_money);
        moneyView = (TextView) findViewById(R.id.yjb_money_num);
        noteView = (TextView) findViewById(R.id.yjb_trans_money_note);
        setMoneyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Initial payload with no money or note, built the same way refreshQrCode builds it when
        // both are null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "4");
            jsonObject.put("recv_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            // Falls back to the user id when the nickname is empty.
            jsonObject.put("user_name",
                    !TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getNickName())
                            ? YjbApplication.getInstance().getSpUtil().getNickName()
                            : YjbApplication.getInstance().getSpUtil().getUserId());
            // The JSON text is URL-encoded as UTF-8 before it is drawn at 700 by 700, so a reader
            // must decode it before parsing.
            qrBitmap = FileUtils.createQrCode(URLEncoder.encode(jsonObject.toString(), "utf-8"), 700, 700);
            qrCodeImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Rebuilds the QR payload. A null money or note leaves that key out. The old bitmap is
     * recycled before the new one is created.
     */
    private void refreshQrCode(String money, String note) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "4");
            jsonObject.put("recv_id", YjbApplication.getInstance().getSpUtil().getUserIdentifier());
            jsonObject.put("user_name",
                    !TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getNickName())
                            ? YjbApplication.getInstance().getSpUtil().getNickName()
                            : YjbApplication.getInstance().getSpUtil().getUserId());
            if (money != null) {
                jsonObject.put("money", money);
            }
            if (note != null) {
                jsonObject.put("note", note);
            }
            if (qrBitmap != null) {
                qrBitmap.recycle();
            }
            qrBitmap = FileUtils.createQrCode(URLEncoder.encode(jsonObject.toString(), "utf-8"), 700, 700);
            qrCodeImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Window mWindow = getWindow();
        // Keeps the screen on while this window is visible, alongside the wake lock taken in
        // onResume.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.yjb_money_get_money_qr);
        initViews();
        initData();
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.set_money:
                    // The button label doubles as state: "设置金额" means no amount is set, and "清除金额"
                    // means one is shown. Starting SetMoneyAc leaves the label unchanged, so the
                    // second check does not fire on the same click.
                    if (setMoneyButton.getText().toString().equals("设置金额")) {
                        startActivityForResult(new Intent(ReceiveMoneyfromQrAc.this, SetMoneyAc.class),
                                REQUEST_SET_MONEY);
                    }
                    // Clearing hides the amount and note, resets the label and regenerates the
                    // code without money or note.
                    if (setMoneyButton.getText().toString().equals("清除金额")) {
                        moneyView.setVisibility(View.GONE);
                        noteView.setVisibility(View.GONE);
                        money = null;
                        moneyView.setText(null);
                        noteView.setText(null);
                        setMoneyButton.setText("设置金额");
                        refreshQrCode(null, null);
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-empty money extra changes the page. SetMoneyAc returns money
        // as null when its amount field is empty, so a result with no amount leaves the page as it
        // was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SET_MONEY:
                    if (!TextUtils.isEmpty(data.getStringExtra("money"))) {
                        money = data.getStringExtra("money");
                        if (money != null) {
                            setMoneyButton.setText("清除金额");
                            moneyView.setVisibility(View.VISIBLE);
                            moneyView.setText("¥" + NumberFormatUtil.formatTwoDecimals(money));
                            noteView.setVisibility(View.VISIBLE);
                            noteView.setText(data.getStringExtra("note"));
                            refreshQrCode(money, data.getStringExtra("note"));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called from both onPause and onDestroy, so it runs twice when the page closes. The level is
     * written before the mode.
     */
    private void restoreScreenSettings() {
        try {
            setScreenBrightness(savedBrightness);
            setScreenBrightnessMode(savedScreenMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        restoreScreenSettings();
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    /**
     * Each time the page comes forward, it takes the wake lock and saves, then raises, the
     * brightness; onPause undoes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        acquireWakeLock(this);
        applyMaxBrightness();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
        restoreScreenSettings();
    }

    /**
     * Creates and acquires a lock only when none is stored, so repeated onResume calls do not
     * stack locks. ON_AFTER_RELEASE keeps the screen on a little longer after release.
     */
    public void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "ReceiveMoneyfromQrAc");
            wakeLock.acquire();
        }
    }

    /**
     * Clears the field after release so that the next onResume acquires a new lock.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
