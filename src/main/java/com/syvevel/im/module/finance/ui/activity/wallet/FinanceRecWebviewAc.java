/*
 * Full-screen portrait page that opens the URL passed in the "url" intent extra inside a WebView;
 * FinanceRechargeAc opens it with payment links. Pages run with JavaScript, DOM storage and zoom
 * enabled. Every http or https navigation stays inside this WebView.
 */
package com.syvevel.im.module.finance.ui.activity.wallet;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.log.Logger;
import com.syvevel.im.R;

public class FinanceRecWebviewAc extends AppCompatActivity {
    private String                 TAG                  = FinanceRecWebviewAc.class.getSimpleName();
    private WebView                webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_finance_rec_webview);
        webView = (WebView) findViewById(R.id.finance_rec_webv);
        setTranslucentStatus(true);

        final String url = getIntent().getStringExtra("url");
        final WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport plus overview mode fits wide pages to the screen width when they first
        // load.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true); //启用地理定位

        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Returning true in every case keeps navigation inside the app. Http and https links are
        // reloaded in this WebView, and any other scheme is not opened at all.
        webView.setWebViewClient(new WebViewClient() {    //只显示当前页面
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {    //如果是网页路径
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });
        webView.loadUrl(url);
        Logger.log(TAG, "getUrl=" + url);
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the WebView when the activity goes away frees the WebView's internal
        // resources.
        webView.destroy();
    }
}
