/*
 * Shows the full detail of one task the user has published, fetched from the server, and lets the
 * user edit or delete it. onCreate reads a MyPublishInfo from the "task_info" extra. It then calls
 * loadDetail with the "task_id" extra, or with the info's id when that extra is empty. The load's
 * success callback parses the response into detailInfo and calls bindDetail, which fills the fixed
 * views and builds one view group per operation step at runtime. Editing hands detailInfo to
 * TaskModifyActivity. Deleting asks for confirmation, then removes the task by the MyPublishInfo's
 * id and finishes with RESULT_OK.
 */
package com.syvevel.im.tryant.module.task;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.TaskPublishDialog;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.task.MyPubDetailInfo;
import com.syvevel.im.tryant.model.task.MyPublishInfo;
import com.syvevel.im.tryant.request.MyPublishInfoLoader;
import com.syvevel.im.tryant.request.TaskDeleter;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskPublishDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the MyPublishInfo. onCreate reads it
     * unconditionally.
     */
    public static final String EXTRA_TASK_INFO = "task_info";
    private static final String TAG = TaskPublishDetailActivity.class.getSimpleName();

    private ImageView backButton;
    private TextView editButton;
    private ImageView taskIcon;
    private TextView usernameView;
    private TextView timeView;
    private TextView actualPayView;
    private TextView originPayView;
    private LinearLayout originGoldLayout;
    private EditText typeEdit;
    private TextView typeNameView;
    private TextView typeUrlView;
    private TextView titleView;
    private EditText needEdit;
    private EditText amountEdit;
    private EditText priceEdit;
    private LinearLayout stepLayout;

    /*我的发布中*/
    private EditText pendCheckEdit;
    private EditText passedEdit;
    private EditText turnDownEdit;
    private EditText statusEdit;
    private Button deleteButton;

    /**
     * Summary passed in by the caller. Its id is the fallback load id and is always the id used
     * for deletion.
     */
    private MyPublishInfo publishInfo;
    /**
     * Full detail parsed from the server. It stays null until a load succeeds.
     */
    private MyPubDetailInfo detailInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //   透明状态栏
        if(Build.VERSION.SDK_INT>= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_task_mypublishdetail);
        // getExtras() and the "task_info" entry must both be present; publishInfo is dereferenced
        // later for the load id and for deletion.
        publishInfo = (MyPublishInfo) getIntent().getExtras().getSerializable(EXTRA_TASK_INFO);
        initViews();
        // An explicit "task_id" extra takes priority; the summary's id is used only when that
        // extra is missing or empty.
        if (TextUtils.isEmpty(getIntent().getStringExtra("task_id"))) {
            loadDetail(publishInfo.id);
        } else {
            loadDetail(getIntent().getStringExtra("task_id"));
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_task);
        editButton = (TextView) findViewById(R.id.edit_tv);
        taskIcon = (ImageView) findViewById(R.id.task_icon);
        usernameView = (TextView) findViewById(R.id.username_tv);
        timeView = (TextView) findViewById(R.id.time_tv);
        actualPayView = (TextView) findViewById(R.id.actual_pay_tv);
        originGoldLayout = (LinearLayout) findViewById(R.id.orgin_gold_layout);
        originPayView = (TextView) findViewById(R.id.origin_pay_tv);
        typeEdit = (EditText) findViewById(R.id.type_edt);
        typeNameView = (TextView) findViewById(R.id.type_name_tv);
        typeUrlView = (TextView) findViewById(R.id.type_url_tv);
        titleView = (TextView) findViewById(R.id.title_tv);
        needEdit = (EditText) findViewById(R.id.need_edt);
        amountEdit = (EditText) findViewById(R.id.amts_edt);
        priceEdit = (EditText) findViewById(R.id.price_edt);
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);
        pendCheckEdit = (EditText) findViewById(R.id.pend_check_edt);
        passedEdit = (EditText) findViewById(R.id.passed_edt);
        turnDownEdit = (EditText) findViewById(R.id.turn_down_edt);
        statusEdit = (EditText) findViewById(R.id.status_edt);
        deleteButton = (Button) findViewById(R.id.del_btn);
        // All three clickable views share this activity's onClick, which dispatches on view id.
        deleteButton.setOnClickListener(this);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        editButton.setClickable(true);
        editButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_btn:
                TaskPublishDialog confirmDel = new TaskPublishDialog(TaskPublishDetailActivity.this);
                confirmDel.setTitleText("提示");
                confirmDel.setMessage("请确认是否删除此任务");
                // Deletion starts only from the confirm button. The cancel button has no callback.
                confirmDel.setColoredSureButton("确定", "#ff783c", new TaskPublishDialog.SureCallback() {
                    @Override
                    public void onSure() {
                        deleteTask(publishInfo);
                    }
                });
                confirmDel.setCancelButton("取消", null);
                confirmDel.show();
                break;
            case R.id.back_task:
                finish();
                break;
            case R.id.edit_tv:
                /*修改任务*/
                Intent intent = new Intent(this, TaskModifyActivity.class);
                // detailInfo is passed as loaded. It is null if the detail request has not
                // succeeded yet.
                intent.putExtra("modify_task_info",detailInfo);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending toast so it does not linger after the user leaves the screen.
        ToastUtils2.cancelToast();
    }

    /**
     * Called only from loadDetail's success callback, inside its try block. A number that fails to
     * parse here, such as a non-numeric completeNum, originGold or totalGold, is therefore logged
     * and stops binding partway, keeping the views already filled.
     */
    private void bindDetail() {
        // The edit button is made visible only when completeNum is exactly 0. Otherwise it keeps
        // its layout visibility.
        if (Long.parseLong(detailInfo.completeNum) == 0) {
            editButton.setVisibility(View.VISIBLE);
        }

        Glide.with(this).load("http://" + detailInfo.taskIcon)
                .placeholder(R.drawable.task_icon_85).into(taskIcon);

        usernameView.setText(detailInfo.username);
        timeView.setText(formatTime(detailInfo.createTime));
        actualPayView.setText(detailInfo.totalGold);
        // The struck-through original price appears only when originGold exceeds totalGold. For
        // example, 120 and 100 give a difference of 20, so "原120金币" is shown struck through. With
        // equal values the row stays hidden.
        if (Long.parseLong(detailInfo.originGold) - Long.parseLong(detailInfo.totalGold) > 0){
            String text = "原" + detailInfo.originGold + "金币";
            SpannableString spanString = new SpannableString(text);
            StrikethroughSpan span = new StrikethroughSpan();
            spanString.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originPayView.setText(spanString);

            originGoldLayout.setVisibility(View.VISIBLE);
        }
        typeEdit.setText(detailInfo.taskClass);
        titleView.setText(detailInfo.title);
        needEdit.setText(detailInfo.need);
        amountEdit.setText(detailInfo.totalNum+"个任务");
        priceEdit.setText(detailInfo.goldOne+"个金币");

        // Any task class containing "关注" gets the label "关注对象". Every other class gets its own
        // name followed by "网址".
        if (detailInfo.taskClass.contains("关注")){
            typeNameView.setText("关注对象");
        } else {
            typeNameView.setText(detailInfo.taskClass + "网址");
        }

        typeUrlView.setText(detailInfo.url);

        pendCheckEdit.setText(detailInfo.pendNum+"个任务");
        passedEdit.setText(detailInfo.successNum+"个任务");
        turnDownEdit.setText(detailInfo.errorNum+"个任务");
        // Only a froze value of "0" is shown as normal. Any other string, including an empty one,
        // shows "非正常".
        if (detailInfo.froze.equals("0")) {
            statusEdit.setText("正常");
        } else {
            statusEdit.setText("非正常");
        }

        //  Add text content and image to layout.
        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15,
                getResources().getDisplayMetrics());
        int imgMarginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                11,
                getResources().getDisplayMetrics());
        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                26,
                getResources().getDisplayMetrics());
        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                14,
                getResources().getDisplayMetrics());
        int paddingDescBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10,
                getResources().getDisplayMetrics());
        int imgSide = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                95,
                getResources().getDisplayMetrics());

        // stepTitles, stepDescs and stepImages are filled together in loadDetail. The loop
        // therefore runs once per parsed step and reads the same index from the title and
        // description lists.
        for (int i = 0; i < detailInfo.stepTitles.size(); ++i) {
            // Add step item.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            LinearLayout stepItemLayout = new LinearLayout(this);
            stepItemLayout.setLayoutParams(params);
            stepItemLayout.setOrientation(LinearLayout.VERTICAL);

            TextView stepNumView = new TextView(this);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            stepNumView.setLayoutParams(params);
            // The step number is padded 15dp on the left, 14dp on top and 26dp on the right.
            stepNumView.setPadding(paddingLeft, paddingBottom, paddingTop, 0);
            stepNumView.setText("步骤" + (i + 1));
            stepNumView.setTextSize(16);
            stepNumView.setTextColor(Color.parseColor("#333333"));

            TextView stepTitleView = new TextView(this);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            stepTitleView.setLayoutParams(params);
            // Title and description are indented 26dp on both sides, deeper than the step number.
            stepTitleView.setPadding(paddingTop, paddingLeft, paddingTop, 0);
            stepTitleView.setText(detailInfo.stepTitles.get(i));
            stepTitleView.setTextSize(16);
            stepTitleView.setTextColor(Color.parseColor("#666666"));

            TextView stepDescView = new TextView(this);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            stepDescView.setLayoutParams(params);
            // The description has 20dp above it and 30dp below it.
            stepDescView.setPadding(paddingTop, 2 * paddingDescBottom,
                    paddingTop, 3 * paddingDescBottom);
            stepDescView.setText(detailInfo.stepDescs.get(i));
            stepDescView.setTextSize(16);
            stepDescView.setTextColor(Color.parseColor("#666666"));

            LinearLayout imgLayout = new LinearLayout(this);
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            imgLayout.setLayoutParams(params);
            imgLayout.setOrientation(LinearLayout.HORIZONTAL);
            imgLayout.setPadding(paddingTop, 0, paddingTop, 0);

            LinearLayout.LayoutParams preImgParams = new LinearLayout.LayoutParams(
                    imgSide,
                    imgSide
            );
            // The first two image slots keep an 11dp gap to their right; the third uses
            // lastImgParams with no right margin. Each slot is 95dp square and has 30dp below it.
            preImgParams.setMargins(0, 0, imgMarginLeft, 3 * paddingDescBottom);

            LinearLayout.LayoutParams lastImgParams = new LinearLayout.LayoutParams(
                    imgSide,
                    imgSide
            );
            lastImgParams.setMargins(0, 0, 0, 3 * paddingDescBottom);

            // Multiple image of each step.
            for (int j = 0; j < 3; ++j) {
                // Works out to 3*i + j, so step index 1, slot 2 reads entry 5. This indexing
                // relies on stepImages holding three entries per step, which loadDetail's padding
                // supplies for any step with at most three images.
                int imgId = (i + 1) * 3 - 3 + j;
                // Empty strings are the padding entries, so no ImageView is created for them and
                // the row holds only the real images.
                if (!detailInfo.stepImages.get(imgId).isEmpty()) {
                    ImageView img = new ImageView(this);

                    if (j == 2) {
                        img.setLayoutParams(lastImgParams);
                    } else {
                        img.setLayoutParams(preImgParams);
                    }
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The view id is set to the flat image index.
                    img.setId(imgId);

                    if (detailInfo.stepImages.get(imgId).startsWith("http://")
                            || detailInfo.stepImages.get(imgId).startsWith("https://")) {
                        Glide.with(this)
                                .load(detailInfo.stepImages.get(imgId))
                                .into(img);
                    } else {
                        Glide.with(this)
                                .load("http://" + detailInfo.stepImages.get(imgId))
                                .into(img);
                    }

                    imgLayout.addView(img);
                    // Captured as a final local so the click listener can use it. It holds the
                    // stored string without any added scheme.
                    final String imageUrl = detailInfo.stepImages.get(imgId);
                    img.setClickable(true);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowImageDialog dialog = new ShowImageDialog(TaskPublishDetailActivity.this,
                                    imageUrl);
                            dialog.show();
                        }
                    });
                }
            }

            //  Add View to Parents.
            stepItemLayout.addView(stepNumView);
            stepItemLayout.addView(stepTitleView);
            stepItemLayout.addView(stepDescView);
            stepItemLayout.addView(imgLayout);

            // Each step's group is appended, so step views pile up under stepLayout in step order.
            stepLayout.addView(stepItemLayout);
        }
    }

    private void loadDetail(String taskId) {
        // The loader is given the task id, the stored user id, a platform string and the endpoint.
        // Both listeners are set before request() is called.
        MyPublishInfoLoader task = new MyPublishInfoLoader(taskId,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://tasks.example/api/task.php");
        task.setSuccessListener(new MyPublishInfoLoader.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A fresh object replaces any earlier detailInfo before its fields are filled
                    // from the response's data object.
                    detailInfo = new MyPubDetailInfo();
                    String data = JsonHelper.getStringField(result, "data");
                    detailInfo.id = JsonHelper.getStringField(data, "id");
                    detailInfo.userId = JsonHelper.getStringField(data, "userid");
                    detailInfo.title = JsonHelper.getStringField(data, "title");
                    detailInfo.taskIcon = JsonHelper.getStringField(data, "task_icon");
                    detailInfo.username = JsonHelper.getStringField(data, "username");
                    detailInfo.goldOne = JsonHelper.getStringField(data, "gold_one");
                    detailInfo.originGold = JsonHelper.getStringField(data, "origin_gold");
                    detailInfo.totalGold = JsonHelper.getStringField(data, "totalgold");
                    detailInfo.totalNum = JsonHelper.getStringField(data, "total_num");
                    detailInfo.createTime = JsonHelper.getStringField(data, "create_time");
                    detailInfo.taskClass = JsonHelper.getStringField(data, "class");
                    detailInfo.classId = JsonHelper.getStringField(data, "class_id");
                    detailInfo.need = JsonHelper.getStringField(data, "need");
                    detailInfo.needId = JsonHelper.getStringField(data, "need_id");
                    detailInfo.url = JsonHelper.getStringField(data, "url");
                    detailInfo.successNum = JsonHelper.getStringField(data, "successnum");
                    detailInfo.errorNum = JsonHelper.getStringField(data, "errornum");
                    detailInfo.pendNum = JsonHelper.getStringField(data, "pendnum");
                    detailInfo.froze = JsonHelper.getStringField(data, "froze");
                    detailInfo.completeNum = JsonHelper.getStringField(data, "complete_num");
                    detailInfo.benefeVal = JsonHelper.getStringField(data, "benefe_val");
                    // oper_steps is read as a JSON string and parsed into an array of step
                    // objects. Each step has "title", "describ" and an "image" array of objects
                    // with "img_url".
                    JSONArray stepArray = new JSONArray(JsonHelper.getStringField(data, "oper_steps"));
                    JSONObject imgObject;

                    detailInfo.stepTitles = new ArrayList<>();
                    detailInfo.stepDescs = new ArrayList<>();
                    detailInfo.stepImages = new ArrayList<>();

                    for (int i = 0; i < stepArray.length(); ++i) {
                        JSONObject stepObj = (JSONObject) stepArray.get(i);
                        String stepTitle = stepObj.getString("title");
                        String stepDesc = stepObj.getString("describ");
                        JSONArray imgArray = new JSONArray(stepObj.getString("image"));
                        // Every image URL of a step is appended in order to the single flat
                        // stepImages list.
                        for (int j = 0; j < imgArray.length(); ++j) {
                            imgObject = (JSONObject) imgArray.get(j);
                            String url = imgObject.getString("img_url");
                            detailInfo.stepImages.add(url);
                        }
                        // Pad to three image slots per step.
                        if (imgArray.length() < 3) {
                            for (int j = 0; j < 3 - imgArray.length(); ++j) {
                                detailInfo.stepImages.add("");
                            }
                        }
                        detailInfo.stepTitles.add(stepTitle);
                        detailInfo.stepDescs.add(stepDesc);
                    }
                    // Binding starts only after every step has parsed. A parse failure anywhere
                    // above skips it entirely and is only logged.
                    bindDetail();
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            }
        });
        task.setErrorListener(new MyPublishInfoLoader.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // The error body's "message" is shown as a toast; if it cannot be read, the
                    // failure is only logged.
                    String msg = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(TaskPublishDetailActivity.this, msg);
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            }
        });
        task.request();
    }

    /**
     * Treats the input as Unix seconds and adds a five-second offset before formatting. For
     * example, "1000" becomes 1,000,000 + 5,000 = 1,005,000 ms. That instant is written as
     * "yyyy-MM-dd HH:mm:ss" in the default time zone and then converted by
     * TimeFormatter.formatRelativeTime. Any failure, such as a non-numeric input, returns null.
     */
    private String formatTime(String timeStamp) {
        try {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdr.format(new Date(Long.parseLong(timeStamp) * 1000L + 5 * 1000L));
            String ret = TimeFormatter.formatRelativeTime(time);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void deleteTask(MyPublishInfo info) {
        // The stored user id is passed twice, together with the summary's task id, a platform
        // string and the endpoint.
        TaskDeleter task = new TaskDeleter(YjbApplication.getInstance()
                .getSpUtil().getUserId(), info.id,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://tasks.example/api/task.php");
        task.setSuccessListener(new TaskDeleter.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Setting RESULT_OK before finishing lets a caller that started this activity
                    // for a result tell that the deletion succeeded.
                    TaskPublishDetailActivity.this.setResult(RESULT_OK);
                    TaskPublishDetailActivity.this.finish();
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            }
        });
        task.setErrorListener(new TaskDeleter.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // On failure the activity stays open, and the server's "message" is shown as a
                    // toast.
                    String msg = JsonHelper.getStringField(result, "message");
                    ToastUtils2.showToast(TaskPublishDetailActivity.this, msg);
                } catch (Exception e) {
                    Logger.e(TAG, e.toString());
                }
            }
        });
        // Unlike the two loaders, this request is started with send() rather than request().
        task.send();
    }
}
