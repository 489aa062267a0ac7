/*
 * Shows a guide web page in a WebView, taking the address and the page title from the launching
 * intent's "guide_url" and "title" extras. onCreate reads guideUrl before calling initWebView,
 * which finds the views, configures the WebView and loads the address. The title is set only
 * afterwards, because titleView is assigned inside initWebView. onDestroy destroys the WebView
 * when the screen closes.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.log.Logger;

/**
 * Description: 新手向导
 */
public class NewHandGuideActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "NewHandGuideActivity";

    private WebView webView;
    private ImageView backImg;
    private TextView titleView;
    private LoadingDialog2 loadingDialog;
    private String guideUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_newhand_guide);
        guideUrl = getIntent().getStringExtra("guide_url");
        String title = getIntent().getStringExtra("title");
        if(guideUrl!=null) Logger.log(TAG,guideUrl);
        initWebView();
        titleView.setText(title);
    }

    private void initWebView(){
        backImg = (ImageView)findViewById(R.id.back_img);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled here and again through the settings object below; both calls set
        // the same flag.
        webView.getSettings().setJavaScriptEnabled(true);
        titleView = (TextView)findViewById(R.id.title_tv);
        backImg.setClickable(true);
        backImg.setOnClickListener(this);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {

        });
        settings.setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode exists only from Lollipop on, so the call is guarded by SDK
            // level.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the superclass result lets the WebView load clicked links itself
                // rather than handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // A null or empty address loads nothing and leaves the page blank.
        if(guideUrl!=null && !guideUrl.isEmpty()) {
            if (!guideUrl.regionMatches(true, 0, "http://", 0, 7)
                    && !guideUrl.regionMatches(true, 0, "https://", 0, 8)) {
                guideUrl = "http://" + guideUrl;
            }
            webView.loadUrl(guideUrl);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView releases its resources when the activity ends.
        webView.destroy();
    }
}
