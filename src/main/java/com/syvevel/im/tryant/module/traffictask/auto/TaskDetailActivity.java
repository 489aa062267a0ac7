/*
 * Shows a task's detail page: it asks the server for a URL tied to the stored user id and loads
 * that URL into a WebView configured for zoom and page-width layout. A loading dialog covers the
 * request; on any failure the WebView is hidden and a fail layout with a retry button appears, and
 * the retry button re-shows the dialog and repeats the request. The latest request is kept so
 * onDestroy can cancel it before the WebView is destroyed.
 */
package com.syvevel.im.tryant.module.traffictask.auto;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.TaskDetailRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 任务详情
 */

public class TaskDetailActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "TaskDetailActivity";
    private ImageView back_btn;
    private WebView webView;
    private String token;
    private LinearLayout loadFailLayout;
    private Button loadFailButton;
    private LoadingDialog2 loadingDialog;
    /**
     * Holds only the most recent request; each retry replaces it, and onDestroy cancels whichever
     * one is current.
     */
    private TaskDetailRequest taskRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        }
        // Applied on every device from API 19 up, with no placeholder view adjusted.
        if (Build.VERSION.SDK_INT >= 19) {//19为Android的api
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_task_detail);
        // Created and shown before the first request; the request's callbacks and the retry button
        // share this one instance.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.show();
        initViews();
        loadTaskUrl();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        back_btn = (ImageView) findViewById(R.id.back_task_detail);
        webView = (WebView) findViewById(R.id.task_detail_wb);
        loadFailLayout = (LinearLayout) findViewById(R.id.load_fail_layout);
        loadFailButton = (Button) findViewById(R.id.load_fail_btn);

        back_btn.setClickable(true);
        back_btn.setOnClickListener(this);
        loadFailButton.setOnClickListener(this);

        // JavaScript is enabled, and the wide viewport with overview mode fits the page to the
        // screen width, while pinch zoom works without on-screen zoom buttons.
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);  //设置支持javascript脚本
        ws.setJavaScriptCanOpenWindowsAutomatically(false);  //不让它自动弹出窗口

        ws.setSupportZoom(true);
        ws.setSupportMultipleWindows(true);

        ws.setBuiltInZoomControls(true);  //设置缩放控件
        ws.setDisplayZoomControls(false);  //不显示缩放的图标控件
        ws.setUseWideViewPort(true);  //缩放至屏幕大小
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//只适应一列宽度
        ws.setLoadWithOverviewMode(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_task_detail:
                finish();
                break;
            case R.id.load_fail_btn:
                // Shows the dialog again only if it is not already showing, then swaps the fail
                // layout back to the WebView before re-requesting.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                loadFailLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                loadTaskUrl();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request that may still be pending so its callbacks do not touch views of a
        // finished screen.
        if (taskRequest != null) {
            taskRequest.cancel();
        }
        webView.destroy();
    }

    /**
     * 加载任务url
     */
    private void loadTaskUrl() {
        // The stored user id is sent in both id slots of the request.
        token = YjbApplication.getInstance().getSpUtil().getUserId();
        taskRequest = new TaskDetailRequest(token, token,
                "Android", "http://api.example/api/traffic.php");
        taskRequest.setSuccessListener(new TaskDetailRequest.TaskDetailSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String resultUrl = JsonHelper.getStringField(response, "data");
                    // Setting a WebViewClient whose overrides defer to the base class keeps
                    // followed links loading inside this WebView rather than handing them to
                    // another app.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });
                    // A URL without a scheme gets an http scheme prepended before loading.
                    if (!resultUrl.startsWith("http://") && !resultUrl.startsWith("https://")) {
                        resultUrl = "http://" + resultUrl;
                    }
                    webView.loadUrl(resultUrl);
                    Logger.log(TAG, "resultUrl==" + resultUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be read switches to the fail layout, so the user can
                    // retry.
                    loadFailLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    Logger.log(TAG, e.toString());
                } finally {
                    // Closes the dialog on success and failure alike, checking that it is still
                    // showing first.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        taskRequest.setErrorListener(new TaskDetailRequest.TaskDetailErrorListener() {
            @Override
            public void onError(String error) {
                // The fail layout is shown before the error is examined, so every error path
                // leaves the retry button available.
                loadFailLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                try {
                    if (TextUtils.isEmpty(error)) {
                        ToastUtils2.showToast(TaskDetailActivity.this, "系统出错");
                        // Returning here still runs the finally block, so the dialog is closed
                        // even for an empty error.
                        return;
                    }
                    if (error.equals("noNetwork")) {
                        ToastUtils2.showToast(TaskDetailActivity.this, "网络出错啦！");
                    } else if (error.equals("sendError")) {
                        ToastUtils2.showToast(TaskDetailActivity.this, "发送请求失败，请检查网络设置");
                    } else {
                        // Any error other than the two transport codes is read as JSON and its
                        // message field is toasted.
                        ToastUtils2.showToast(TaskDetailActivity.this, JsonHelper.getStringField(error, "message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        taskRequest.send();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils2.cancelToast();
    }
}
