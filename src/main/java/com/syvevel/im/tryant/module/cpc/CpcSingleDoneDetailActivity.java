/*
 * Loads and shows one submission for the order in the DoneDetailInfo passed under EXTRA_DONE_INFO,
 * and lets the user mark it read or report its sender. onCreate stores that DoneDetailInfo in
 * doneInfo before initViews runs, because initViews ends by calling loadDetail, which reads
 * doneInfo.orderId. The detail request fills a CpcDoneDetail into detail and binds it to the
 * views. The mark-read and report requests are sent for the same order id and current user id.
 * Their outcomes only change the button colour or show the server's message as a toast.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.PubSubmitInfoRequest;
import com.syvevel.im.tryant.request.SetIsReadRequest;
import com.syvevel.im.tryant.request.SubmitNameRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.model.cpc.DoneDetailInfo;
import com.syvevel.im.tryant.model.cpc.CpcDoneDetail;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CpcSingleDoneDetailActivity extends Activity implements View.OnClickListener {

    private static final String TAG = CpcSingleDoneDetailActivity.class.getSimpleName();

    /**
     * Intent extra key; onCreate casts the value to DoneDetailInfo, so callers must put a
     * Serializable of that type under this key.
     */
    public static final String EXTRA_DONE_INFO="done_info";

    private ImageView backImage;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView timeText;
    private TextView goldNumText;
    private ImageView vipImage;
    private TextView answerText;
    private Button markReadButton,reportButton;
    /**
     * Supplies the order id used by all three requests.
     */
    private DoneDetailInfo doneInfo;
    /**
     * Stays null until the detail request succeeds; a successful reload replaces it with a new
     * object.
     */
    private CpcDoneDetail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //强制为竖屏
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices skip it and keep their
        // default status bar.
        if(Build.VERSION.SDK_INT>=19){
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_cpc_singledetail);

        // Read before initViews, since loadDetail, which initViews calls, dereferences doneInfo.
        doneInfo= (DoneDetailInfo) getIntent().getExtras().getSerializable(EXTRA_DONE_INFO);

        initViews();
    }

    //初始化控件
    private void initViews() {
        backImage= (ImageView) findViewById(R.id.back_cpc);
        avatarImage= (ImageView) findViewById(R.id.done_uimg);
        nameText= (TextView) findViewById(R.id.done_uname_tv);
        timeText= (TextView) findViewById(R.id.done_time_tv);
        goldNumText= (TextView) findViewById(R.id.vip_gold_num);
        vipImage= (ImageView) findViewById(R.id.vip_img);
        answerText= (TextView) findViewById(R.id.ans_tv);
        markReadButton = (Button) findViewById(R.id.asread_btn);
        reportButton= (Button) findViewById(R.id.report_btn);

        // Runs after every view field is assigned, because the success callback writes into those
        // views.
        loadDetail();

        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        markReadButton.setClickable(true);
        markReadButton.setOnClickListener(this);
        reportButton.setClickable(true);
        reportButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_cpc:
                finish();
                break;
            case R.id.asread_btn:
                // While the detail has not loaded, detail is null and the mark-read request is
                // sent anyway; once loaded, an is_read value of "2" counts as already read and
                // only a toast saying so appears.
                if(detail!=null&&detail.isRead.equals("2")){
                    ToastUtils2.showToast(this,"已标为已读");
                }else {
                    markAsRead();
                }
                break;
            case R.id.report_btn:
                // Reporting is behind a confirmation dialog; only the positive button calls
                // reportUser, and the negative one just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确定要举报该用户吗？");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        reportUser();
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                builder.show();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast still on screen when the activity leaves the foreground.
        ToastUtils2.cancelToast();
    }

    /**
     * Turns a create_time string of epoch seconds into the relative text from TimeFormatter; any
     * exception, such as from null or non-numeric input, makes it return null.
     */
    private String formatTime(String serverTime){
        String time=null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Seconds are scaled to milliseconds and 5000 ms is added, e.g. "1500000000" gives
            // 1500000005000, five seconds later, formatted in the device time zone before the
            // relative conversion.
            time = format.format(new Date(Long.parseLong(serverTime)*1000+5000));
            time = TimeFormatter.formatRelativeTime(time);
        }catch (Exception e){
            e.printStackTrace();
            time=null;
        }
        return time;
    }

    //加载详情
    private void loadDetail() {
        // The user id comes from the application's getSpUtil(), so each request is scoped to the
        // currently stored user.
        PubSubmitInfoRequest request=new PubSubmitInfoRequest(doneInfo.orderId, YjbApplication.getInstance().getSpUtil().getUserId(),"Android","https://ads.example/api/cpcclick.php");
        request.setSuccessListener(new PubSubmitInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    // The "data" field holds nested JSON as a string, and each detail field is
                    // read from that string by key.
                    String data=JsonHelper.getStringField(response,"data");
                    detail=new CpcDoneDetail();
                    detail.submitId=JsonHelper.getStringField(data,"submit_id");
                    detail.userId=JsonHelper.getStringField(data,"userid");
                    detail.advId=JsonHelper.getStringField(data,"adv_id");
                    detail.subAnswer=JsonHelper.getStringField(data,"sub_answer");
                    detail.submitName=JsonHelper.getStringField(data,"submit_name");
                    detail.isRead=JsonHelper.getStringField(data,"is_read");
                    detail.createTime=JsonHelper.getStringField(data,"create_time");
                    detail.image=JsonHelper.getStringField(data,"image");
                    detail.advTitle=JsonHelper.getStringField(data,"adv_title");
                    detail.ipAddress=JsonHelper.getStringField(data,"ip_address");

                    // Glide shows cpc_icon until the image loads; the image value is passed to it
                    // unchanged.
                    Glide.with(CpcSingleDoneDetailActivity.this).load(detail.image).placeholder(R.drawable.cpc_icon).into(avatarImage);
                    nameText.setText(detail.submitName);
                    timeText.setText(formatTime(detail.createTime));
                    answerText.setText(detail.subAnswer);
                    // The grey #666666 matches what a successful mark-read applies, so a preloaded
                    // read state and a fresh mark look the same.
                    if(detail.isRead.equals("2")) {
                        markReadButton.setBackgroundColor(Color.parseColor("#666666"));
                    }
                }catch (Exception e){
                    // A parse or binding failure is only logged, and views already set keep their
                    // new values.
                    Logger.error(TAG,e.toString());
                }
            }
        });
        request.setErrorListener(new PubSubmitInfoRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try{
                    // On failure the server's "message" field is toasted; if it cannot be read,
                    // only a log entry results.
                    String message=JsonHelper.getStringField(response,"message");
                    ToastUtils2.showToast(CpcSingleDoneDetailActivity.this,message);
                }catch (Exception e){
                    Logger.error(TAG,e.toString());
                }
            }
        });
        request.sendRequest();
    }

    //标为已读
    private void markAsRead() {
        SetIsReadRequest request=new SetIsReadRequest(doneInfo.orderId,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","https://ads.example/api/cpcclick.php");
        request.setSuccessListener(new SetIsReadRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    // The button is greyed before the message is parsed, so it changes even if
                    // reading the message throws.
                    markReadButton.setBackgroundColor(Color.parseColor("#666666"));
                    String message=JsonHelper.getStringField(response,"message");
                    ToastUtils2.showToast(CpcSingleDoneDetailActivity.this,message);
                }catch (Exception e){
                    Logger.error(TAG,e.toString());
                }
            }
        });
        request.setErrorListener(new SetIsReadRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    String message = JsonHelper.getStringField(response, "message");
                    ToastUtils2.showToast(CpcSingleDoneDetailActivity.this,message);
                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                }
            }
        });

        request.sendRequest();
    }

    //举报用户
    private void reportUser() {
        // Both outcomes of the report only toast the server's "message"; no view or field changes.
        SubmitNameRequest request=new SubmitNameRequest(doneInfo.orderId,YjbApplication.getInstance().getSpUtil().getUserId(),"Android","https://ads.example/api/cpcclick.php");
        request.setSuccessListener(new SubmitNameRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    String message=JsonHelper.getStringField(response,"message");
                    ToastUtils2.showToast(CpcSingleDoneDetailActivity.this,message);
                }catch (Exception e){
                    Logger.error(TAG,e.toString());
                }
            }
        });
        request.setErrorListener(new SubmitNameRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try{
                    String message=JsonHelper.getStringField(response,"message");
                    ToastUtils2.showToast(CpcSingleDoneDetailActivity.this,message);
                }catch (Exception e){
                    Logger.error(TAG,e.toString());
                }
            }
        });
        request.send();
    }
}
