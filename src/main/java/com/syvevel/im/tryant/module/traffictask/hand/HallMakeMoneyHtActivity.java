/*
 * Shows one web page in a portrait, title-less screen with a back button. onCreate makes the
 * status bar translucent only on API 19 and 20, keeping the top spacer view there and hiding it on
 * every other version. It then reads the address from the TASK_URL extra and hands it to
 * initWebView, which loads the page and configures the settings. The back button finishes the
 * activity, and onDestroy releases the WebView.
 */
package com.syvevel.im.tryant.module.traffictask.hand;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.log.Logger;
import com.syvevel.im.R;

public class HallMakeMoneyHtActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "HallMakeMoneyHtActivity";

    /**
     * Intent extra key for the address to load; onCreate reads it through getExtras().getString.
     */
    public static final String TASK_URL = "task_url";
    private String taskUrl;
    private WebView webView;
    // 返回键
    private ImageView backButton;
    private View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_makemoney_ht);
        initViews();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topView.setVisibility(View.GONE);
        }
        taskUrl = this.getIntent().getExtras().getString(TASK_URL);
        initWebView();
    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.back_pubdetail);
        webView = (WebView) findViewById(R.id.webview);
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_pubdetail:
                finish();
                break;
        }
    }

    private void initWebView() {
        try {
            if (!taskUrl.startsWith("http") && !taskUrl.startsWith("HTTP")) {
                taskUrl = "http://" + taskUrl;
            }
            webView.loadUrl(taskUrl);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportMultipleWindows(true);
            settings.setDisplayZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setLoadWithOverviewMode(true);
            Logger.log(TAG, taskUrl);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources; the view must not be touched after this call.
        webView.destroy();
    }
}
