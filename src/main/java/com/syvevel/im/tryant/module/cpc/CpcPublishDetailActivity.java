/*
 * Shows the details of one published click task and lets its owner edit or delete it. onCreate
 * reads the task id from the launching intent, starts the detail request and binds the views. The
 * success callback copies the response into publishDetail, fills the fixed fields, and builds one
 * view group per operation step and per answer rule through addDescItem and addAnswerItem. The
 * edit button opens CpcModifyTaskActivity with publishDetail. The delete button confirms in a
 * dialog and then calls deleteTask. Both paths close this screen once the work reports success.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.cpc.PublishDetailInfo;
import com.syvevel.im.tryant.request.DeleteMyPublishRequest;
import com.syvevel.im.tryant.request.PublishDetailRequest;
import com.syvevel.im.tryant.util.ImageLoaderHelper;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpcPublishDetailActivity extends Activity implements View.OnClickListener{

    private ImageView backImage;
    private ImageView userImage;
    private TextView timeTv;
    private TextView usernameTv;
    private TextView originGoldTv;
    private TextView totalGoldTv;
    private EditText taskTitleEdt;
    private EditText taskUrlEdt;
    private EditText clickPlanEdt;
    private EditText taskNumEdt;
    private EditText taskPriceEdt;
    private EditText doneAmountEdt;
    private EditText leaveAmountEdt;
    private EditText taskStatusEdt;
    private TextView editTv;
    private TextView messageTv;
    private LinearLayout originGoldLayout;
    private LinearLayout descLayout;
    private LinearLayout answerLayout;
    private Button deleteBtn;

    /**
     * Stays null until the detail request succeeds; it is then passed whole to the edit screen,
     * and its step and answer lists are filled in the same order as the views built from them.
     */
    private PublishDetailInfo publishDetail;
    /**
     * Taken from the "task_id" extra in onCreate and reused by deleteTask, so both requests refer
     * to the same task.
     */
    private String taskId;

    private static final String TAG = CpcPublishDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, but only calls setRequestedOrientation when it is not
        // already portrait.
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so older devices keep the
        // default status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_cpc_publishdetail);
        // Requires the launching intent to carry a "task_id" string extra.
        taskId =  getIntent().getExtras().getString("task_id");
        // The success callback writes into the views that bindViews assigns, so those views must
        // be bound by the time the response is delivered.
        loadTaskDetail(taskId);
        bindViews();
    }

    private void bindViews(){
        backImage = (ImageView)findViewById(R.id.back_cpc);
        messageTv = (TextView)findViewById(R.id.be_reported_message_tv);
        editTv =(TextView)findViewById(R.id.edit_tv);
        userImage = (ImageView)findViewById(R.id.user_img);
        timeTv = (TextView)findViewById(R.id.time_tv);
        usernameTv = (TextView)findViewById(R.id.username_tv);
        totalGoldTv = (TextView)findViewById(R.id.total_gold_tv);
        taskTitleEdt = (EditText)findViewById(R.id.task_title_edt);
        taskUrlEdt = (EditText)findViewById(R.id.task_url_edt);
        clickPlanEdt = (EditText)findViewById(R.id.click_plan_edt);
        taskNumEdt = (EditText)findViewById(R.id.task_num_edt);
        taskPriceEdt = (EditText)findViewById(R.id.task_price_edt);
        doneAmountEdt = (EditText)findViewById(R.id.done_amount_edt);
        leaveAmountEdt = (EditText)findViewById(R.id.leave_amount_edt);
        taskStatusEdt = (EditText)findViewById(R.id.task_status_edt);
        originGoldLayout = (LinearLayout)findViewById(R.id.orgin_gold_layout);
        originGoldTv = (TextView)findViewById(R.id.origin_gold_tv);
        descLayout = (LinearLayout)findViewById(R.id.desc_llayout);
        answerLayout = (LinearLayout)findViewById(R.id.ans_llayout);
        deleteBtn = (Button)findViewById(R.id.del_btn);
        backImage.setClickable(true);
        backImage.setOnClickListener(this);
        editTv.setClickable(true);
        editTv.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Three ids are handled: back closes the screen, delete asks for confirmation first, and
        // edit opens the modify screen.
        switch (v.getId()){
            case R.id.back_cpc:
                finish();
                break;
            case R.id.del_btn:
                TaskPublishDialog deleteDlg = new TaskPublishDialog(this);
                deleteDlg.setTitleText("提示");
                deleteDlg.setMessage("请确认是否删除此任务");
                // deleteTask runs only from the confirm button; cancelling leaves the task
                // untouched.
                deleteDlg.setColoredSureButton("确定", "#ff783c", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        deleteTask();
                    }
                });
                deleteDlg.setCancelButton("取消", (TaskPublishDialog.CancelCallback) null);
                deleteDlg.show();
                break;
            case R.id.edit_tv:
                Intent intent = new Intent(CpcPublishDetailActivity.this, CpcModifyTaskActivity.class);
                intent.putExtra("modify_task_obj",publishDetail);
                // The request code 12 is not checked in onActivityResult, which reacts to the
                // result code alone.
                startActivityForResult(intent,12);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from a child screen, such as a finished edit, closes this screen; other
        // result codes keep it open.
        switch (resultCode){
            case Activity.RESULT_OK:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any toast through ToastUtils2 whenever the screen pauses.
        ToastUtils2.cancelToast();
    }

    private void loadTaskDetail(String taskId){
        // The request carries the task id, the stored user id, the platform string and the
        // endpoint address; the two listeners below handle its outcome.
        PublishDetailRequest request =
                new PublishDetailRequest(taskId, YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android", "http://server.example/api/cpcclick.php");
        request.setSuccessListener(new PublishDetailRequest.SuccessListener() {
            @Override
            public void onSuccess(String resp) {
                try {
                    // The body's "data" field holds the task object, and every field below is read
                    // from it as a string.
                    String data = JsonHelper.getStringField(resp,"data");
                    publishDetail = new PublishDetailInfo();
                    publishDetail.id = JsonHelper.getStringField(data,"id");
                    publishDetail.advTitle =  JsonHelper.getStringField(data,"adv_title");
                    publishDetail.advUrl = JsonHelper.getStringField(data,"adv_url");
                    publishDetail.totalNum = JsonHelper.getStringField(data,"total_num");
                    publishDetail.goldOne = JsonHelper.getStringField(data,"gold_one");
                    publishDetail.originGold = JsonHelper.getStringField(data,"origin_gold");
                    publishDetail.totalGold = JsonHelper.getStringField(data,"totalgold");
                    publishDetail.benefeVal = JsonHelper.getStringField(data,"benefe_val");
                    publishDetail.completeNum = JsonHelper.getStringField(data,"complete_num");
                    publishDetail.method = JsonHelper.getStringField(data,"method");
                    publishDetail.methodNum = JsonHelper.getStringField(data,"method_num");
                    publishDetail.createTime = JsonHelper.getStringField(data,"create_time");
                    publishDetail.froze = JsonHelper.getStringField(data,"froze");
                    publishDetail.username = JsonHelper.getStringField(data,"username");
                    publishDetail.advIcon = JsonHelper.getStringField(data,"adv_icon");
                    String stepString = JsonHelper.getStringField(data,"oper_steps");
                    String answString = JsonHelper.getStringField(data,"set_answer");
                    // oper_steps is itself a JSON array string and is parsed here, before any view
                    // is filled, so a malformed value skips all of the rendering below.
                    JSONArray descArray = new JSONArray(stepString);
                    publishDetail.describList = new ArrayList<String>();
                    publishDetail.imageList = new ArrayList<String>();

                    taskTitleEdt.setText(publishDetail.advTitle);
                    taskUrlEdt.setText(publishDetail.advUrl);
                    taskUrlEdt.setText(publishDetail.advUrl);
                    Glide.with(CpcPublishDetailActivity.this)
                            .load("http://" + publishDetail.advIcon)
                            .placeholder(R.drawable.cpc)
                            .into(userImage);
                    // create_time is expected as epoch seconds; formatTime returns null if it
                    // cannot parse it, and the time view is then left empty.
                    timeTv.setText(formatTime(publishDetail.createTime));
                    usernameTv.setText(publishDetail.username);
                    totalGoldTv.setText(publishDetail.totalGold);
                    clickPlanEdt.setText(publishDetail.method);
                    taskNumEdt.setText(publishDetail.totalNum + "个任务");
                    taskPriceEdt.setText(publishDetail.goldOne + "金币");
                    doneAmountEdt.setText(publishDetail.completeNum + "个任务");
                    // Remaining = total_num − complete_num. For example, total "50" and complete
                    // "20" show "30个任务". A value that is not numeric throws here, and the outer
                    // catch then stops everything below.
                    leaveAmountEdt.setText(String.valueOf(Long.parseLong(publishDetail.totalNum) - Long.parseLong(publishDetail.completeNum)) + "个任务");
                    // A froze value of exactly "0" means normal (正常); any other value shows
                    // abnormal (异常).
                    if(publishDetail.froze.equals("0")){
                        taskStatusEdt.setText("正常");
                    }else{
                        taskStatusEdt.setText("异常");
                    }
                    // Editing is offered only while no one has completed the task. Nothing here
                    // hides the edit button, so its starting visibility comes from the layout.
                    if(Long.parseLong(publishDetail.completeNum)==0){
                        editTv.setVisibility(View.VISIBLE);
                    }
                    // A positive benefe_val shows the original price struck through. For example,
                    // origin_gold "100" gives "原100金币" with the strike spanning the whole string.
                    if(Long.parseLong(publishDetail.benefeVal)>0){
                        String withoutLine = "原"+publishDetail.originGold+"金币";
                        SpannableString sss = new SpannableString(withoutLine);
                        sss.setSpan(new StrikethroughSpan(), 0, withoutLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        originGoldTv.setText(sss);
                        originGoldLayout.setVisibility(View.VISIBLE);
                    }
                    // Each step object must contain both "describ" and "image". Steps are numbered
                    // from 1 in the text, for example "1.open page", and their values are added to
                    // describList and imageList at the same index.
                    for(int i=0;i<descArray.length();i++){
                        JSONObject descJson = (JSONObject)descArray.get(i);
                        publishDetail.describList.add(descJson.getString("describ"));
                        publishDetail.imageList.add(descJson.getString("image"));
                        String descText = ""+ (i+1) +"."+descJson.getString("describ");
                        String imageUrl = descJson.getString("image");
                        if(!imageUrl.isEmpty()){
                            if(!imageUrl.startsWith("http://")){
                                imageUrl="http://"+imageUrl;
                            }
                        }
                        addDescItem((i+1), descText, imageUrl);
                    }
                    // The answer lists are filled in parallel, so entry i of the match, request
                    // and result lists all describe answer i+1.
                    publishDetail.answerMatchList =  new ArrayList<String>();
                    publishDetail.answerResultList =  new ArrayList<String>();
                    publishDetail.answerRequestList =  new ArrayList<String>();
                    JSONArray descArray1  = new JSONArray(answString);
                    for(int i=0;i<descArray1.length();i++) {
                        JSONObject descJson = (JSONObject) descArray1.get(i);
                        String ansMatch = descJson.getString("ans_match");
                        String ansRequest = descJson.getString("ans_request");
                        String ansResult = descJson.getString("ans_result");
                        publishDetail.answerMatchList.add(ansMatch);
                        publishDetail.answerRequestList.add(ansRequest);
                        publishDetail.answerResultList.add(ansResult);
                        // The arguments go in as match, result, request, which is the order
                        // addAnswerItem declares, not the order the lists are filled.
                        addAnswerItem((i + 1), ansMatch, ansResult, ansRequest);
                    }
                    String msg = JsonHelper.getStringField(data,"msg");
                    // A missing or empty "msg" hides the message banner; otherwise the text is
                    // shown.
                    if(TextUtils.isEmpty(msg)){
                        messageTv.setVisibility(View.GONE);
                    }else{
                        messageTv.setText(msg);
                        messageTv.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                }
            }
        });
        request.setErrorListener(new PublishDetailRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                try{
                    // The error body is read as JSON, and its "message" field is shown as a toast.
                    String message = JsonHelper.getStringField(msg, "message");
                    ToastUtils2.showToast(CpcPublishDetailActivity.this,message);
                }catch (Exception e){
                    Logger.error(TAG, e.toString());
                }
            }
        });
        request.sendRequest();
    }

    /**
     * Sends the delete for taskId, passing the stored user id in both of its user slots.
     */
    private void deleteTask(){
        DeleteMyPublishRequest request = new DeleteMyPublishRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                taskId,YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://server.example/api/cpcclick.php");
        request.setSuccessCallback(new DeleteMyPublishRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    String msg = JsonHelper.getStringField(result,"message");
                    ToastUtils2.showToast(CpcPublishDetailActivity.this,msg);

                    // Returns RESULT_OK to the screen that opened this one and closes, so that
                    // screen can tell the task was removed.
                    CpcPublishDetailActivity.this.setResult(RESULT_OK);
                    finish();
                }catch (Exception e){
                    Logger.error(TAG, e.toString());
                }
            }
        });
        request.setFailureCallback(new DeleteMyPublishRequest.FailureCallback() {
            @Override
            public void onFailure(String result) {
                try{
                    // On failure only the server message is shown, and the screen stays open.
                    String msg = JsonHelper.getStringField(result,"message");
                    ToastUtils2.showToast(CpcPublishDetailActivity.this,msg);
                }catch (Exception e){
                    Logger.error(TAG, e.toString());
                }
            }
        });
        request.send();
    }

    /**
     * Turns an epoch-seconds string into "yyyy-MM-dd HH:mm:ss" in the device's default time zone,
     * then passes that text to TimeFormatter.formatRelativeTime. For example, "60" becomes 60000
     * ms, one minute after the epoch. Any exception, such as non-numeric input, returns null.
     */
    private String formatTime(String str){
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // seconds to milliseconds
            long lt = Long.parseLong(str) * 1000L;
            Date tranDate = new Date(lt);
            String text = sdf.format(tranDate);
            text = TimeFormatter.formatRelativeTime(text);
            return  text;

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends one answer rule to answerLayout as five children: a divider, the match-type row, a
     * second divider, the answer row and the requirement row. The index only numbers the labels.
     */
    private void addAnswerItem(int index,String match,String result,String request ){
        // Converts dp to pixels for the screen density and truncates to int; at density 2.0, 45dp
        // gives 90px and 1dp gives 2px for the divider lines.
        int line_h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int v_15 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int h_45 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        int w_35 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());
        int w_2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        View line1 = new View(CpcPublishDetailActivity.this);
        line1.setBackgroundColor(Color.parseColor("#eeeeee"));
        line1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_h));

        View line2 = new View(CpcPublishDetailActivity.this);
        line2.setBackgroundColor(Color.parseColor("#eeeeee"));
        line2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line_h));

        LinearLayout l1 = new LinearLayout(CpcPublishDetailActivity.this);
        l1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h_45));
        l1.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv1 = new TextView(CpcPublishDetailActivity.this);
        tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tv1.setGravity(Gravity.CENTER_VERTICAL);
        tv1.setPadding(0, 0, v_15, 0);
        tv1.setTextSize(16);
        tv1.setTextColor(Color.parseColor("#333333"));
        tv1.setText("匹配方式");
        l1.addView(tv1);

        TextView tv2 = new TextView(CpcPublishDetailActivity.this);
        tv2.setTextSize(16);
        tv2.setTextColor(Color.parseColor("#666666"));
        tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Only a match value of exactly "1" shows fixed matching (固定匹配); every other value,
        // including an empty one, shows dynamic matching (动态匹配).
        if(match.equals("1")){
            tv2.setText("固定匹配");
        }else{
            tv2.setText("动态匹配");
        }

        l1.addView(tv2);

        LinearLayout l2 = new LinearLayout(CpcPublishDetailActivity.this);
        l2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        l2.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv3 = new TextView(CpcPublishDetailActivity.this);
        // The label row has a fixed height of 45dp, while the answer text beside it wraps to fit
        // its content and has 15dp of bottom padding.
        tv3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h_45));
        tv3.setPadding(0, 0, w_35, 0);
        tv3.setGravity(Gravity.CENTER);
        tv3.setText("答案"+index+":");
        tv3.setTextSize(16);
        tv3.setTextColor(Color.parseColor("#333333"));
        l2.addView(tv3);

        TextView tv4 = new TextView(CpcPublishDetailActivity.this);
        tv4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv4.setPadding(0,0,0,v_15);
        tv4.setTextSize(16);
        tv4.setTextColor(Color.parseColor("#666666"));
        tv4.setText(result);
        l2.addView(tv4);

        LinearLayout l3 = new LinearLayout(CpcPublishDetailActivity.this);
        l3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        l3.setOrientation(LinearLayout.HORIZONTAL);

        TextView tv5 = new TextView(CpcPublishDetailActivity.this);
        tv5.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h_45));
        tv5.setPadding(0, 0, w_2, 0);
        tv5.setGravity(Gravity.CENTER_VERTICAL);
        tv5.setTextSize(16);
        tv5.setTextColor(Color.parseColor("#333333"));
        tv5.setText("答案" + index + "要求:");
        l3.addView(tv5);

        TextView tv6 = new TextView(CpcPublishDetailActivity.this);
        tv6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv6.setTextSize(16);
        tv6.setPadding(0, 0, 0, v_15);
        tv6.setTextColor(Color.parseColor("#666666"));
        tv6.setText(request);
        l3.addView(tv6);

        // Adding order decides the on-screen order, and each call appends below the answers added
        // before it.
        answerLayout.addView(line1);
        answerLayout.addView(l1);
        answerLayout.addView(line2);
        answerLayout.addView(l2);
        answerLayout.addView(l3);

    }

    /**
     * Appends one operation step to descLayout: the numbered text always, and a picture only when
     * imageUrl is non-empty.
     */
    private void addDescItem(int index,String descText,final String imageUrl){
        int v_8 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        int v_15 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int v_150 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
        int v_130 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());

        TextView descTv = new TextView(CpcPublishDetailActivity.this);
        descTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        descTv.setTextSize(16);
        descTv.setPadding(0,v_15,v_15,v_15);
        descTv.setTextColor(Color.parseColor("#666666"));
        descTv.setText(descText);
        // The text goes in before the picture, so each step's picture appears below its own
        // description.
        descLayout.addView(descTv);

        ImageView imgv = new ImageView(CpcPublishDetailActivity.this);
        imgv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Limits are set in dp-derived pixels: 150dp at most and 130dp at least in each direction,
        // with FIT_XY stretching the bitmap to the view's bounds.
        imgv.setMaxHeight(v_150);
        imgv.setMaxWidth(v_150);

        imgv.setScaleType(ImageView.ScaleType.FIT_XY);
        imgv.setMinimumHeight(v_130);
        imgv.setMinimumWidth(v_130);

        // An empty URL means no loading and no view added, so a step without a picture takes only
        // one row.
        if(!imageUrl.isEmpty()){
            ImageLoader.getInstance().displayImage(imageUrl, imgv, ImageLoaderHelper.buildPlaceholderOptions());
            descLayout.addView(imgv);
        }
        imgv.setClickable(true);
        // The listener is attached even when the picture was not added; the check inside means
        // only a non-empty URL opens ShowImageDialog with that address.
        imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!imageUrl.isEmpty()){
                    ShowImageDialog dlg = new ShowImageDialog(CpcPublishDetailActivity.this,imageUrl);
                    dlg.show();
                }
            }
        });

    }
}
