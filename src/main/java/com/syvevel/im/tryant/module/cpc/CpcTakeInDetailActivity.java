/*
 * Shows the details of a task the user took part in, for the id passed as the "task_id" string
 * extra. onCreate binds the views, builds the loading dialog and then calls loadDetail, which
 * needs that dialog. loadDetail shows the dialog, sends the request, fills the fields on success
 * and dismisses the dialog on every outcome. Failures become short fail tips that a shared Handler
 * closes after 1.5 seconds.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.MyInvolveInfoRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.model.cpc.CpcTakeInDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CpcTakeInDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = CpcTakeInDetailActivity.class.getSimpleName();

    private ImageView backImage;
    private ImageView taskImage;
    private TextView usernameText;
    private TextView timeText;
    private TextView totalGoldText;
    private EditText taskTitleEdit,answerEdit,statusEdit,sysReplyEdit;
    private String taskId;
    private CpcTakeInDetail taskDetail;
    private QMUITipDialog loadingDialog;
    /**
     * Created with the activity, so it posts to the main thread's Looper and is used only to close
     * tip dialogs later.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //强制为竖屏
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if(Build.VERSION.SDK_INT>=19){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_cpc_takedetail);

        taskId=getIntent().getExtras().getString("task_id");

        initViews();
        // Must come before loadDetail, whose first step shows this dialog.
        initLoadingDialog();
        loadDetail();
    }

    //初始化控件
    private void initViews() {
        backImage= (ImageView) findViewById(R.id.back_cpc);
        taskImage= (ImageView) findViewById(R.id.task_img);
        usernameText= (TextView) findViewById(R.id.username_tv);
        timeText= (TextView) findViewById(R.id.time_tv);
        totalGoldText= (TextView) findViewById(R.id.total_gold_tv);
        taskTitleEdit= (EditText) findViewById(R.id.task_title_edt);
        answerEdit= (EditText) findViewById(R.id.subrs_edt);
        statusEdit= (EditText) findViewById(R.id.status_edt);
        sysReplyEdit= (EditText) findViewById(R.id.sys_reply_edt);

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
    }

    private void initLoadingDialog() {
        loadingDialog=new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    /**
     * Builds a new fail-icon dialog for each call and posts its dismissal 1500 ms later, so
     * several tips can overlap if errors arrive quickly.
     */
    private void showTip(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tip)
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
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_cpc:
                finish();
                break;
        }
    }

    //加载详情
    private void loadDetail() {
        // Shown before sending and closed in the success callback's finally block or at the start
        // of the error handler.
        loadingDialog.show();
        MyInvolveInfoRequest request=new MyInvolveInfoRequest(taskId, YjbApplication.getInstance().getSpUtil().getUserId(),"Android","https://ads.example/api/cpcclick.php");
        request.setSuccessListener(new MyInvolveInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    // A fresh object per response; fields are read from the nested JSON string
                    // under "data".
                    taskDetail=new CpcTakeInDetail();

                    String body=JsonHelper.getStringField(response,"data");
                    taskDetail.advId=JsonHelper.getStringField(body,"adv_id");
                    taskDetail.subAnswer=JsonHelper.getStringField(body,"sub_answer");
                    taskDetail.ipAddress=JsonHelper.getStringField(body,"ip_address");
                    taskDetail.realPrice=JsonHelper.getStringField(body,"real_price");
                    taskDetail.isReport=JsonHelper.getStringField(body,"is_report");
                    taskDetail.createTime=JsonHelper.getStringField(body,"create_time");
                    taskDetail.advTitle=JsonHelper.getStringField(body,"adv_title");
                    taskDetail.advIcon=JsonHelper.getStringField(body,"adv_icon");
                    taskDetail.isVip=JsonHelper.getStringField(body,"isvip");
                    taskDetail.username=JsonHelper.getStringField(body,"username");
                    taskDetail.sysReply=JsonHelper.getStringField(body,"sys_reply");

                    taskTitleEdit.setText(taskDetail.advTitle);
                    answerEdit.setText(taskDetail.subAnswer);
                    // Only "1" shows "正常" (normal); any other is_report value shows "异常"
                    // (abnormal).
                    if(taskDetail.isReport.equals("1")){
                        statusEdit.setText("正常");
                    }else{
                        statusEdit.setText("异常");
                    }
                    sysReplyEdit.setText(taskDetail.sysReply);

                    Glide.with(CpcTakeInDetailActivity.this).load("http://"+taskDetail.advIcon).placeholder(R.drawable.cpc).into(taskImage);
                    usernameText.setText(taskDetail.username);
                    totalGoldText.setText(taskDetail.realPrice);
                    timeText.setText(formatTime(taskDetail.createTime));
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.error(TAG,e.toString());
                }finally {
                    // The finally block closes the dialog even when parsing or binding throws
                    // partway.
                    loadingDialog.dismiss();
                }
            }
        });
        request.setErrorListener(new MyInvolveInfoRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try{
                    loadingDialog.dismiss();
                    // An empty or null response, and the exact marker strings "noNetwork" and
                    // "sendError", each get a fixed tip and return early; anything else is treated
                    // as a JSON body.
                    if(TextUtils.isEmpty(response)){
                        showTip("系统出错");
                        return;
                    }else if("noNetwork".equals(response)){
                        showTip("网络出错");
                        return;
                    }else if("sendError".equals(response)){
                        showTip("请求失败");
                        return;
                    }
                    String message = JsonHelper.getStringField(response, "message");
                    // Falls back to showing the raw response when it has no usable "message"
                    // field.
                    if (!TextUtils.isEmpty(message)) {
                        showTip(message);
                    }else{
                        showTip(response);
                    }

                }catch (Exception e){
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    // Exceptions while building a tip are logged and no tip is shown.
                    Logger.error(TAG,e.toString());
                }
            }
        });
        request.sendRequest();
    }

    /**
     * Same conversion as the submission screen but with no added offset; it returns null when
     * create_time is null or non-numeric, since the exception is caught.
     */
    private String formatTime(String serverTime){
        String time=null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // create_time is in seconds. It is converted to milliseconds, e.g.
            // "1500000000" gives 1500000000000 ms, formatted in the device time zone.
            time = format.format(new Date(Long.parseLong(serverTime) * 1000));
            time = TimeFormatter.formatRelativeTime(time);
        }catch (Exception e){
            e.printStackTrace();
            Logger.error(TAG,e.toString());
            time=null;
        }
        return time;
    }
}
