/*
 * Opens a web page for the user id from the "user_id" extra inside a portrait, title-less WebView,
 * with a back icon that closes the screen. The hardware back key steps through the WebView's
 * history first and leaves the activity only once there is no earlier page.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvevel.im.utils.WebViewUtils;

public class HomeInfoMsgAc extends Activity {

    private final static String logTag = "HomeInfoMsgAc";

    private ImageView backButton;
    private String userId;
    private WebView webView;
    private WebViewUtils webHelper;
    private com.syvevel.request.LoginRequest httpHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.home_infomsg_webview);
        backButton = (ImageView) findViewById(R.id.home_infomsg_back);
        webView = (WebView) findViewById(R.id.home_infomsg_webv);
        userId =getIntent().getStringExtra("user_id");
        webHelper = new WebViewUtils(this, webView);
        // The id is appended to the query string as is, so a missing extra becomes the text
        // "null".
        webHelper.loadUrl("http://manage.portal.example/Home/Search/index?userid="+userId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeInfoMsgAc.this.finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's internal resources once the activity is gone; nothing touches the
        // view afterwards.
        webView.destroy();
    }

}
