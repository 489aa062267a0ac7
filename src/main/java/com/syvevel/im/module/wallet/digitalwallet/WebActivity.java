/*
 * Portrait screen that loads the page given by the "url" extra into a WebView, with the "title"
 * extra as its heading. Setup clears the WebView's caches, applies settings and starts the load.
 * The back key walks the page history but closes the screen once the view is back at the starting
 * URL. PageClient keeps navigation inside this WebView, except tel: links, which go to the system.
 * On destroy the caches are cleared again before the WebView is destroyed.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NetworkUtils;

/**
 * 加载网页
 */
public class WebActivity extends Activity {
    private String TAG = "WebActivity";
    private ImageView backView;
    private TextView titleView;
    private WebView webView;
    private static final String CACHE_DIR = "/webcache";
    String title="";
    /**
     * Holds the last URL read by goBackOrFinish, which compares it with url to decide whether to
     * close.
     */
    String currentUrl="";
    String url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_web);

        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        backView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.web_view);
    }

    private void initData(){
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        // Clears before initWebSettings starts loading, so the first load does not reuse resources
        // cached by earlier visits.
        clearWebCache();
        initWebSettings();
    }

    private void initListeners(){
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK){//返回键
            goBackOrFinish();
        }
        // Returns false for every key, so no key event is reported as consumed here.
        return false;
    }

    public void goBackOrFinish() {
        currentUrl = webView.getUrl();
        // Closes when nothing has loaded yet or the WebView is back on the starting URL. Example:
        // open A, follow a link to B, then press back twice; the first back returns to A and the
        // second closes the screen.
        if (currentUrl == null || currentUrl.equals(url)) {
            this.finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            this.finish();
        }
    }

    /**
     * 初始化WebView
     */
    public void initWebSettings() {
        WebSettings webSettings  = webView.getSettings();
        //启用缓存
        webSettings.setAppCacheEnabled(true);
        // 根据cache-control决定是否从网络上取数据。
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With a network, Cache-Control headers decide freshness; without one, a cached copy
            // is used whenever present, which gives offline loading.
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 没网，则从本地获取，即离线加载
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        //设置编码格式
        webSettings.setDefaultTextEncodingName("UTF-8");
        //自适应分辨率
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        //比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextZoom(100);

        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        //DOM Storage
        webSettings.setDomStorageEnabled(true);

        //应用可以有数据库
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        //设置缓存路径
        String appCachePath = getFilesDir().getAbsolutePath() + CACHE_DIR;

        // One directory, the app's files dir plus "/webcache", serves as both the database path
        // and the app cache path.
        webSettings.setDatabasePath(appCachePath);
        webSettings.setAppCachePath(appCachePath);

        //初始缩放比例
        webView.setInitialScale(57);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        //支持缩放，默认为true。
        webView.getSettings().setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webView.getSettings().setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);

        // 在安卓5.0之后，WebView 默认不允许加载 Http 与 Https 混合内容。
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, an HTTPS page will not load HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //设置客户端和WebView响应的监听器。
        webView.setWebViewClient(new PageClient());
        // Loading starts here, so every setting and the client above must be applied before this
        // line.
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must run before destroy, since a destroyed WebView can no longer be used.
        clearWebCache();
        webView.destroy();
    }

    public void clearWebCache() {
        webView.clearFormData();
        webView.clearCache(true);
        webView.clearMatches();
        webView.clearSslPreferences();
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links go to an ACTION_VIEW intent for the system to handle, and every other URL
            // is loaded in this WebView. Returning true stops the WebView from also loading the
            // URL itself.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
