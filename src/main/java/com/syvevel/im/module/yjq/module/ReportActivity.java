/*
 * Lets the user report a dynamic, named by the "dynamic_id" intent extra, by picking one of six
 * reasons and typing an optional description, then sends it with DynamicReportRequest. The reason
 * buttons route through onClick into selectReason, which keeps one button checked and stores the
 * matching text in the reason field. The submit button passes that field, the trimmed description
 * and dynamicId to submitReport. Layout and focus listeners scroll the form so the description box
 * stays in view while the keyboard is open. A success response shows a toast and closes the
 * screen, and a failure is turned into a toast chosen by its error code.
 */
package com.syvevel.im.module.yjq.module;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.request.DynamicReportRequest;
import com.syvevel.im.utils.DensityUtil;
import com.syvevel.im.utils.ToastUtils2;

public class ReportActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ReportActivity";
    private String dynamicId;
    private View statusView;
    private ImageView backImg;
    /**
     * Holds the request in flight; each submit replaces it with a new request, and both response
     * listeners cancel and clear it when they finish.
     */
    private DynamicReportRequest reportRequest;
    private TextView submitTv;
    private RadioButton fakeMsgTv; //虚假信息
    private RadioButton sexyMsgTv; //色情低俗
    private RadioButton garbageMsgTv; //垃圾营销
    private RadioButton unlawfulMsgTv; //违法信息
    private RadioButton harmfulMsgTv; //有害信息
    private RadioButton personAttackMsgTv; //人身攻击信息

    private EditText msgEdt;
    private TextView msgCountTv;
    private ScrollView scrollView;

    /**
     * Reason sent on submit; its default matches what selectReason(0) assigns, so submitting
     * without tapping a reason reports the first button's reason.
     */
    private String reason = "不实信息";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // On KitKat and later content is drawn beneath a translucent status bar; below KitKat this
        // flag is not set and statusView is hidden further down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_yjq_report);
        // initViews must run before statusView is touched and before initListeners, which attaches
        // to msgEdt and scrollView.
        initViews();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            statusView.setVisibility(View.GONE);
        // Stays null if the launching intent carries no "dynamic_id", and is passed to the request
        // as is.
        dynamicId = getIntent().getStringExtra("dynamic_id");
        initListeners();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which changes the visible
        // frame that isKeyboardShown measures and triggers the layout listener.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Binds every view and makes this activity the click handler for the back image, the submit
     * text and all six reason buttons.
     */
    private void initViews() {
        backImg = (ImageView) findViewById(R.id.back_img);
        statusView = findViewById(R.id.status_view);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        fakeMsgTv = (RadioButton) findViewById(R.id.fake_msg_tv);
        sexyMsgTv = (RadioButton) findViewById(R.id.sexy_msg_tv);
        garbageMsgTv = (RadioButton) findViewById(R.id.garbage_msg_tv);
        unlawfulMsgTv = (RadioButton) findViewById(R.id.unlawful_msg_tv);
        harmfulMsgTv = (RadioButton) findViewById(R.id.harmfull_msg_tv);
        personAttackMsgTv = (RadioButton) findViewById(R.id.person_attack_msg_tv);
        msgEdt = (EditText) findViewById(R.id.msg_edt);
        msgCountTv = (TextView) findViewById(R.id.msg_count_tv);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        submitTv.setClickable(true);
        submitTv.setOnClickListener(this);
        fakeMsgTv.setClickable(true);
        fakeMsgTv.setOnClickListener(this);
        sexyMsgTv.setClickable(true);
        sexyMsgTv.setOnClickListener(this);
        garbageMsgTv.setClickable(true);
        garbageMsgTv.setOnClickListener(this);
        unlawfulMsgTv.setClickable(true);
        unlawfulMsgTv.setOnClickListener(this);
        harmfulMsgTv.setClickable(true);
        harmfulMsgTv.setOnClickListener(this);
        personAttackMsgTv.setClickable(true);
        personAttackMsgTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The six reason buttons map to indices 0 to 5 in the same order that selectReason uses.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.submit_tv:
                // Submits whatever reason is currently stored; the description is trimmed, so text
                // of only spaces becomes an empty string.
                submitReport(dynamicId, reason, msgEdt.getText().toString().trim());
                break;
            case R.id.fake_msg_tv:
                selectReason(0);
                break;
            case R.id.sexy_msg_tv:
                selectReason(1);
                break;
            case R.id.garbage_msg_tv:
                selectReason(2);
                break;
            case R.id.unlawful_msg_tv:
                selectReason(3);
                break;
            case R.id.harmfull_msg_tv:
                selectReason(4);
                break;
            case R.id.person_attack_msg_tv:
                selectReason(5);
                break;
        }
    }

    private void initListeners() {
        msgEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the trimmed length against 200, so surrounding spaces are not counted:
                // typing "  ab " shows 2/200.
                msgCountTv.setText(s.toString().trim().length()+"/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs on every layout pass, including the resize when the keyboard opens or closes.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // isKeyboardShown is true while the keyboard is closed, so the first branch
                // scrolls back to the top and the keyboard-open branch scrolls down only if the
                // description box has focus.
                if (isKeyboardShown()) {
                    //键盘关闭的处理
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    //键盘打开的处理
                    if (msgEdt.isFocused())
                        scrollView.smoothScrollTo(0, DensityUtil.dip2px(ReportActivity.this, 190.0F));
                }
            }
        });
        // Scrolls the description box into view whenever focus changes and it holds focus,
        // independent of any layout pass.
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (msgEdt.isFocused())
                    scrollView.smoothScrollTo(0, DensityUtil.dip2px(ReportActivity.this, 190.0F));
            }
        });
    }

    // Returns true while the soft keyboard takes no more than a quarter of the screen, i.e. it is closed.
    private boolean isKeyboardShown() {
        // Worked example on a 1920 px root view with r.top at 72: keyboard closed gives r.bottom
        // 1920, so keypadHeight is -72, at most 480, and the result is true; keyboard open with
        // r.bottom 1100 gives 748, over 480, and false.
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        scrollView.getWindowVisibleDisplayFrame(r);
        int screenHeight = scrollView.getRootView().getHeight();
        int keypadHeight = screenHeight - r.bottom - r.top;
        return keypadHeight <= screenHeight / 4;
    }

    /**
     * Keeps exactly one reason selected by hand: clears the drawable and checked state of all six
     * buttons first, then marks the button for index and stores its reason text. An index outside
     * 0 to 5 leaves every button unchecked and reason unchanged.
     */
    private void selectReason(int index) {
        fakeMsgTv.setButtonDrawable(R.drawable.report_unsel_reason);
        sexyMsgTv.setButtonDrawable(R.drawable.report_unsel_reason);
        garbageMsgTv.setButtonDrawable(R.drawable.report_unsel_reason);
        unlawfulMsgTv.setButtonDrawable(R.drawable.report_unsel_reason);
        harmfulMsgTv.setButtonDrawable(R.drawable.report_unsel_reason);
        personAttackMsgTv.setButtonDrawable(R.drawable.report_unsel_reason);
        fakeMsgTv.setChecked(false);
        sexyMsgTv.setChecked(false);
        garbageMsgTv.setChecked(false);
        unlawfulMsgTv.setChecked(false);
        harmfulMsgTv.setChecked(false);
        personAttackMsgTv.setChecked(false);
        switch (index) {
            case 0:
                fakeMsgTv.setButtonDrawable(R.drawable.report_sel_reason);
                fakeMsgTv.setChecked(true);
                reason = "不实信息";
                break;
            case 1:
                sexyMsgTv.setButtonDrawable(R.drawable.report_sel_reason);
                sexyMsgTv.setChecked(true);
                reason = "色情低俗";
                break;
            case 2:
                garbageMsgTv.setButtonDrawable(R.drawable.report_sel_reason);
                garbageMsgTv.setChecked(true);
                reason = "垃圾营销";
                break;
            case 3:
                unlawfulMsgTv.setButtonDrawable(R.drawable.report_sel_reason);
                unlawfulMsgTv.setChecked(true);
                reason = "违法信息";
                break;
            case 4:
                harmfulMsgTv.setButtonDrawable(R.drawable.report_sel_reason);
                harmfulMsgTv.setChecked(true);
                reason = "有害信息";
                break;
            case 5:
                personAttackMsgTv.setButtonDrawable(R.drawable.report_sel_reason);
                personAttackMsgTv.setChecked(true);
                reason = "人身攻击";
                break;
        }
    }

    /**
     * Builds a new request from the stored user identifier, user id and phone info plus the report
     * fields, and sets both listeners before sendRequest is called.
     */
    private void submitReport(String dynamicId, String reason, String description) {
        reportRequest = new DynamicReportRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                dynamicId,reason, description, YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(),
                "http://server.example/api/dynamic.php");
        reportRequest.setSuccessListener(new DynamicReportRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try{
                    ToastUtils2.showToast(ReportActivity.this, "举报成功！");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                } finally {
                    if (reportRequest != null) {
                        reportRequest.cancel();
                        reportRequest = null;
                    }
                }
            }
        });

        reportRequest.setFailListener(new DynamicReportRequest.FailListener() {
            @Override
            public void onFail(String errorMsg) {
                try{
                    // "noNetwork" is dropped without a toast and "sendError" gets its own message;
                    // any other errorMsg is read as JSON for its "code" field.
                    if (errorMsg.equals("noNetwork")) return;
                    if (errorMsg.equals("sendError")) {
                        ToastUtils2.showToast(ReportActivity.this, "发送请求失败");
                        return;
                    }

                    // Codes 300, 400, 404, 405 and 600 each get a fixed message and return; any
                    // other code falls through to the generic message with the code appended.
                    if (JsonHelper.getString2(errorMsg, "code").equals("300")){
                        ToastUtils2.showToast(ReportActivity.this, "缺少必要参数");
                        return;
                    }
                    if (JsonHelper.getString2(errorMsg, "code").equals("400")){
                        ToastUtils2.showToast(ReportActivity.this, "举报失败，错误代码400");
                        return;
                    }
                    if (JsonHelper.getString2(errorMsg, "code").equals("404")) {
                        ToastUtils2.showToast(ReportActivity.this, "无效请求");
                        return;
                    }
                    if (JsonHelper.getString2(errorMsg, "code").equals("405")) {
                        ToastUtils2.showToast(ReportActivity.this, "用户不存在");
                        return;
                    }
                    if (JsonHelper.getString2(errorMsg, "code").equals("600")) {
                        ToastUtils2.showToast(ReportActivity.this, "非法访问");
                        return;
                    }
                    ToastUtils2.showToast(ReportActivity.this, "服务器出错，错误代码" + JsonHelper.getString2(errorMsg, "code"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                } finally {
                    if (reportRequest != null) {
                        reportRequest.cancel();
                        reportRequest = null;
                    }
                }
            }
        });

        reportRequest.sendRequest();
    }

}
