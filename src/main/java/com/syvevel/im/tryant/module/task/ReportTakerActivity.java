/*
 * Screen where the user reports the person who took a task, identified by the task title, taker
 * user name and check id passed in the launching intent. A non-empty reason is sent with
 * ReportSubmitSender while a loading dialog is shown. On success it opens
 * SubmitReportTakerSuccessActivity for a result, and a RESULT_OK from that screen closes this one
 * too. Server failures are turned into short auto-dismissing tip dialogs.
 */
package com.syvevel.im.tryant.module.task;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.ReportSubmitSender;
import com.json.JsonHelper;
import com.log.Logger;

/**
 * 举报接单人页面
 */

public class ReportTakerActivity extends AppCompatActivity {
    private static final String TAG = "ReportTakerActivity";

    /**
     * Request code for the success screen; onActivityResult does not compare against it and reacts
     * to the result code alone.
     */
    private static final int REQUEST_CODE_SUBMIT = 12;

    // 任务标题
    private String taskTitle;
    // 接单人用户名
    private String takerUserName;
    // 接单id
    private String checkId;

    /**
     * Created on the UI thread in onCreate, so delayed tip dismissals posted by showTip run on the
     * UI thread.
     */
    private Handler handler;
    private QMUITipDialog loadingDialog;

    private ImageView backImg;
    private TextView taskTitleTv;
    private TextView takerUsernameTv;
    private EditText reasonEdt;
    private Button submitBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, which is why the window setup
        // comes first; the translucent status flag is applied only on API 19 and up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_report_taker);

        // Any extra that is missing comes back as null, and the matching TextView is then set to
        // empty.
        taskTitle = getIntent().getStringExtra("task_title");
        takerUserName = getIntent().getStringExtra("taker_user_name");
        checkId = getIntent().getStringExtra("check_id");

        handler = new Handler();

        initLoadingDialog();
        initViews();

        takerUsernameTv.setText(takerUserName);
        taskTitleTv.setText(taskTitle);
    }

    private void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        taskTitleTv = (TextView) findViewById(R.id.task_title_tv);
        takerUsernameTv = (TextView) findViewById(R.id.taker_username_tv);
        reasonEdt = (EditText) findViewById(R.id.reason_edt);
        submitBtn = (Button) findViewById(R.id.submit_btn);

        backImg.setClickable(true);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty reason is rejected; text made only of spaces passes this
                // check and is sent untrimmed.
                if (TextUtils.isEmpty(reasonEdt.getText().toString())) {
                    showTip("举报原因不能为空");
                } else {
                    submitReport(checkId, reasonEdt.getText().toString());
                }
            }
        });
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    /**
     * Each call builds a new fail-icon dialog and schedules its own dismissal 1500 ms later, so
     * tips shown close together each close on their own timer.
     */
    private void showTip(String msg) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success screen sets RESULT_OK on both of its back paths, so returning from it closes
        // this report screen and the user goes straight back past the form.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 提交举报请求
     */
    private void submitReport(String checkId, String reportContent) {
        loadingDialog.show();
        // The user id stored in the app's shared preferences helper fills both the first and
        // fourth constructor arguments.
        final ReportSubmitSender sender = new ReportSubmitSender(YjbApplication.getInstance().getSpUtil().getUserId(), checkId, reportContent,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/api/task.php");
        sender.setSuccessListener(new ReportSubmitSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The loading dialog is dismissed in finally, so it closes even if starting
                    // the success screen throws.
                    startActivityForResult(new Intent(ReportTakerActivity.this, SubmitReportTakerSuccessActivity.class), REQUEST_CODE_SUBMIT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                }
            }
        });
        sender.setFailureListener(new ReportSubmitSender.FailureListener() {
            @Override
            public void onFailure(String response) {
                try {
                    loadingDialog.dismiss();
                    // Failure text is checked in order: empty gives a system error tip, the
                    // markers noNetwork and sendError give network and request-failed tips, and
                    // anything else is read as JSON whose message field is shown, falling back to
                    // the system error tip when that field is empty.
                    if (TextUtils.isEmpty(response)) {
                        showTip("系统出错");
                    } else if (response.equals("noNetwork")) {
                        showTip("网络出错");
                    } else if (response.equals("sendError")) {
                        showTip("请求失败");
                    } else {
                        String msg = JsonHelper.getStringField(response, "message");
                        if (!TextUtils.isEmpty(msg)) {
                            showTip(msg);
                        } else {
                            showTip("系统出错");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        sender.sendRequest();
    }
}
