/*
 * Shows one submission to a task for review and lets the reviewer pass or reject it. onCreate
 * builds the dialogs, wires the views and the report link, then starts a network load. That load's
 * success callback fills a PassedTaskInfo and binds it to the views; until it succeeds, taskDetail
 * stays null and the report link and image tap do nothing. The pass and reject labels only set
 * reviewStatus, and the confirm button sends it with the description text through submitCheck,
 * which on success sets a result code for the caller and finishes. Failures of either request
 * appear as a short-lived failure tip.
 */
package com.syvevel.im.tryant.module.task;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import com.syvevel.im.tryant.customview.task.ShowImageDialog;
import com.syvevel.im.tryant.model.task.CheckListInfo;
import com.syvevel.im.tryant.model.task.PassedTaskInfo;
import com.syvevel.im.tryant.request.ReviewLoader;
import com.syvevel.im.tryant.request.SetReviewDoneRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.util.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCheckActivity extends Activity implements View.OnClickListener {
  /**
   * Intent extra key holding the id of the submission to review; onCreate reads it from the
   * intent's extras, so the launching intent must carry it.
   */
  public static final String EXTRA_CHECK_TASK_ID = "check_task_id";

  private static final String TAG = "TaskCheckActivity";

  /**
   * Review decision codes sent to the server as strings: 2 rejects the submission and 3 passes it.
   * bindTaskDetail compares the loaded reviewstatus against the same values, plus "1".
   */
  private static final int TURN_STATUS = 2;
  private static final int PASS_STATUS = 3;

  private String checkTaskId;

  private ImageView backImage;
  private TextView reportMessageText;
  private TextView reportTakerText;
  private TextView sureText;
  private ImageView taskIconImage;
  private TextView submitUserNameText;
  private TextView submitTimeText;
  private TextView goldNumText;
  private ImageView vipImage;
  private TextView taskTitleText;
  private TextView submitResultText;
  private ImageView resultImage;
  private TextView passText;
  private TextView turnText;
  private EditText descEdit;

  private Handler handler;

  /**
   * Current choice sent by the confirm button; it starts as pass, so confirming without tapping
   * either label passes the submission.
   */
  private int reviewStatus = PASS_STATUS;
  /**
   * Set by the load callback, and set back to null if parsing or binding throws; the report link
   * and image tap check it before use.
   */
  private PassedTaskInfo taskDetail;
  /**
   * Created once in createDialogs and reused: shown while loading or submitting, and dismissed in
   * each request callback.
   */
  private QMUITipDialog loadingDialog;
  private QMUITipDialog successDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置竖屏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //透明状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    setContentView(R.layout.activity_task_check);

    // The dialogs must exist before show() here and before any request callback calls dismiss() on
    // them.
    createDialogs();
    loadingDialog.show();

    // Pan mode shifts the window so the focused description box stays above the keyboard instead
    // of the layout being resized.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    checkTaskId = getIntent().getExtras().getString(EXTRA_CHECK_TASK_ID);
    this.initViews();
    this.initReportTaker();
    this.loadTaskDetail(checkTaskId);
    // showTip posts each tip's dismissal on this handler.
    handler = new Handler();
  }

  private void initViews() {
    backImage = (ImageView)findViewById(R.id.back_task);
    reportMessageText = (TextView)findViewById(R.id.report_reply_message_tv);
    sureText = (TextView)findViewById(R.id.sure_tv);
    taskIconImage = (ImageView)findViewById(R.id.task_icon_img);
    submitUserNameText = (TextView)findViewById(R.id.sub_uname_tv);
    submitTimeText = (TextView)findViewById(R.id.sub_time_tv);
    goldNumText = (TextView)findViewById(R.id.vip_gold_num);
    vipImage = (ImageView)findViewById(R.id.vip_img);
    taskTitleText = (TextView)findViewById(R.id.task_title_tv);
    submitResultText = (TextView)findViewById(R.id.submit_result_tv);
    resultImage = (ImageView)findViewById(R.id.result_img);
    passText = (TextView)findViewById(R.id.pass_tv);
    turnText = (TextView)findViewById(R.id.turn_tv);
    descEdit = (EditText)findViewById(R.id.desc_edt);
    reportTakerText = (TextView)findViewById(R.id.report_taker);

    backImage.setClickable(true);
    backImage.setOnClickListener(this);
    sureText.setClickable(true);
    sureText.setOnClickListener(this);
    passText.setClickable(true);
    passText.setOnClickListener(this);
    turnText.setClickable(true);
    turnText.setOnClickListener(this);
    resultImage.setClickable(true);
    resultImage.setOnClickListener(this);
  }

  /**
   * Builds the "report this participant" link. The underline and colour spans cover characters 0
   * to 2 with the end exclusive, so only the first two characters, 举报, are styled. The link
   * becomes visible only when bindTaskDetail sees review status "1".
   */
  private void initReportTaker() {
    SpannableString spannableString = new SpannableString("举报该参与者");
    UnderlineSpan underlineSpan = new UnderlineSpan();
    spannableString.setSpan(underlineSpan, 0, 2,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    ForegroundColorSpan colorSpan =
        new ForegroundColorSpan(Color.parseColor("#ff783c"));
    spannableString.setSpan(colorSpan, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    reportTakerText.setText(spannableString);

    reportTakerText.setClickable(true);
    reportTakerText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Before the load succeeds there is no title or user name to pass on, so the tap is
        // ignored.
        if (taskDetail == null) {
          return;
        }
        Intent intent =
            new Intent(TaskCheckActivity.this, ReportTakerActivity.class);
        intent.putExtra("check_id", checkTaskId);
        intent.putExtra("task_title", taskDetail.title);
        intent.putExtra("taker_user_name",
            taskDetail.username);
        TaskCheckActivity.this.startActivity(intent);
      }
    });
  }

  private void createDialogs() {
    loadingDialog = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("加载中...")
                        .create();
    successDialog = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                        .setTipWord("提交成功")
                        .create();
  }

  /**
   * Builds a fresh failure-style dialog on each call and dismisses it 1500 ms later through
   * handler, so tips shown in quick succession each close on their own timer.
   */
  private void showTip(String tip) {
    final QMUITipDialog tipDialog =
        new QMUITipDialog.Builder(this)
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
    switch (v.getId()) {
    case R.id.back_task:
      this.finish();
      break;
    case R.id.sure_tv:
      // Both branches send the current reviewStatus, and an empty description goes out as an empty
      // string. For example, after tapping the reject label and typing nothing, the request
      // carries status "2" and describe "".
      if (descEdit.getText().toString().isEmpty()) {
        submitCheck(checkTaskId, String.valueOf(reviewStatus), "");
      } else {
        submitCheck(checkTaskId, String.valueOf(reviewStatus),
            descEdit.getText().toString());
      }
      break;
    case R.id.result_img:
      if (taskDetail != null && !taskDetail.imageUrl.isEmpty()) {
        ShowImageDialog showImageDialog = new ShowImageDialog(
            TaskCheckActivity.this, "http://" + taskDetail.imageUrl);
        showImageDialog.show();
      }
      break;
    // The two labels act as a radio pair: the tapped one gets the selected background and orange
    // text, the other reverts to grey, and reviewStatus follows the tapped one.
    case R.id.pass_tv:
      passText.setBackgroundResource(R.drawable.choose_click_icon);
      passText.setTextColor(Color.parseColor("#ff783c"));
      turnText.setBackgroundResource(R.drawable.choose_hl_icon);
      turnText.setTextColor(Color.parseColor("#666666"));
      reviewStatus = PASS_STATUS;
      break;
    case R.id.turn_tv:
      passText.setBackgroundResource(R.drawable.choose_hl_icon);
      passText.setTextColor(Color.parseColor("#666666"));
      turnText.setBackgroundResource(R.drawable.choose_click_icon);
      turnText.setTextColor(Color.parseColor("#ff783c"));
      reviewStatus = TURN_STATUS;
      break;
    }
  }

  /**
   * Fills the views from taskDetail, which the load callback sets just before calling this. The
   * status checks then fix the screen mode: "1" reveals the report link, "2" shows only the reject
   * choice and "3" only the pass choice. In the "2" and "3" modes the confirm button is hidden and
   * the stored description is shown read-only, so a submission already reviewed cannot be sent
   * again from here.
   */
  private void bindTaskDetail() {
    Glide.with(TaskCheckActivity.this)
        .load("http://" + taskDetail.taskIcon)
        .placeholder(R.drawable.task_icon_85)
        .into(taskIconImage);
    submitUserNameText.setText(taskDetail.username);
    submitTimeText.setText(formatTime(taskDetail.createTime));
    // gold is a String, so setText shows it as text rather than treating it as a resource id.
    goldNumText.setText(taskDetail.gold);
    taskTitleText.setText(taskDetail.title);
    submitResultText.setText(taskDetail.content);
    Glide.with(TaskCheckActivity.this)
        .load("http://" + taskDetail.imageUrl)
        .into(resultImage);
    // The reply message view keeps its layout visibility unless the detail carries a non-empty
    // report message.
    if (!TextUtils.isEmpty(taskDetail.reportMsg)) {
      reportMessageText.setText(taskDetail.reportMsg);
      reportMessageText.setVisibility(View.VISIBLE);
    }
    if ("1".equals(taskDetail.reviewStatus)) {
      // 显示举报该参与者
      reportTakerText.setVisibility(View.VISIBLE);
    }
    if ("2".equals(taskDetail.reviewStatus)) {
      // 显示驳回状态
      passText.setVisibility(View.GONE);
      turnText.setTextColor(Color.parseColor("#ff783c"));
      turnText.setBackgroundResource(R.drawable.choose_click_icon);
      reportTakerText.setVisibility(View.GONE);
      sureText.setVisibility(View.GONE);
      descEdit.setText(taskDetail.describe);
      descEdit.setEnabled(false);
    }
    if ("3".equals(taskDetail.reviewStatus)) {
      // 显示通过状态
      turnText.setVisibility(View.GONE);
      reportTakerText.setVisibility(View.GONE);
      sureText.setVisibility(View.GONE);
      descEdit.setText(taskDetail.describe);
      descEdit.setEnabled(false);
    }
  }

  /**
   * Loads the submission detail for the current user id; both callbacks dismiss the loading dialog
   * shown in onCreate.
   */
  private void loadTaskDetail(String taskId) {
    ReviewLoader loader = new ReviewLoader(
        taskId, YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
        "http://server.example/api/task.php");
    loader.setSuccessListener(new ReviewLoader.SuccessListener() {

      @Override
      public void onSuccess(String result) {
        try {
          taskDetail = new PassedTaskInfo();
          // The "data" field is read as a string and then queried again, so it holds the nested
          // detail object that every field below is taken from.
          String code = JsonHelper.getStringField(result, "data");
          taskDetail.id = JsonHelper.getStringField(code, "id");
          taskDetail.submitId = JsonHelper.getStringField(code, "submitid");
          taskDetail.releaseId = JsonHelper.getStringField(code, "releaseid");
          taskDetail.publishId = JsonHelper.getStringField(code, "publishid");
          taskDetail.gold = JsonHelper.getStringField(code, "gold_one");
          taskDetail.content = JsonHelper.getStringField(code, "content");
          // An empty image field leaves imageUrl empty, which the image tap checks. Otherwise the
          // field is parsed as a JSON array and only the first entry's img_url is kept, so
          // [{"img_url":"a/b.jpg"},{"img_url":"c.jpg"}] gives "a/b.jpg". An empty array throws at
          // get(0) and lands in the catch block.
          if (JsonHelper.getStringField(code, "image").isEmpty()) {
            taskDetail.imageUrl = "";
          } else {
            JSONArray jsonArray = new JSONArray(
                JsonHelper.getStringField(code, "image"));
            JSONObject imgJson = (JSONObject)jsonArray.get(0);
            taskDetail.imageUrl = imgJson.getString("img_url");
          }
          taskDetail.taskIcon = JsonHelper.getStringField(code, "task_icon");
          taskDetail.describe = JsonHelper.getStringField(code, "describe");
          taskDetail.reviewStatus =
              JsonHelper.getStringField(code, "reviewstatus");
          taskDetail.reportMsg = JsonHelper.getStringField(code, "report_msg");
          taskDetail.createTime =
              JsonHelper.getStringField(code, "create_time");
          taskDetail.title = JsonHelper.getStringField(code, "title");
          taskDetail.username = JsonHelper.getStringField(code, "username");
          TaskCheckActivity.this.bindTaskDetail();
        } catch (Exception e) {
          e.printStackTrace();
          Logger.log(TAG, e.toString());
          taskDetail = null;
          showTip("系统出错");
        } finally {
          loadingDialog.dismiss();
        }
      }
    });
    loader.setErrorListener(new ReviewLoader.ErrorListener() {

      @Override
      public void onError(String error) {
        try {
          loadingDialog.dismiss();
          // The error string is either a marker or a server body. Empty gives the system error
          // tip, "noNetwork" the network error tip and "sendError" the request failed tip. Any
          // other string is read as JSON and its "message" field is shown, falling back to the
          // system error tip when that field is empty.
          if (TextUtils.isEmpty(error)) {
            showTip("系统出错");
          } else if ("noNetwork".equals(error)) {
            showTip("网络出错");
          } else if ("sendError".equals(error)) {
            showTip("请求失败");
          } else {
            String message = JsonHelper.getStringField(error, "message");
            if (!TextUtils.isEmpty(message)) {
              showTip(message);
            } else {
              showTip("系统出错");
            }
          }
        } catch (Exception e) {
          loadingDialog.dismiss();
          e.printStackTrace();
          Logger.log(TAG, e.toString());
        }
      }
    });
    loader.send();
  }

  /**
   * Sends the review decision; status is one of the two status codes as a string, and the current
   * user id fills two argument positions.
   */
  private void submitCheck(String id, final String status, String describe) {
    loadingDialog.show();
    SetReviewDoneRequest request = new SetReviewDoneRequest(
        YjbApplication.getInstance().getSpUtil().getUserId(), id, status, describe,
        YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
        "http://server.example/api/task.php");
    request.setSuccessListener(new SetReviewDoneRequest.SuccessListener() {
      @Override
      public void onSuccess(String result) {
        try {
          loadingDialog.dismiss();
          CheckListInfo checkListInfo = new CheckListInfo();
          checkListInfo.taskId = checkTaskId;
          // The caller learns the outcome from the result code: 11 after a rejection ("2") and 12
          // after a pass ("3"). Any other status finishes with no result code set here.
          if ("2".equals(status)) {
            checkListInfo.reviewStatus = 2;
            TaskCheckActivity.this.setResult(11);
          } else if ("3".equals(status)) {
            checkListInfo.reviewStatus = 1;
            TaskCheckActivity.this.setResult(12);
          }
          TaskCheckActivity.this.finish();
        } catch (Exception e) {
          e.printStackTrace();
          Logger.log(TAG, e.toString());
          loadingDialog.dismiss();
        }
      }
    });
    request.setErrorListener(new SetReviewDoneRequest.ErrorListener() {
      @Override
      public void onError(String error) {
        try {
          loadingDialog.dismiss();
          if (TextUtils.isEmpty(error)) {
            showTip("系统出错");
          } else if ("noNetwork".equals(error)) {
            showTip("网络出错");
          } else if ("sendError".equals(error)) {
            showTip("请求失败");
          } else {
            String message = JsonHelper.getStringField(error, "message");
            if (!TextUtils.isEmpty(message)) {
              showTip(message);
            } else {
              showTip("系统出错");
            }
          }
        } catch (Exception e) {
          loadingDialog.dismiss();
          e.printStackTrace();
          Logger.log(TAG, e.toString());
        }
      }
    });
    request.send();
  }

  /**
   * Converts a Unix-seconds string to milliseconds, adds 5000 ms, and formats it as yyyy-MM-dd
   * HH:mm:ss in the device time zone before TimeFormatter turns it into relative text. For
   * "1600000000" the Date is at 1600000005000 ms. A non-numeric value is caught, and null is
   * returned.
   */
  private String formatTime(String createTime) {
    String finalString = null;
    try {
      SimpleDateFormat formatter =
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      Date date =
          new Date(Long.parseLong(createTime) * 1000 + 5000);
      String timeStr = formatter.format(date);
      finalString = TimeFormatter.formatRelativeTime(timeStr);

    } catch (Exception e) {
      e.printStackTrace();
      Logger.log(TAG, e.toString());
    }
    return finalString;
  }

}
