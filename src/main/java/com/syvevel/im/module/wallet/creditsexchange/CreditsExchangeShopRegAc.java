/*
 * Web page screen whose starting page is picked by the "type" extra: "1" opens the shop home, "2"
 * the register page and "3" the user page, while any other value, or none, loads nothing. The
 * header text follows each page's title, and links keep loading inside the same WebView.
 */
package com.syvevel.im.module.wallet.creditsexchange;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;

/**
 * 描述：打开网页的界面
 */
public class CreditsExchangeShopRegAc extends Activity{

    private String tag = CreditsExchangeShopRegAc.class.getSimpleName();

    private ImageView backButton;
    private TextView titleView;
    private WebView webView;

    private String type;
    private String registerUrl = "http://www.shop.example/user.php?act=register";
    private String homeUrl = "http://shop.example";
    private String userUrl = "http://www.shop.example/user.php";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.credits_exchange_shop_register);

        backButton = (ImageView) findViewById(R.id.exchange_shop_reg_back);
        titleView = (TextView) findViewById(R.id.exchange_shop_reg_title);
        webView = (WebView) findViewById(R.id.exchange_shop_reg_webv);

        // Null when the extra is missing; the equals checks below are written as "1".equals(type),
        // so null simply matches no case.
        type = getIntent().getStringExtra("type");

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        // Pinch zoom is turned on, while setDisplayZoomControls(false) hides the on-screen zoom
        // buttons.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Wide viewport combined with overview mode fits the page to the screen width at first.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditsExchangeShopRegAc.this.finish();
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs each time a page reports its title, so the header follows the current page.
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(wvcc);


        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView instead of passing it to another app.
                webView.loadUrl(url);
                return true;
            }
        };
        webView.setWebViewClient(client);

        if("1".equals(type)){
            webView.loadUrl(homeUrl);
        }
        if("2".equals(type)){
            webView.loadUrl(registerUrl);
        }
        if("3".equals(type)){
            webView.loadUrl(userUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is gone; it must not be used after this.
        webView.destroy();
    }
}
