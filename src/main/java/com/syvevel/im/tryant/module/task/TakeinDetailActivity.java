/*
 * Shows the details of one task the user has accepted, and for a task with review status "2" (被驳回)
 * it offers a button that opens the modify screen. onCreate reads the TakeinInfo extra, builds the
 * views, the loading dialog and the handler, then calls loadTask with an id. The success callback
 * parses the JSON reply into taskDetail and calls bindTaskDetail, which fills the views and picks
 * which controls to show from the review status. Clicks on the submitted image and on the modify
 * button read taskDetail, which stays null until a load succeeds.
 */
package com.syvevel.im.tryant.module.task;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.task.MakeTaskInfo;
import com.syvevel.im.tryant.model.task.ReportInfo;
import com.syvevel.im.tryant.model.task.TakeinInfo;
import com.syvevel.im.tryant.model.task.TaskDetailInfo;
import com.syvevel.im.tryant.request.TakeinDetailRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接受任务详情，如果是被驳回的任务，增加修改按钮跳转到修改页面
 */
public class TakeinDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Log tag passed to Logger when parsing or error handling throws inside the request callbacks.
     */
    private static final String TAG = "TakeinDetailActivity";

    /**
     * Status-bar spacer view; onCreate hides it below KitKat, where the translucent status flag is
     * never added.
     */
    private View topView;
    private ImageView backView;
    private TextView taskReportText;
    private ImageView taskIconImg;   //任务图标
    private TextView publisherNameText;  //发布者昵称
    private TextView pubTimeText;  //发布时间
    private TextView goldNumText;  //元宝数量
    private ImageView vipImg;  //是否是vip
    private TextView taskTitleText;  //任务标题
    private TextView submitResultText;  //提交结果
    private ImageView resultImg;  //提交结果图
    private TextView taskStatusText;  //任务状态
    private EditText descEdit; //任务描述
    private View descView;  //分割线
    private TextView descText;  //任务描述textview
    private Button modifyButton;
    private TextView beReportedMessageText; //任务被举报原因

    //被传递过来的已接受任务实体
    private TakeinInfo takeinInfo;

    //任务详情实体
    private TaskDetailInfo taskDetail;
    /**
     * Created in onCreate, before loadTask runs, because showTipDialog posts each dialog's delayed
     * dismissal through it.
     */
    private Handler handler;

    /**
     * Shown when loadTask starts; both request callbacks dismiss it.
     */
    private QMUITipDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置全屏和强制竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Assumes the intent carries an extras bundle. TakeinListFragment puts the item under
        // "take_in_info", the same text as EXTRA_TAKE_IN_INFO.
        takeinInfo = (TakeinInfo) getIntent().getExtras().getSerializable(EXTRA_TAKE_IN_INFO);

        setContentView(R.layout.activity_task_takein);

        // Runs after setContentView, since findViewById only finds views once the layout is
        // inflated.
        initViews();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            topView.setVisibility(View.GONE);
        }
        // The dialog and the handler must exist before loadTask: it shows the dialog at once, and
        // its error path posts through the handler.
        createLoadingDialog();
        handler = new Handler();

        //从任务界面获取到具体传值
        String taskId = getIntent().getStringExtra("task_id");
        // A non-empty "task_id" extra takes precedence. Otherwise the id comes from takeinInfo, so
        // that extra must be present in that case.
        if (TextUtils.isEmpty(taskId)) {
            loadTask(takeinInfo.id);
        } else {
            loadTask(taskId);
        }

    }

    private void initViews() {
        topView = (View) findViewById(R.id.top_view);
        backView = (ImageView) findViewById(R.id.back_task);
        beReportedMessageText = (TextView) findViewById(R.id.be_reported_message_tv);
        taskReportText = (TextView) findViewById(R.id.task_report_tv);
        taskIconImg = (ImageView) findViewById(R.id.task_icon_img);
        publisherNameText = (TextView) findViewById(R.id.pub_uname_tv);
        pubTimeText = (TextView) findViewById(R.id.pub_time_tv);
        goldNumText = (TextView) findViewById(R.id.gold_num_tv);
        vipImg = (ImageView) findViewById(R.id.vip_img);
        taskTitleText = (TextView) findViewById(R.id.task_title_tv);
        submitResultText = (TextView) findViewById(R.id.submit_result_tv);
        resultImg = (ImageView) findViewById(R.id.result_img);
        taskStatusText = (TextView) findViewById(R.id.task_status_tv);
        modifyButton = (Button) findViewById(R.id.task_modify_btn);
        descEdit = (EditText) findViewById(R.id.desc_edt);
        descView = (View) findViewById(R.id.desc_view);
        descText = (TextView) findViewById(R.id.desc_tv);

        // Only the back arrow, the report text, the result image and the modify button are routed
        // to onClick.
        backView.setClickable(true);
        backView.setOnClickListener(this);
        taskReportText.setClickable(true);
        taskReportText.setOnClickListener(this);
        resultImg.setClickable(true);
        resultImg.setOnClickListener(this);

        modifyButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //后退
            case R.id.back_task:
                finish();
                break;
            //打开照片
            case R.id.result_img:
                // taskDetail is null until the success callback parses a reply, so a tap before
                // that does nothing.
                if (taskDetail != null) {
                    if (!taskDetail.imageUrl.isEmpty()) {
                        new ShowImageDialog(this, taskDetail.imageUrl).show();
                    }
                }
                break;
            // The report draws only on takeinInfo, not on taskDetail, so it works even if loading
            // the detail failed.
            case R.id.task_report_tv:
                ReportInfo reportInfo = new ReportInfo();
                reportInfo.taskId = takeinInfo.publishId;
                reportInfo.taskTitle = takeinInfo.title;

                Intent toReportActIntent = new Intent(this, TaskReportActivity.class);
                toReportActIntent.putExtra("report_info_obj", reportInfo);
                startActivity(toReportActIntent);
                break;
            // bindTaskDetail makes this button visible for review status "2", after taskDetail has
            // been assigned. The two ids come from the loaded detail, and the info is flagged as a
            // modification.
            case R.id.task_modify_btn:
                MakeTaskInfo info = new MakeTaskInfo();
                info.pubId = taskDetail.pubId;
                info.doneId = taskDetail.doneId;
                info.isModify = true;
                Intent toModifyTaskIntent = new Intent(this, TaskMakeTaskActivity.class);
                toModifyTaskIntent.putExtra("task_info_obj", info);
                startActivity(toModifyTaskIntent);
                break;
        }
    }

    //加载中dialog
    private void createLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    //各种错误dialog
    private void showTipDialog(String msg) {
        // Each call builds a new fail-icon dialog and closes it 1500 ms later through the shared
        // handler.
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

    //绑定任务详情数据
    private void bindTaskDetail() {
        // Compares against the text "null", not a null reference. On a match it shows a
        // deleted-task tip and returns, leaving every view as the layout inflated it.
        if (taskDetail.title.equals("null")) {
            showTipDialog("该任务已被发布者删除");
            return;
        }
        Glide.with(this)
                .load("http://" + taskDetail.taskIcon)
                .placeholder(R.drawable.task_icon_85)
                .into(taskIconImg);

        //设置发布者用户
        publisherNameText.setText(taskDetail.userName);

        //设置发布时间
        pubTimeText.setText(formatTime(taskDetail.createTime));

        //设置元宝数
        goldNumText.setText(taskDetail.goldOne);

        //设置任务标题
        taskTitleText.setText(taskDetail.title);

        //设置提交说明
        submitResultText.setText(taskDetail.content);

        //设置提交图片
        if (!taskDetail.imageUrl.isEmpty()) {
            // With an empty imageUrl, resultImg keeps whatever the layout gives it.
            Glide.with(this).load("http://" + taskDetail.imageUrl).into(resultImg);
        }
        //设置任务描述
        descEdit.setText(taskDetail.description);

        //设置是否是vip
        if ("2".equals(taskDetail.isVip)) {
            vipImg.setVisibility(View.VISIBLE);
        } else {
            vipImg.setVisibility(View.GONE);
        }

        //设置任务状态
        if ("2".equals(taskDetail.reviewStatus)) {
            //被驳回
            taskReportText.setVisibility(View.VISIBLE);
            modifyButton.setVisibility(View.VISIBLE);
            taskStatusText.setText("被驳回");
        } else if ("1".equals(taskDetail.reviewStatus)) {
            //审核中
            taskStatusText.setText("审核中");
            descView.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            descEdit.setVisibility(View.GONE);
        } else if ("3".equals(taskDetail.reviewStatus)) {
            //通过
            taskStatusText.setText("通过");
        } else if ("5".equals(taskDetail.reviewStatus)) {
            //失效
            taskStatusText.setText("已失效");
            descView.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
            descEdit.setVisibility(View.GONE);
            // Only status "5" can show the report reason, and only when reportMsg is non-empty.
            if (!TextUtils.isEmpty(taskDetail.reportMsg)) {
                beReportedMessageText.setText(taskDetail.reportMsg);
                beReportedMessageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends one detail request for pid. Each callback dismisses the loading dialog on every path
     * through it, including a thrown exception.
     */
    private void loadTask(String pid) {
        loadingDialog.show();
        TakeinDetailRequest detailRequest = new TakeinDetailRequest(pid,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://tasks.example/api/task.php");
        detailRequest.setSuccessListener(new TakeinDetailRequest.TakeinDetailSuccessCallback() {
            @Override
            public void onSuccess(String message) {
                try {
                    // The reply nests its fields in a "data" object. Each field is read out of
                    // that string by JsonHelper.
                    String data = JsonHelper.getStringField(message, "data");

                    taskDetail = new TaskDetailInfo();
                    //发布任务的任务id
                    taskDetail.pubId = JsonHelper.getStringField(data, "pubid");
                    taskDetail.doneId = JsonHelper.getStringField(data, "doneid");
                    taskDetail.title = JsonHelper.getStringField(data, "title");
                    taskDetail.goldOne = JsonHelper.getStringField(data, "gold_one");
                    taskDetail.content = JsonHelper.getStringField(data, "content");
                    taskDetail.description = JsonHelper.getStringField(data, "describe");
                    taskDetail.isVip = JsonHelper.getStringField(data, "isvip");
                    taskDetail.reviewStatus = JsonHelper.getStringField(data, "reviewstatus");
                    taskDetail.reportMsg = JsonHelper.getStringField(data, "report_msg");

                    //用户名称（发布者）
                    taskDetail.userName = JsonHelper.getStringField(data, "username");
                    //任务图片（发布者）
                    taskDetail.taskIcon = JsonHelper.getStringField(data, "task_icon");
                    taskDetail.createTime = JsonHelper.getStringField(data, "create_time");


                    // "image" holds a JSON array text. An empty string sets imageUrl to "" so the
                    // later isEmpty checks have a value. With several entries each overwrites the
                    // last, so the final img_url is kept.
                    String imageInfoStr = JsonHelper.getStringField(data, "image");
                    if (imageInfoStr.isEmpty()) {
                        taskDetail.imageUrl = "";
                    } else {
                        JSONArray array = new JSONArray(imageInfoStr);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            taskDetail.imageUrl = object.getString("img_url");
                        }
                    }

                    // Binding runs inside the try. An exception from parsing or binding is only
                    // logged, and no tip dialog is shown.
                    bindTaskDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, e.toString());
                } finally {
                    // The finally block closes the loading dialog on both success and failure.
                    loadingDialog.dismiss();
                }
            }
        });

        detailRequest.setErrorListener(new TakeinDetailRequest.TakeinDetailErrorCallback() {
            @Override
            public void onError(String message) {
                try {
                    // Empty text, "noNetwork" and "sendError" map to fixed tips. Any other text is
                    // read as JSON: its "message" field is shown, or "系统出错" if that field is
                    // empty.
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(message)) {
                        showTipDialog("系统出错");
                        return;
                    }

                    if ("noNetwork".equals(message)) {
                        showTipDialog("网络出错");
                        return;
                    }

                    if ("sendError".equals(message)) {
                        showTipDialog("请求失败");
                        return;
                    }

                    String errorMsg = JsonHelper.getStringField(message, "message");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        showTipDialog(errorMsg);
                        return;
                    }
                    showTipDialog("系统出错");
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.e(TAG, e.toString());
                }
            }
        });

        detailRequest.send();
    }

    /**
     * Treats the timestamp as seconds since the epoch, then formats it as relative
     * time. For "1000" this gives 1000 * 1000 = 1000000 ms. Returns null when the text is
     * not a number.
     */
    private String formatTime(String timestamp) {
        // The date is formatted in the device's default time zone as yyyy-MM-dd HH:mm:ss, and that
        // text is passed to TimeFormatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = null;
        try {
            Date date = new Date(Long.parseLong(timestamp) * 1000);
            time = TimeFormatter.formatRelativeTime(format.format(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Extra key for the TakeinInfo. TakeinListFragment writes the same text as a literal.
     */
    public static final String EXTRA_TAKE_IN_INFO = "take_in_info";
}
