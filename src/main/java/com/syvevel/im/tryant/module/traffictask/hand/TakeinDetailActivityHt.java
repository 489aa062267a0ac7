/*
 * Shows the details of one task record whose id arrives in the "task_id" intent extra. onCreate
 * binds the views, builds the loading dialog and calls loadDetail, which shows that dialog and
 * sends the request. On success the "data.list" array is parsed and the last element fills the
 * views. On error the reply is turned into a short tip. Both paths dismiss the loading dialog, and
 * showTip closes each tip itself after 1.5 seconds through the shared Handler.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.TakeinDetailRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.model.TakeInInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakeinDetailActivityHt extends Activity implements View.OnClickListener {
    private static final String TAG = "TakeinDetailActivityHt";
    private ImageView backView;
    private ImageView userImage;
    private TextView usernameView;
    private TextView timeView;
    private TextView rewardGoldView;
    private TextView taskTitleView;
    private TextView taskUrlView;
    private ImageView vipImage;


    /**
     * Read from the "task_id" extra. getStringExtra returns null when the extra is absent, and the
     * value is passed to the request as it is.
     */
    private String taskId;
    /**
     * Holds the last element parsed from the reply. It stays null if the list is empty.
     */
    private TakeInInfo taskDetail;
    private QMUITipDialog loadingDialog;
    /**
     * Created with the activity on the main thread, so delayed tip dismissals run there as well.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去标题栏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_takein_detail_ht);
        taskId = getIntent().getStringExtra("task_id");
        bindViews();
        // The dialog must be built before loadDetail, which shows it straight away.
        initLoadingDialog();
        loadDetail(taskId);

    }

    private void bindViews() {
        backView = (ImageView) findViewById(R.id.back_pubdetail);
        userImage = (ImageView)findViewById(R.id.user_img);
        vipImage = (ImageView) findViewById(R.id.vip_img);
        usernameView = (TextView)findViewById(R.id.username_tv);
        timeView = (TextView)findViewById(R.id.time_tv);
        rewardGoldView = (TextView)findViewById(R.id.reward_gold_tv);
        taskTitleView = (TextView)findViewById(R.id.task_title_tv);
        taskUrlView = (TextView)findViewById(R.id.task_url_tv);

        backView.setClickable(true);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_pubdetail:
                finish();
                break;
        }
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    private void showTip(String message) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(3)
                .setTipWord(message)
                .create();
        tipDialog.show();
        // Each tip closes itself 1500 ms after it is shown, without any user action.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    private void loadDetail(String taskId) {
        loadingDialog.show();
        TakeinDetailRequest request = new TakeinDetailRequest(taskId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/api/manual.php");
        request.setSuccessListener(new TakeinDetailRequest.TakeinDetailSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String dataJson = JsonHelper.getStringField(response, "data");
                    String listJson = JsonHelper.getStringField(dataJson, "list");
                    Logger.log(TAG, listJson + " null");
                    JSONArray listArray = new JSONArray(listJson);
                    // A new TakeInInfo is made for each element, so only the last one is kept.
                    // With an empty array taskDetail stays null, the isVip read below throws, and
                    // the catch shows the "系统出错" tip.
                    for (int i = 0; i < listArray.length(); i++) {
                        taskDetail = new TakeInInfo();
                        JSONObject obj = listArray.getJSONObject(i);
                        taskDetail.surfId = obj.getString("surfid");
                        taskDetail.realPrice = obj.getString("real_price");
                        taskDetail.ip = obj.getString("ip");
                        taskDetail.createTime = obj.getString("create_time");
                        taskDetail.siteName = obj.getString("sitename");
                        taskDetail.stopSec = obj.getString("stop_sec");
                        taskDetail.surfIcon = obj.getString("surf_icon");
                        taskDetail.url = obj.getString("url");
                        taskDetail.userId = obj.getString("userid");
                        taskDetail.publishName = obj.getString("publish_name");
                        taskDetail.isVip = obj.getString("isvip");
                    }
                    // Only the string "1" shows the VIP badge; any other value hides it.
                    if ("1".equals(taskDetail.isVip)) {
                        vipImage.setVisibility(View.VISIBLE);
                    } else {
                        vipImage.setVisibility(View.GONE);
                    }
                    Glide.with(TakeinDetailActivityHt.this)
                            .load("http://" + taskDetail.surfIcon)
                            .placeholder(R.drawable.traffic)
                            .into(userImage);

                    usernameView.setText(taskDetail.publishName);
                    timeView.setText(formatTime(taskDetail.createTime));
                    rewardGoldView.setText(taskDetail.realPrice);
                    taskTitleView.setText(taskDetail.siteName);
                    taskUrlView.setText(taskDetail.url);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    showTip("系统出错");
                } finally {
                    // The loading dialog is dismissed whether the views were filled or parsing
                    // failed.
                    loadingDialog.dismiss();
                }
            }
        });
        request.setErrorListener(new TakeinDetailRequest.TakeinDetailErrorCallback() {
            @Override
            public void onError(String response) {
                try {
                    loadingDialog.dismiss();
                    // Error replies are mapped in order: an empty reply gives a system-error tip,
                    // the strings "noNetwork" and "sendError" get their own tips, and anything
                    // else is parsed for "message". If that field is empty, the raw reply is
                    // shown.
                    if (TextUtils.isEmpty(response))
                    {
                        showTip("系统出错");
                    }
                    else
                    {
                        if ("noNetwork".equals(response))
                        {
                            showTip("网络出错");
                        }
                        else if ("sendError".equals(response))
                        {
                            showTip("请求失败");
                        }
                        else
                        {
                            String errorMsg = JsonHelper.getStringField(response, "message");
                            if (!TextUtils.isEmpty(errorMsg))
                            {
                                showTip(errorMsg);
                            }
                            else
                            {
                                showTip(response);
                            }
                        }
                    }
                } catch (Exception e) {
                    // If reading the reply throws, the dialog is dismissed again and no tip is
                    // shown; the error is only logged.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.send();
    }

    /**
     * createTime is Unix seconds. It is multiplied by 1000, 5000 ms are added, and the result is
     * formatted as "yyyy-MM-dd HH:mm:ss" in the device's default zone before TimeFormatter makes
     * it relative. Example: "1000" gives 1,005,000 ms, which in UTC is 1970-01-01 00:16:45.
     */
    private String formatTime(String createTime) {
        String relativeTime = null;
        try {
            SimpleDateFormat sdfInputTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = sdfInputTime.format(new Date(5000 + Long.parseLong(createTime) * 1000));
            relativeTime = TimeFormatter.formatRelativeTime(timeStr);
        } catch (Exception e) {
            // A null or non-numeric createTime makes parseLong throw, so the stack trace is
            // printed and null is returned.
            e.printStackTrace();
        }
        return relativeTime;
    }
}
