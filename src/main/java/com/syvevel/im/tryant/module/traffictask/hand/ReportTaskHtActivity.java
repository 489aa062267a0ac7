/*
 * Lets the user pick one of three report reasons for a task and sends the report to the server.
 * onCreate locks portrait, makes the status bar translucent on newer releases, reads the TaskInfo
 * the caller passed under "task_obj", then wires the clicks. The three image toggles share
 * selection flags that onClick keeps mutually exclusive. Submit turns the chosen flag into the
 * reason field and hands it, with the task and user ids, to a ReportSender in submitReport.
 * Success shows a toast and closes the screen; failure shows the response's "message" field.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.ReportSender;
import com.json.JsonHelper;
import com.syvevel.im.tryant.model.TaskInfo;
import com.syvevel.im.utils.ToastUtils2;

/**
 * Description: 举报信息
 */
public class ReportTaskHtActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ReportTaskHtActivity";
    private ImageView backButton, spamAdsImage, obsceneImage, fakeMsgImage;
    private Button submitButton;
    /**
     * At most one flag is true: each reason's click case clears the other two before toggling its
     * own.
     */
    private boolean isSpamSelected, isObsceneSelected, isFakeSelected;
    private TaskInfo taskInfo;
    /**
     * Set only by the submit case and read once, when submitReport builds the ReportSender.
     */
    private String reason;

    {
        // Java already starts these fields as false; the initializer sets them again before the
        // constructor body.
        isSpamSelected = false;
        isObsceneSelected = false;
        isFakeSelected = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since the platform rejects window feature requests
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int requestedOrientation = getRequestedOrientation();
        if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // API 19 is the first release that has FLAG_TRANSLUCENT_STATUS.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_report_ht);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a TaskInfo under "task_obj", as
        // SearchHtActivity's long click puts it; without it taskInfo stays null and submitReport
        // fails when it reads taskId.
        taskInfo = (TaskInfo) bundle.getSerializable("task_obj");
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_traff_publish);
        spamAdsImage = (ImageView) findViewById(R.id.spam_ads_img);
        obsceneImage = (ImageView) findViewById(R.id.obscene_img);
        fakeMsgImage = (ImageView) findViewById(R.id.fake_msg_img);
        submitButton = (Button) findViewById(R.id.submit_btn);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        spamAdsImage.setClickable(true);
        spamAdsImage.setOnClickListener(this);
        obsceneImage.setClickable(true);
        obsceneImage.setOnClickListener(this);
        fakeMsgImage.setClickable(true);
        fakeMsgImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_traff_publish:
                finish();
                break;

            // Tapping a reason clears the others, then toggles it. Example: spam on, tap obscene
            // gives obscene on and spam off; tap obscene again and no reason is selected.
            case R.id.spam_ads_img:
                isObsceneSelected = false;
                isFakeSelected = false;
                obsceneImage.setBackgroundResource(R.drawable.icon_nor);
                fakeMsgImage.setBackgroundResource(R.drawable.icon_nor);
                if (isSpamSelected) {
                    isSpamSelected = false;
                    spamAdsImage.setBackgroundResource(R.drawable.icon_nor);
                } else {
                    isSpamSelected = true;
                    spamAdsImage.setBackgroundResource(R.drawable.icon_pre);
                }
                Logger.log(TAG, "isSelSpam click " + isSpamSelected);
                break;

            case R.id.obscene_img:
                isSpamSelected = false;
                isFakeSelected = false;
                spamAdsImage.setBackgroundResource(R.drawable.icon_nor);
                fakeMsgImage.setBackgroundResource(R.drawable.icon_nor);
                if (isObsceneSelected) {
                    isObsceneSelected = false;
                    obsceneImage.setBackgroundResource(R.drawable.icon_nor);
                } else {
                    isObsceneSelected = true;
                    obsceneImage.setBackgroundResource(R.drawable.icon_pre);
                }
                Logger.log(TAG, "obscene_img click  " + isObsceneSelected);
                break;

            case R.id.fake_msg_img:
                isSpamSelected = false;
                isObsceneSelected = false;
                obsceneImage.setBackgroundResource(R.drawable.icon_nor);
                spamAdsImage.setBackgroundResource(R.drawable.icon_nor);
                if (isFakeSelected) {
                    isFakeSelected = false;
                    fakeMsgImage.setBackgroundResource(R.drawable.icon_nor);
                } else {
                    isFakeSelected = true;
                    fakeMsgImage.setBackgroundResource(R.drawable.icon_pre);
                }
                Logger.log(TAG, "isSelFake click  " + isFakeSelected);
                break;

            case R.id.submit_btn:
                // Only one flag can be true, so only one of the three blocks assigns reason. With
                // nothing selected, a toast asks for a reason and no request is sent.
                if (isFakeSelected || isObsceneSelected || isSpamSelected) {
                    if (isFakeSelected) {
                        reason = "虚假信息、违法信息";
                    }
                    if (isObsceneSelected) {
                        reason = "淫秽色情";
                    }
                    if (isSpamSelected) {
                        reason = "垃圾广告";
                    }
                    submitReport();
                } else {
                    ToastUtils2.showToast(this, "请选择举报原因！");
                }
                break;
        }
    }

    private void submitReport() {
        // The stored user id is sent both as the reporter and as the eighth ReportSender argument.
        String userid = YjbApplication.getInstance().getSpUtil().getUserId();
        String taskid = taskInfo.taskId;
        String touserid = taskInfo.toUserId;
        // Fixed values sent with every report from this screen; gold and password go out as empty
        // strings.
        String reportType = "4";
        String gold = "";
        String password = "";
        String latestloginstr = "Android";
        String url = "http://service.example/api/report.php";
        // The arguments are positional, so their order must match the ReportSender constructor.
        ReportSender report = new ReportSender(userid, taskid, touserid, reportType,
                reason, password, gold, YjbApplication.getInstance().getSpUtil().getUserId(), latestloginstr, url);
        report.setSuccessListener(new ReportSender.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                // A failure while toasting or finishing is logged and not rethrown.
                try {
                    ToastUtils2.showToast(ReportTaskHtActivity.this, "举报成功！");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });

        report.setErrorListener(new ReportSender.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // The error payload is read for its "message" field; if that throws, the
                    // exception is logged and no toast is shown.
                    String message = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(ReportTaskHtActivity.this, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // Both listeners are attached before send, so the sender's outcome finds a handler in
        // place.
        report.send();
    }
}
