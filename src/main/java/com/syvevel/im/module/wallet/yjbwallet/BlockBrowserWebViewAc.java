/*
 * Shows a fixed blockchain page in a portrait-only WebView with no title bar. Script alerts become
 * native dialogs, and back navigation moves through the page history. onCreate does all setup in
 * order: window flags, layout, WebView settings, chrome client, page clients, then the first load.
 * The back image and the hardware back key both step through the WebView history. onDestroy
 * releases the WebView once the activity ends.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.syvevel.im.R;

public class BlockBrowserWebViewAc extends Activity {
    private String TAG = "BlockBrowserWebViewAc";
    private ImageView backButton;
    private WebView webView;
    /**
     * Start page, loaded once at the end of onCreate.
     */
    private String url = "http://manage.example/Home/Blockchain/index";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is only requested when it differs, so an activity already in portrait is
        // left alone.
        if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.block_browser_webview);
        backButton=(ImageView)findViewById(R.id.block_browser_back);
        webView = (WebView)findViewById(R.id.block_browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Wide viewport together with overview mode lays the page out at its own viewport width
        // and then zooms out so it fits the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Page alerts are shown as native dialogs whose single button confirms the JsResult,
        // letting the page's script continue.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder b = new AlertDialog.Builder(BlockBrowserWebViewAc.this).setTitle("提示").setMessage(message).setPositiveButton("ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                // Not cancelable, so the dialog can only close through its button, which confirms
                // the JsResult; a result never confirmed would leave the page's script waiting.
                b.setCancelable(false);
                b.create();
                b.show();

                // True tells the WebView the alert is handled here, so it shows no dialog of its
                // own.
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当前webview加载url
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;

                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    flag = false;
                } else {
                    //调用系统默认浏览器
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        BlockBrowserWebViewAc.this.startActivity(intent);
                    } catch (Exception e) {

                    }
                    flag = true;
                }

                return flag;
            }

        });
        // Returning the default from shouldOverrideUrlLoading lets the WebView load a clicked link
        // itself instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {  //覆写一些方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {  // WebView加载页面结束
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){  //WebView加载页面开始
                super.onPageStarted(view, url, favicon);
            }
        });
        // The first load comes only after all settings and clients are in place, so the start page
        // already gets them.
        webView.loadUrl(url);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in the page history only; nothing here calls finish, so the activity
                // stays open even on the first page.
                webView.goBack();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  // 捕捉返回键
        boolean flag = false;
        // The back key is consumed only while the WebView has history to go back to; otherwise it
        // falls through to the default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回webView的上一页面
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown and must not be used
        // afterwards.
        webView.destroy();
    }

}
