/*
 * Shows the details of one published task, identified by the id MyPublishAtActivity passes under
 * TASK_ID. onCreate calls initViews, which binds the views and then starts loadDetail. Its success
 * callback parses the response's data object into a TaskDetailBean, stores it in detail and calls
 * bindDetail to fill the fields. The edit button opens ModifyActivity with that bean, so detail is
 * null until the load has succeeded.
 */
package com.syvevel.im.tryant.module.traffictask.auto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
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
import com.syvevel.im.tryant.model.TaskDetailBean;
import com.syvevel.im.tryant.request.SurfDetailTask;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PublishDetailActivity extends Activity implements View.OnClickListener{
    /**
     * Extra key carrying the TaskDetailBean to ModifyActivity; the bean must therefore be
     * Serializable or Parcelable for putExtra to accept it.
     */
    public static final String TASK_DETAIL_KEY = "task_detail_obj";
    private static final String TAG = "PublishDetailActivity";
    private ImageView backView;
    private TextView editButton;
    private ImageView userImageView;
    private TextView timeView;
    private TextView usernameView;
    private TextView payGoldView;
    private TextView originGoldView;
    private EditText urlEdit;
    private EditText titleEdit;
    private EditText numEdit;
    private EditText priceEdit;
    private EditText stateEdit;
    private EditText doneAmountEdit;
    private String taskId;
    private int reserved;
    /**
     * Null until loadDetail succeeds; the edit click forwards whatever it holds at that moment.
     */
    private TaskDetailBean detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_pubdetail_at);
        initViews();

    }

    private void initViews() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The caller must supply TASK_ID as a String extra.
        taskId = (String) bundle.get(MyPublishAtActivity.TASK_ID);
        backView = (ImageView) findViewById(R.id.back_pubdetail);
        editButton = (TextView) findViewById(R.id.edit_tv);
        userImageView = (ImageView) findViewById(R.id.user_img);
        timeView = (TextView) findViewById(R.id.time_tv);
        usernameView = (TextView) findViewById(R.id.username_tv);
        payGoldView = (TextView) findViewById(R.id.pay_gold_tv);
        originGoldView = (TextView) findViewById(R.id.origin_gold_tv);
        titleEdit = (EditText) findViewById(R.id.task_title_edt);
        urlEdit = (EditText) findViewById(R.id.task_url_edt);
        numEdit = (EditText) findViewById(R.id.task_num_edt);
        priceEdit = (EditText) findViewById(R.id.task_price_edt);
        doneAmountEdit = (EditText) findViewById(R.id.done_amount_edt);
        stateEdit = (EditText) findViewById(R.id.state_edt);
        backView.setClickable(true);
        backView.setOnClickListener(this);
        editButton.setClickable(true);
        editButton.setOnClickListener(this);
        // An empty id skips the request and leaves every field blank, showing only a toast.
        if(taskId.isEmpty()){
            ToastUtils2.showToast(this,"获取数据失败");
        }else {
            loadDetail(taskId);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Cancels any pending toast so it does not linger over the next screen.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_pubdetail:
                finish();
                break;
            case R.id.edit_tv:
                Intent intent = new Intent(PublishDetailActivity.this,ModifyActivity.class);
                // Passes the loaded bean so the edit screen can start from the current values.
                intent.putExtra(TASK_DETAIL_KEY,detail);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadDetail(String taskId){
        SurfDetailTask detailTask = new SurfDetailTask(taskId,"1234567890","Android","http://traffic.example/api/traffic.php");
        // Each field is read from the data object; the avatar is not taken from the response.
        detailTask.setSuccessListener(new SurfDetailTask.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try{
                    //解析json
                    String tempData = JsonHelper.getStringField(data,"data");
                    detail = new TaskDetailBean();
                    detail.id = JsonHelper.getStringField(tempData,"id");
                    detail.userId = JsonHelper.getStringField(tempData,"userid");
                    detail.username = JsonHelper.getStringField(tempData,"username");
                    detail.siteName = JsonHelper.getStringField(tempData,"sitename");
                    detail.url = JsonHelper.getStringField(tempData,"url");
                    detail.createTime = JsonHelper.getStringField(tempData,"create_time");
                    detail.totalNum =JsonHelper.getStringField(tempData,"total_num");
                    detail.goldOne = JsonHelper.getStringField(tempData,"gold_one");
                    detail.totalGold = JsonHelper.getStringField(tempData,"totalgold");
                    detail.originGold = JsonHelper.getStringField(tempData,"origin_gold");
                    detail.benefeVal = JsonHelper.getStringField(tempData,"benefe_val");
                    detail.froze = JsonHelper.getStringField(tempData,"froze");
                    detail.completeNum = JsonHelper.getStringField(tempData,"complete_num");
                    SharePreferenceUtil spUtil = YjbApplication.getInstance().getSpUtil();
                    // The avatar is the locally stored head image URL.
                    detail.userImg = spUtil.getHeadImageUrl();
                    Logger.log(TAG,"userimg:"+detail.userImg);
                    // bindDetail runs inside this try, so a failure there, such as a non-numeric
                    // complete_num, is only logged and leaves later views unfilled.
                    bindDetail(detail);





                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });
        detailTask.setErrorListener(new SurfDetailTask.ErrorListener() {
            @Override
            public void onError(String data) {
                try{
                    Logger.log(TAG,JsonHelper.getStringField(data,"message"));
                    // Codes 500, 404 and 600 each map to a toast; other codes only log the
                    // message.
                    if(JsonHelper.getStringField(data,"code").equals("500")){
                        ToastUtils2.showToast(PublishDetailActivity.this,"暂无数据");
                    }
                    if(JsonHelper.getStringField(data,"code").equals("404")) {
                        ToastUtils2.showToast(PublishDetailActivity.this,"无效的请求");
                    }
                    if(JsonHelper.getStringField(data,"code").equals("600")){
                        ToastUtils2.showToast(PublishDetailActivity.this,"非法访问");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });
        detailTask.start();
    }

    /**
     *
     * @param detail 向视图填充数据
     */
    private void bindDetail(TaskDetailBean detail ){
        if(null != detail) {
            // Editing is offered only while complete_num is 0 or less. "0" shows the button and
            // "3" leaves its layout visibility unchanged.
            if (Integer.parseInt(detail.completeNum)<=0){
                editButton.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(detail.userImg)) {
                Glide.with(this).load(detail.userImg).into(userImageView);
            }else {
                userImageView.setBackgroundResource(R.drawable.traffic);
            }
            usernameView.setText(detail.username);
            // A positive benefe_val shows the paid total with the original struck through, such as
            // "付 80金豆" over "原 100金豆". Otherwise only the total appears, spaced as "总 100 金豆".
            if(Integer.parseInt(detail.benefeVal)>0){
                originGoldView.setVisibility(View.VISIBLE);
                payGoldView.setText("付 " + detail.totalGold+"金豆");
                String str1 = "原 " + detail.originGold+"金豆";
                SpannableString ss = new SpannableString(str1);
                // The strikethrough covers the whole original-price string.
                ss.setSpan(new StrikethroughSpan(),0,str1.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                originGoldView.setText(ss);
            }else {
                payGoldView.setText("总 " + detail.totalGold+" 金豆");
            }

            titleEdit.setText(detail.siteName);
            urlEdit.setText(detail.url);
            numEdit.setText(detail.totalNum);
            priceEdit.setText(detail.goldOne);
            doneAmountEdit.setText(detail.completeNum);
            // Only "0" reads as normal; any other value reads as abnormal.
            if(detail.froze.equals("0")){
                stateEdit.setText("正常");
            }else {
                stateEdit.setText("异常");
            }
            try{
                // Formats in the device's default time zone, and TimeFormatter receives the string
                // in this pattern.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // create_time 为秒级时间戳，转换为毫秒
                Date curDate = new Date(Long.parseLong(detail.createTime)*1000);
                String dateStr = formatter.format(curDate);
                //相对时间显示，如1分钟前，1小时前
                String shortTime = TimeFormatter.formatRelativeTime(dateStr);
                Logger.log(TAG,dateStr);
                timeView.setText(shortTime);
            }catch (Exception e){
                // A non-numeric create_time leaves timeView as it was.
                e.printStackTrace();
            }

        }

    }
}
