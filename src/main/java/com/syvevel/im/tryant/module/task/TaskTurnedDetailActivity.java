/*
 * Shows one submitted task for review, identified by a check id in the launching intent. onCreate
 * configures the window, binds views, then calls loadDetail. loadDetail sends a ReviewLoader
 * request: its success callback parses the nested "data" JSON into taskDetail and fills the views,
 * and its error callback toasts the server's message. The back view closes the screen, and the
 * result image opens in a dialog once a URL was parsed.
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
import com.syvevel.im.tryant.request.ReviewLoader;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.task.PassedTaskInfo;
import com.syvevel.im.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskTurnedDetailActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "TaskTurnedDetailActivit";
    /**
     * The launching intent must carry extras holding this key, because onCreate reads the extras
     * directly without a null check.
     */
    public static final String EXTRA_PASSED_CHECK_ID = "passed_check_id";
    private String checkId;
    /**
     * Stays null until a success callback runs. Each successful load replaces it with a freshly
     * parsed object.
     */
    private PassedTaskInfo taskDetail;
    private ImageView backView;
    private TextView  sureView;
    private ImageView taskIconView;
    private TextView  subUnameView;
    private TextView  subTimeView;
    private TextView  vipGoldNumView;
    private ImageView vipView;
    private TextView  taskTitleView;
    private TextView  submitResultView;
    private ImageView resultImageView;
    private TextView  passView;
    private TextView  turnView;
    private EditText descEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor calls requestWindowFeature, which Android only accepts before
        // setContentView, so this order must be kept.
        setStatusBarColor();
        setContentView(R.layout.activity_task_turned);
        // Pan mode shifts the window so the focused description field stays above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Bundle extras = getIntent().getExtras();
        checkId = extras.getString(EXTRA_PASSED_CHECK_ID);

        initViews();
        loadDetail(checkId);
    }

    private void initViews(){
        backView = (ImageView)findViewById(R.id.back_task);
        sureView = (TextView) findViewById(R.id.sure_tv);
        taskIconView = (ImageView)findViewById(R.id.task_icon_img);
        subUnameView = (TextView)findViewById(R.id.sub_uname_tv);
        subTimeView = (TextView)findViewById(R.id.sub_time_tv);
        vipGoldNumView = (TextView)findViewById(R.id.vip_gold_num);
        vipView = (ImageView)findViewById(R.id.vip_img);
        taskTitleView = (TextView)findViewById(R.id.task_title_tv);
        submitResultView = (TextView)findViewById(R.id.submit_result_tv);
        resultImageView = (ImageView)findViewById(R.id.result_img);
        passView = (TextView)findViewById(R.id.pass_tv);
        turnView = (TextView)findViewById(R.id.turn_tv);
        descEditText = (EditText)findViewById(R.id.desc_edt);

        backView.setClickable(true);
        backView.setOnClickListener(this);
        sureView.setClickable(true);
        sureView.setOnClickListener(this);
        resultImageView.setClickable(true);
        resultImageView.setOnClickListener(this);
        turnView.setClickable(true);
        turnView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_task:
                this.finish();
                break;
            case R.id.result_img:
                // The null check covers clicks that arrive before the response is parsed. An empty
                // imageUrl means the response carried no image.
                if (taskDetail != null && !taskDetail.imageUrl.isEmpty()) {
                    new ShowImageDialog(this, taskDetail.imageUrl).show();
                }
                break;
        }
    }

    private void fillViews(){
        Glide.with(this).load("http://" + taskDetail.taskIcon).placeholder(R.drawable.task_icon_85).into(taskIconView);
        subUnameView.setText(taskDetail.username);
        // formatTime returns null for a non-numeric time, and setText treats null as empty text.
        subTimeView.setText(formatTime(taskDetail.createTime));
        // goldOne is a String, so this calls the text overload. An int here would be read as a
        // resource id.
        vipGoldNumView.setText(taskDetail.goldOne);
        taskTitleView.setText(taskDetail.title);
        submitResultView.setText(taskDetail.content);
        Glide.with(this).load("http://" + taskDetail.imageUrl).into(resultImageView);
        descEditText.setText(taskDetail.description);
    }

    private void loadDetail(String idChecked){
        String url = "https://tasks.example/api/task.php";
        // Despite the name, this holds the stored login token handed to the loader.
        String path = YjbApplication.getInstance().getSpUtil().getToken();
        ReviewLoader loader = new ReviewLoader(idChecked, path, "Android", url);
        loader.setSuccessListener(new ReviewLoader.SuccessListener() {
            @Override
            public void onSuccess(String detailInfo) {
                try {
                    taskDetail = new PassedTaskInfo();

                    // Every field is read from the "data" string. If any step throws, the catch
                    // only logs it, so fillViews is skipped and taskDetail keeps whatever was
                    // parsed up to that point.
                    String dataField = JsonHelper.getStringField(detailInfo, "data");
                    taskDetail.id = JsonHelper.getStringField(dataField, "id");
                    taskDetail.submitId = JsonHelper.getStringField(dataField, "submitid");
                    taskDetail.releaseId = JsonHelper.getStringField(dataField, "releaseid");
                    taskDetail.publishId = JsonHelper.getStringField(dataField, "publishid");
                    taskDetail.goldOne = JsonHelper.getStringField(dataField, "gold_one");
                    taskDetail.content = JsonHelper.getStringField(dataField, "content");
                    // "image" holds a JSON array string, and only the first element's img_url is
                    // kept. For example, [{"img_url":"a/b.jpg"}] gives "a/b.jpg", and an empty
                    // field gives "".
                    if (JsonHelper.getStringField(dataField, "image").isEmpty())
                        taskDetail.imageUrl = "";
                    else {
                        JSONArray imageArray = new JSONArray(JsonHelper.getStringField(dataField, "image"));
                        // An empty array "[]" makes get(0) throw, which aborts the rest of the
                        // parse.
                        JSONObject imageObj = (JSONObject) imageArray.get(0);
                        taskDetail.imageUrl = imageObj.getString("img_url");
                    }
                    taskDetail.taskIcon = JsonHelper.getStringField(dataField, "task_icon");
                    taskDetail.description = JsonHelper.getStringField(dataField, "describe");

                    taskDetail.reviewStatus = JsonHelper.getStringField(dataField, "reviewstatus");
                    taskDetail.createTime = JsonHelper.getStringField(dataField, "create_time");
                    taskDetail.title = JsonHelper.getStringField(dataField, "title");
                    taskDetail.username = JsonHelper.getStringField(dataField, "username");

                    fillViews();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
            }
        });
        loader.setErrorListener(new ReviewLoader.ErrorListener() {
            @Override
            public void onError(String errorInfo) {
                try {
                    // The error payload is read for its "message" field. If that read throws, the
                    // error is only logged and no toast appears.
                    ToastUtils2.showToast(TaskTurnedDetailActivity.this, JsonHelper.getStringField(errorInfo, "message"));
                } catch (Exception e){
                    Logger.log(TAG, e.toString());
                }
            }
        });
        // Both listeners are attached before send, so any response has a handler.
        loader.send();
    }

    /**
     * Returns null when the value is not a whole number of seconds. Example: "1700000000" becomes
     * 1700000000 * 1000 = 1700000000000 ms, which is formatted and then turned into relative
     * text.
     */
    private String formatTime(String serverTimeStamp){
        try {
            // SimpleDateFormat uses the device's default time zone and locale. The text therefore
            // shows local time, in the form TimeFormatter.formatRelativeTime receives.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // server time is in seconds
            long serverTs = Long.parseLong(serverTimeStamp) * 1000;
            String dateString = format.format(new Date(serverTs));
            return TimeFormatter.formatRelativeTime(dateString);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the title bar, forces portrait, and on API 19 and later makes the status bar
     * translucent; it sets no colour itself.
     */
    private void setStatusBarColor(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int position = this.getRequestedOrientation();
        // Orientation is only requested when it is not already portrait.
        if(position!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), hence the version check.
        if (Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
