/*
 * Activity that shows a fixed mobile web page in a WebView, using the shop layout, with JavaScript
 * and pinch zoom on and a back button that closes the screen.
 */
package com.daltatix.four.manage.money;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvevel.im.R;

/**
 * 基金详情信息
 */

public class WebMoney extends Activity {
    /**
     * The field shares the name of its type; in expressions such as WebView.destroy() the name
     * means this field, not the class.
     */
    private WebView WebView;
    private ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_shop);

        WebView = (WebView) findViewById(R.id.web_shop);
        WebView.getSettings().setJavaScriptEnabled(true);
        WebView.getSettings().setSupportZoom(true);
        WebView.getSettings().setBuiltInZoomControls(true);
        // Zooming works by gesture while the on-screen zoom buttons stay hidden.
        WebView.getSettings().setDisplayZoomControls(false);
        // Together with overview mode below, the page loads zoomed out so its width fits the
        // screen.
        WebView.getSettings().setUseWideViewPort(true);
        WebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        WebView.getSettings().setLoadWithOverviewMode(true);
//设置WebView属性，能够执行Javascript脚本
        WebView.loadUrl("http://www.shop.example/site/mobile.php");
//调用loadUrl方法为WebView加入链接

        back = (ImageView) findViewById(R.id.shopBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Loads the url into whichever WebView is passed, not necessarily this screen's, and returns
     * true in every case.
     */
    public boolean loadUrlInView(WebView webview, String url) {
        webview.loadUrl(url);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity, using the field set in onCreate.
        WebView.destroy();
    }

}
