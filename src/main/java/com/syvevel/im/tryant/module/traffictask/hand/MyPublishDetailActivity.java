/*
 * Shows one of the user's published tasks, fetched by the id passed in the intent, and lets the
 * user edit or delete it. onCreate reads the id, wires the views and calls loadTaskDetail, whose
 * success callback builds taskInfo and fills every field. The edit action is offered only when no
 * completions are recorded, and it passes taskInfo on to ModifyHtActivity. Delete asks for
 * confirmation in a dialog, sends deleteTask with the same id, and on success returns RESULT_OK
 * and closes.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.MyPublishDetailTask;
import com.syvevel.im.tryant.request.DeleteTaskRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.model.TaskInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPublishDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MyPublishDetailActivity.class.getSimpleName();

    /**
     * Intent key that callers must set to the id of the task to show.
     */
    public static final String EXTRA_TASK_ID = "task_id";
    /**
     * Key under which taskInfo is handed to ModifyHtActivity, which reads the same "task_obj"
     * name.
     */
    public static final String EXTRA_TASK_OBJ = "task_obj";

    private ImageView backButton;
    private TextView editTv;
    private ImageView userImg;
    private TextView timeTv;
    private TextView usernameTv;
    private TextView totalGoldTv;
    private EditText taskTitleEdit;
    private EditText taskUrlEdit;
    private EditText stayTimeEdit;
    private EditText taskNumEdit;
    private EditText taskPriceEdit;
    private EditText doneAmountEdit;
    private EditText stateEdit;
    private Button deleteBtn;

    /**
     * Id from the launching intent, used both to load the detail and to delete the task.
     */
    private String taskId;
    /**
     * Stays null until loadTaskDetail succeeds; the edit action checks it, so tapping edit before
     * the load finishes does nothing.
     */
    TaskInfo taskInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_pubdetail_ht);

        taskId = getIntent().getStringExtra(EXTRA_TASK_ID);
        initViews();
        // The request is asynchronous; the form stays empty until its success callback runs.
        loadTaskDetail(taskId);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_pubdetail);
        editTv = (TextView) findViewById(R.id.edit_tv);
        userImg = (ImageView) findViewById(R.id.user_img);
        timeTv = (TextView) findViewById(R.id.time_tv);
        usernameTv = (TextView) findViewById(R.id.username_tv);
        totalGoldTv = (TextView) findViewById(R.id.total_gold_tv);
        taskTitleEdit = (EditText) findViewById(R.id.task_title_edt);
        taskUrlEdit = (EditText) findViewById(R.id.task_url_edt);
        stayTimeEdit = (EditText) findViewById(R.id.stay_time_edt);
        taskNumEdit = (EditText) findViewById(R.id.task_num_edt);
        taskPriceEdit = (EditText) findViewById(R.id.task_price_edt);
        doneAmountEdit = (EditText) findViewById(R.id.done_amount_edt);
        stateEdit = (EditText) findViewById(R.id.state_edt);
        deleteBtn = (Button) findViewById(R.id.delete_btn);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        editTv.setClickable(true);
        editTv.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides any pending toast so that it does not stay on screen over the next activity.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_pubdetail:
                finish();
                break;
            case R.id.edit_tv:
                if (taskInfo != null) {
                    Intent intent = new Intent(this, ModifyHtActivity.class);
                    intent.putExtra(EXTRA_TASK_OBJ, taskInfo);
                    startActivity(intent);
                }
                break;
            case R.id.delete_btn:
                TaskPublishDialog dialog2 = new TaskPublishDialog(this);
                dialog2.setTitleText("提示");
                dialog2.setMessage("确认删除此任务？");
                // deleteTask runs only when the user confirms; the cancel button gets no callback
                // and just closes the dialog.
                dialog2.setColoredSureButton("确定", "#ff783c", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        deleteTask(taskId);
                    }
                });
                dialog2.setCancelButton("取消", null);
                dialog2.show();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the task detail for task_id and the current user, with the platform string
     * "Android"; results arrive through the listeners below.
     */
    private void loadTaskDetail(String task_id) {
        MyPublishDetailTask task = new MyPublishDetailTask(task_id, YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "http://api.example/taskapi/manual.php");
        task.setSuccessListener(new MyPublishDetailTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    String data = JsonHelper.getStringField(result, "data");
                    JSONArray jsonArray = new JSONArray(data);
                    // Each element replaces taskInfo, so only the last entry is shown. If the
                    // array is empty and taskInfo is still null, the next statement throws and the
                    // catch shows the load-failure toast.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        taskInfo = new TaskInfo();
                        taskInfo.taskId = object.getString("id");
                        taskInfo.userId = object.getString("userid");
                        taskInfo.siteName = object.getString("sitename");
                        taskInfo.url = object.getString("url");
                        taskInfo.stopSec = object.getString("stop_sec");
                        taskInfo.createTime = object.getString("create_time");
                        taskInfo.goldOne = object.getString("gold_one");
                        taskInfo.totalGold = object.getString("totalgold");
                        taskInfo.benefeVal = object.getString("benefe_val");
                        taskInfo.totalNum = object.getString("total_num");
                        taskInfo.completeNum = object.getString("complete_num");
                        taskInfo.surfIcon = object.getString("surf_icon");
                        taskInfo.image = object.getString("image");
                        taskInfo.username = object.getString("username");
                        taskInfo.froze = object.getString("froze");
                    }
                    // Editing is hidden once any completion is recorded, for example completeNum
                    // "3", and shown for "0"; a value that is not a number throws into the catch.
                    if (Integer.parseInt(taskInfo.completeNum) > 0) {
                        editTv.setVisibility(View.GONE);
                    } else {
                        editTv.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(taskInfo.surfIcon)) {
                        Glide.with(MyPublishDetailActivity.this)
                                .load("http://" + taskInfo.surfIcon)
                                .into(userImg);
                    } else {
                        userImg.setBackgroundResource(R.drawable.traffic);
                    }
                    timeTv.setText(formatTime(taskInfo.createTime));
                    usernameTv.setText(taskInfo.username);
                    totalGoldTv.setText(taskInfo.totalGold);
                    taskTitleEdit.setText(taskInfo.siteName);
                    taskUrlEdit.setText(taskInfo.url);
                    stayTimeEdit.setText(taskInfo.stopSec);
                    taskNumEdit.setText(taskInfo.totalNum);
                    taskPriceEdit.setText(taskInfo.goldOne);
                    doneAmountEdit.setText(taskInfo.completeNum);
                    // A froze value of "0" shows the normal state; any other value shows the
                    // abnormal one.
                    if (taskInfo.froze.equals("0")) {
                        stateEdit.setText("正常");
                    } else {
                        stateEdit.setText("异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    ToastUtils2.showToast(MyPublishDetailActivity.this, "加载失败");
                }
            }
        });
        task.setErrorListener(new MyPublishDetailTask.ErrorListener() {
            @Override
            public void onError(String error_code) {
                try {
                    ToastUtils2.showToast(MyPublishDetailActivity.this, JsonHelper.getStringField(error_code, "message"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        task.start();
    }

    /**
     * Converts a Unix timestamp in seconds to a date string and hands it to
     * TimeFormatter.formatRelativeTime; it returns null when the input is not a number.
     */
    private String formatTime(String unixTime) {
        String strTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The seconds are turned into milliseconds and 5000 ms are added. For example,
            // "1500000000" becomes 1500000005000 ms, which is then formatted in the device's
            // default time zone.
            strTime = sdf.format(new Date((long) Long.parseLong(unixTime) * 1000 + 5000));
            strTime = TimeFormatter.formatRelativeTime(strTime);
        } catch (Exception e) {
            e.printStackTrace();
            strTime = null;
        }
        return strTime;
    }

    /**
     * Sends the delete with the current user id, the task id, the user id again and the platform
     * string "Android".
     */
    private void deleteTask(String task_id) {
        DeleteTaskRequest deleteTaskRequest = new DeleteTaskRequest(YjbApplication.getInstance().getSpUtil().getUserId(), task_id,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "http://api.example/taskapi/manual.php");
        deleteTaskRequest.setSuccessListener(new DeleteTaskRequest.DeleteTaskSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // RESULT_OK lets a caller that used startActivityForResult know that the task
                    // was removed.
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        deleteTaskRequest.setErrorListener(new DeleteTaskRequest.DeleteTaskErrorListener() {
            @Override
            public void onError(String error_code) {
                try {
                    // An empty error payload shows no toast at all.
                    if (!TextUtils.isEmpty(error_code)) {
                        ToastUtils2.showToast(MyPublishDetailActivity.this, JsonHelper.getStringField(error_code, "message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        deleteTaskRequest.send();
    }
}
