/*
 * Shows the signed-in user's pupil figures for two levels, each with a today value, an all-time
 * value and a count. Tapping a level's row opens that level's pupil list. onCreate shows the
 * loading dialog, binds the views and sends one request; its success callback fills six text
 * views, and both callbacks close the dialog. onDestroy cancels the request, drops pending handler
 * callbacks and closes the latest tip.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.home.HomeTask;
import com.syvevel.im.tryant.request.ExpandRewardRequest;
import com.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class MinePupliActivity extends Activity implements View.OnClickListener{
    private static final String TAG = MinePupliActivity.class.getSimpleName();
    private ImageView backButton;

    private LinearLayout oneLevelLayout;
    private LinearLayout twoLevelLayout;
    /**
     * 一级徒弟
     */
    private TextView oneTodayTv;
    private TextView oneAllTv;
    private TextView oneAmountTv;

    /**
     * 二级徒弟
     */
    private TextView twoTodayTv;
    private TextView twoAllTv;
    private TextView twoAmountTv;

    /**
     * 数据源
     */
    private HomeTask stats;
    private QMUITipDialog loadingDialog;
    /**
     * Holds the most recent tip from showTip, so onDestroy can close it after removing its delayed
     * dismissal.
     */
    private QMUITipDialog currentTip;
    private Handler handler;

    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private ExpandRewardRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置成竖屏显示
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Android 4.4 及以上使用半透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_mine_pupil);

        handler = new Handler();

        initLoadingDialog();

        // Shown before the views are found and the request is sent. The finally blocks of both
        // callbacks close it.
        loadingDialog.show();

        initViews();

        loadStats();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        oneLevelLayout = (LinearLayout) findViewById(R.id.levelone_layout);
        twoLevelLayout = (LinearLayout) findViewById(R.id.leveltwo_layout);
        oneTodayTv = (TextView) findViewById(R.id.one_todaycon_tv);
        oneAllTv = (TextView) findViewById(R.id.one_allcon_tv);
        oneAmountTv = (TextView) findViewById(R.id.one_amts_tv);
        twoTodayTv = (TextView) findViewById(R.id.two_todaycon_tv);
        twoAllTv = (TextView) findViewById(R.id.two_allcon_tv);
        twoAmountTv = (TextView) findViewById(R.id.two_amts_tv);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        oneLevelLayout.setClickable(true);
        oneLevelLayout.setOnClickListener(this);
        twoLevelLayout.setClickable(true);
        twoLevelLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, and each level row opens its pupil list. Other ids are ignored.
        switch (v.getId()) {
            case R.id.back_mine:
                finish();
                break;
            case R.id.levelone_layout:
                startActivity(new Intent(this, MineOneLevelPupilActivity.class));
                break;
            case R.id.leveltwo_layout:
                startActivity(new Intent(this, MineTwoLevelPupilActivity.class));
                break;
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    private void showTip(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tip)
                .create();
        tipDialog.show();
        currentTip = tipDialog;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    private void loadStats() {
        // The arguments are the user id twice, the platform string "Android" and the endpoint URL.
        request = new ExpandRewardRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "http://service.example/api/expand.php");

        request.setSuccessListener(new ExpandRewardRequest.SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    try {
                        stats = new HomeTask();
                        // Expects {"data":{"onelevel":[...],"twolevel":[...]}}, where each element
                        // has "all", "today" and "num". The data object is read twice, once for
                        // each level.
                        String jsonStr = JsonHelper.getStringField(data, "data");
                        String jsonStr1 = JsonHelper.getStringField(data, "data");
                        jsonStr = JsonHelper.getStringField(jsonStr, "onelevel");
                        jsonStr1 = JsonHelper.getStringField(jsonStr1, "twolevel");
                        JSONArray array = new JSONArray(jsonStr);
                        // Each element overwrites the same fields, so only the last element of
                        // each array is shown. First-level values go into id, title and desc, and
                        // second-level values go into reward, status and iconUrl.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            stats.id = object.getString("all");
                            stats.title = object.getString("today");
                            stats.desc = object.getString("num");
                        }
                        JSONArray array1 = new JSONArray(jsonStr1);
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject object = (JSONObject) array1.get(i);
                            stats.reward = object.getString("all");
                            stats.status = object.getString("today");
                            stats.iconUrl = object.getString("num");
                        }
                        // The text views change only after both arrays parse, so an error in
                        // either array leaves all six unchanged.
                        oneAmountTv.setText(stats.desc);
                        oneAllTv.setText(stats.id);
                        oneTodayTv.setText(stats.title);
                        twoAllTv.setText(stats.reward);
                        twoTodayTv.setText(stats.status);
                        twoAmountTv.setText(stats.iconUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(TAG, e.toString());
                    }
                } finally {
                    // Closes the loading dialog whether parsing succeeded or not.
                    loadingDialog.dismiss();
                }
            }
        });

        request.setErrorListener(new ExpandRewardRequest.ErrorCallback() {
            @Override
            public void onFailure(String message) {
                try {
                    // Failure text is checked in this order: empty text, the "noNetwork" and
                    // "sendError" values, and a JSON message field. If none match, the raw text is
                    // shown. Unlike the list screen, there is no code check.
                    if (TextUtils.isEmpty(message)) {
                        showTip("系统出错");
                        return;
                    }

                    if (message.equals("noNetwork")) {
                        showTip("网络出错");
                        return;
                    }
                    if (message.equals("sendError")) {
                        showTip("请求失败");
                        return;
                    }
                    String tip = JsonHelper.getStringField(message, "message");
                    if (!TextUtils.isEmpty(tip)){
                        showTip(tip);
                        return;
                    }
                    showTip(message);
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                }finally {
                    loadingDialog.dismiss();
                }
            }
        });
        request.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
        // A null token removes every pending runnable, including tip dismissals. That is why the
        // tracked tip is closed explicitly below.
        handler.removeCallbacksAndMessages(null);
        if (currentTip != null && currentTip.isShowing()) {
            currentTip.dismiss();
        }
    }
}
