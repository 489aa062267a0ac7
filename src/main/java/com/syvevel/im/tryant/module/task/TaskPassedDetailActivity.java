/*
 * Shows one reviewed task submission, found by the check id in the launching intent. onCreate
 * finds the views and starts a single review request. Its success callback parses the response
 * into passedTaskInfo, and only after every field is set does bindData copy them into the views.
 * passedTaskInfo stays null until that parse finishes and goes back to null if it fails; the
 * result-image click checks this before opening the full-size image dialog.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.task.PassedTaskInfo;
import com.syvevel.im.tryant.request.ReviewLoader;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskPassedDetailActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "TaskPassedDetailActivit";
    /**
     * Intent extra key for the review check id; onCreate reads it with getString.
     */
    public static final String EXTRA_PASSED_CHECK_ID = "passed_check_id";
    private ImageView backImg;
    private TextView sureText;
    private ImageView taskIconImg;
    private TextView subUnameText;
    private TextView subTimeText;
    private TextView vipGoldText;
    private ImageView vipImg;
    private TextView taskTitleText;
    private TextView submitResultText;
    private ImageView resultImg;
    private TextView passText;
    private TextView turnText;
    private EditText descEdit;
    private String checkId;

    private PassedTaskInfo passedTaskInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_passed);
        // Pans the window instead of resizing it when the keyboard opens, so the focused
        // description field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle bd = getIntent().getExtras();
        checkId = bd.getString(EXTRA_PASSED_CHECK_ID);
        initViews();
        loadDetail(checkId);

    }

    private void initViews() {
        backImg = (ImageView) this.findViewById(R.id.back_task);
        sureText = (TextView) this.findViewById(R.id.sure_tv);
        taskIconImg = (ImageView) this.findViewById(R.id.task_icon_img);
        subUnameText = (TextView) this.findViewById(R.id.sub_uname_tv);
        subTimeText = (TextView) this.findViewById(R.id.sub_time_tv);
        vipGoldText = (TextView) this.findViewById(R.id.vip_gold_num);
        vipImg = (ImageView) this.findViewById(R.id.vip_img);
        taskTitleText = (TextView) this.findViewById(R.id.task_title_tv);
        submitResultText = (TextView) this.findViewById(R.id.submit_result_tv);
        resultImg = (ImageView) this.findViewById(R.id.result_img);
        passText = (TextView) this.findViewById(R.id.pass_tv);
        turnText = (TextView) this.findViewById(R.id.turn_tv);
        descEdit = (EditText) this.findViewById(R.id.desc_edt);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        sureText.setClickable(true);
        sureText.setOnClickListener(this);
        passText.setClickable(true);
        passText.setOnClickListener(this);
        resultImg.setClickable(true);
        resultImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_task:
                finish();
                break;
            case R.id.result_img:
                // imageUrl is set to "" when the response has no image, so the empty check keeps
                // the dialog from opening with nothing to show.
                if (passedTaskInfo != null && !passedTaskInfo.imageUrl.isEmpty()) {
                    new ShowImageDialog(this, passedTaskInfo.imageUrl).show();
                }
                break;
        }
    }

    private void bindData() {
        Glide.with(this).load("http://" + passedTaskInfo.taskIcon).placeholder(R.drawable.task_icon_85).into(taskIconImg);
        subUnameText.setText(passedTaskInfo.userName);
        // formatTime returns null if createTime is not a whole number.
        subTimeText.setText(formatTime(passedTaskInfo.createTime));
        vipGoldText.setText(passedTaskInfo.goldOne);
        taskTitleText.setText(passedTaskInfo.title);
        submitResultText.setText(passedTaskInfo.content);
        Glide.with(this).load("http://" + passedTaskInfo.imageUrl).into(resultImg);
        descEdit.setText(passedTaskInfo.describe);
    }

    /**
     * Builds the review request from the check id and current user id. Success fills the screen;
     * an error shows the server's message.
     */
    private void loadDetail(String checkId) {
        ReviewLoader reviewLoader = new ReviewLoader(checkId, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://service.example/api/task.php");
        reviewLoader.setSuccessListener(new ReviewLoader.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    passedTaskInfo = new PassedTaskInfo();
                    String dataStr = JsonHelper.getStringField(response, "data");
                    passedTaskInfo.id = JsonHelper.getStringField(dataStr, "id");
                    passedTaskInfo.submitId = JsonHelper.getStringField(dataStr, "submitid");
                    passedTaskInfo.releaseId = JsonHelper.getStringField(dataStr, "releaseid");
                    passedTaskInfo.publishId = JsonHelper.getStringField(dataStr, "publishid");
                    passedTaskInfo.goldOne = JsonHelper.getStringField(dataStr, "gold_one");
                    passedTaskInfo.content = JsonHelper.getStringField(dataStr, "content");
                    // An empty "image" string means no image. Otherwise only the first element's
                    // img_url is used, and an empty array makes get(0) throw, which ends in the
                    // catch.
                    if (JsonHelper.getStringField(dataStr, "image").isEmpty()) {
                        passedTaskInfo.imageUrl = "";
                    } else {
                        JSONArray imageArray = new JSONArray(JsonHelper.getStringField(dataStr, "image"));
                        JSONObject imageTempObj = (JSONObject) imageArray.get(0);
                        passedTaskInfo.imageUrl = imageTempObj.getString("img_url");
                    }
                    passedTaskInfo.taskIcon = JsonHelper.getStringField(dataStr, "task_icon");
                    passedTaskInfo.describe = JsonHelper.getStringField(dataStr, "describe");
                    passedTaskInfo.reviewStatus = JsonHelper.getStringField(dataStr, "reviewstatus");
                    passedTaskInfo.createTime = JsonHelper.getStringField(dataStr, "create_time");
                    passedTaskInfo.title = JsonHelper.getStringField(dataStr, "title");
                    passedTaskInfo.userName = JsonHelper.getStringField(dataStr, "username");
                    // Called only after every field is parsed, so bindData never sees a
                    // half-filled object.
                    bindData();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                    // Cleared so the result-image click guard treats a failed parse like a missing
                    // one.
                    passedTaskInfo = null;
                    // Fixed error toast text for any parse or binding failure.
                    ToastUtils2.showToast(TaskPassedDetailActivity.this, "\u7cfb\u7edf\u51fa\u9519");
                }
            }
        });
        reviewLoader.setErrorListener(new ReviewLoader.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(TaskPassedDetailActivity.this, message);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        reviewLoader.send();
    }

    /**
     * Treats time as whole seconds, adds 5 and converts to milliseconds: "100" gives (100 + 5) ×
     * 1000 = 105000 ms. The result is formatted in the device's time zone as yyyy-MM-dd HH:mm:ss
     * and passed to TimeFormatter. Null or non-numeric input throws and returns null.
     */
    private String formatTime(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String temp = sdf.format(new Date((Long.parseLong(time) + 5) * 1000));
            return TimeFormatter.formatRelativeTime(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
