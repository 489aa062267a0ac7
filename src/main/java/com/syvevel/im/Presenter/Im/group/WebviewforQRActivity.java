/*
 * Shows a QR card for either the current user (type "1") or a group (type "2"), built from intent
 * extras as a JSON object that is URL-encoded as UTF-8 and drawn at 420 by 420 pixels. While the
 * screen is in front, it raises brightness to the maximum. onResume saves the system brightness
 * mode and level, switches automatic mode to manual and sets level 255, and onPause writes the
 * saved values back. The window also stays on and is held in portrait.
 */
package com.syvevel.im.Presenter.Im.group;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.FileUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class WebviewforQRActivity extends Activity {
    private static final String TAG = "WebviewforQRActivity";
    private TextView            nameText, titleText;
    private ImageView           qrImage;
    private ImageView           backButton;
    private Intent              intent;                     // 接收启动此页面的Intent
    private Bitmap              qrBitmap;                   // 二维码图片
    private int                 saveLuminance;              // 保存系统亮度(用于恢复)
    /**
     * Brightness mode read in adjustScreen; onPause writes it back after restoring the level.
     */
    private int                 saveMode;

    // 调节屏幕亮度
    private void adjustScreen() {
        // Both values are read before anything is changed, so a missing setting, which makes
        // getInt throw, leaves the system settings untouched.
        try {
            // 保存系统亮度，用于恢复
            saveMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            Log.i(TAG, "screenMode = " + saveMode);
            saveLuminance = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            Log.i(TAG, "screenBrightness = " + saveLuminance);
            // 设置Activity亮度
            if (saveMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                // Automatic mode is switched off only when it was on, so the fixed level takes
                // effect, and the saved mode lets onPause turn it back on.
                setScreenMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            setScreenBrightness(255);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置系统模式
     *
     * @param luminance
     */
    private void setScreenMode(int luminance) {
        // Writes the global system setting, not just this window's, so it affects the whole device
        // until restored.
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, luminance);
    }

    /**
     * 设置当前activity亮度等级
     *
     * @param luminance  0-255
     */
    private void setScreenBrightness(float luminance) {
        Window localWindow = getWindow();
        android.view.WindowManager.LayoutParams params = localWindow.getAttributes();
        // 屏幕亮度值的范围是在0-1之间
        float f = luminance / 255.0F;
        // Window brightness is the level over 255, e.g. 255 gives 1.0 and 128 gives about 0.502.
        params.screenBrightness = f;
        localWindow.setAttributes(params);
        // 获得系统亮度值，使Settings全局修改
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (int)luminance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //强制为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //強制為豎屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //初始化语言
        YjbApplication.getInstance().changeAppLanguage();
        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Any failure here, such as a missing user_id or group_id extra whose trim fails or a
        // JSONException, is only logged and leaves the QR image empty.
        try {
            this.setContentView(R.layout.group_qr_dialog);
            intent = getIntent();
            qrImage = (ImageView)this.findViewById(R.id.qr_result);
            nameText = (TextView)this.findViewById(R.id.group_name);
            titleText = (TextView)this.findViewById(R.id.title);
            backButton = (ImageView)findViewById(R.id.group_scan_back);
            // A missing type or any type other than "1" and "2" leaves the title, name and image
            // as the layout defines them.
            final String type = intent.getStringExtra("type");
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("1")) {
                    // 个人页面
                    nameText.setText((!TextUtils.isEmpty(YjbApplication.getInstance().getSpUtil().getNickName())) ? YjbApplication.getInstance().getSpUtil().getNickName() : YjbApplication.getInstance().getSpUtil().getUserId());
                    // The payload holds type "1", the trimmed user_id extra and, under "message",
                    // the current user id, while the name line shows the nickname or, if that is
                    // empty, the user id.
                    String uid = intent.getStringExtra("user_id");
                    titleText.setText("个人二维码名片");
                    JSONObject json = new JSONObject();
                    json.put("type", "1");
                    json.put("user_id", uid.trim());
                    json.put("message", YjbApplication.getInstance().getSpUtil().getUserId());
                    // URL-encoding makes the JSON text safe for the QR content, e.g. "{" becomes
                    // "%7B".
                    qrBitmap = FileUtils.createQrCode(URLEncoder.encode(json.toString(), "utf-8"), 420, 420);// 内容按utf-8进行URL编码
                    qrImage.setImageBitmap(qrBitmap);
                }
                if (type.equals("2")) {
                    // 群聊
                    titleText.setText("群二维码名片");
                    String gid = intent.getStringExtra("group_id");
                    String gcmemo = intent.getStringExtra("group_name");
                    ArrayList<String> ids = intent.getStringArrayListExtra("friend_ids");
                    JSONObject json = new JSONObject();
                    json.put("type", "2");
                    json.put("group_id", gid.trim());
                    // The friend_ids list goes into the payload as given and is not shown on
                    // screen.
                    json.put("friend_ids", ids);
                    nameText.setText(gcmemo);
                    Logger.log(TAG, json.toString());
                    qrBitmap = FileUtils.createQrCode(URLEncoder.encode(json.toString(), "utf-8"), 420, 420);// 内容按utf-8进行URL编码
                    qrImage.setImageBitmap(qrBitmap);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrBitmap != null) {
            // Frees the QR pixels; the null check covers unknown types and a failed build.
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, saving the current settings again
        // before raising the level.
        adjustScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Restores the level before the mode, so a saved automatic mode is turned back on
            // last; errors, such as lacking permission to write system settings, are only printed.
            setScreenBrightness(saveLuminance);
            setScreenMode(saveMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
