/*
 * Shows a help page in a WebView with JavaScript on, pinch zoom without on-screen controls, and
 * the page scaled and laid out to fit the screen width. The screen is locked to portrait, and the
 * back button closes it. The WebView is destroyed when the activity is destroyed.
 */
package com.belvezo.init;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class BindCardHelpWebvAc extends Activity {
    private WebView webView;
    private String TAG = "BindCardHelpWebvAc";
    private ImageView backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.bind_card_help_webview);

        backButton = (ImageView) findViewById(R.id.bind_card_help_back);
        webView = (WebView) findViewById(R.id.bind_card_help_webview);
        // JavaScript is on, and scripts may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自适应屏幕，两者合用
        webView.getSettings().setSupportZoom(true);//支持缩放，默认为true  
        // The WebView supports multiple windows, but no WebChromeClient is set here to handle
        // new-window requests.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置内置的缩放控件。  
        // Zoom still works by gesture while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);  //隐藏原生的缩放控件
        webView.getSettings().setUseWideViewPort(true);//扩大比例的缩放  
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕,重新布局页面  
        webView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Setting any WebViewClient keeps link navigation inside this WebView. Each override only
        // calls super, so the default behaviour applies.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        // The fixed help page loads once on creation. Under LOAD_DEFAULT, the HTTP cache headers
        // decide whether cached copies are used.
        webView.loadUrl("http://web.cardhelp.example/instructions/");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is released after super.onDestroy, and it must not be touched after this
        // call.
        webView.destroy();
    }
}
