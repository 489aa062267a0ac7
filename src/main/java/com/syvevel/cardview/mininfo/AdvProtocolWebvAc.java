/*
 * Shows one fixed web page in a full-screen, portrait-only WebView with JavaScript, zoom gestures
 * and a wide viewport enabled. The back icon finishes the activity, and onDestroy then releases
 * the WebView.
 */
package com.syvevel.cardview.mininfo;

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

public class AdvProtocolWebvAc extends Activity
{
    private String logTag="AdvProtocolWebvAc";
    /**
     * Kept in a field so onDestroy can release the same WebView that onCreate set up.
     */
    private WebView webView=null;
    private ImageView backButton=null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after content has
        // been added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Asks for portrait only when some other orientation is requested, so an activity that is
        // already portrait is not asked again.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.adv_protocol_webv);
        backButton=(ImageView)this.findViewById(R.id.adv_protocol_back);
        webView=(WebView)this.findViewById(R.id.adv_protocol_webv);
        //WebView加载web资源
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user tap; with multiple windows enabled below,
        // such requests go to a WebChromeClient, and none is set here.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);//可以缩放
        webView.getSettings().setSupportMultipleWindows(true);//支持多窗口
        webView.getSettings().setBuiltInZoomControls(true);//启用内置缩放
        webView.getSettings().setDisplayZoomControls(false);//不显示缩放按钮
        // Together with overview mode below, the page is laid out at its own viewport width and
        // then zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        // Setting any WebViewClient keeps link navigation inside this WebView; each override only
        // defers to the default behaviour.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }
        });
        // Loaded once per onCreate; the settings above must already be applied for them to affect
        // this first load.
        webView.loadUrl("https://www.adprotocol.example/pdf/ad_pro.html");
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Frees the WebView's resources after the activity is gone; the view must not be used
        // after this call.
        webView.destroy();
    }
}
