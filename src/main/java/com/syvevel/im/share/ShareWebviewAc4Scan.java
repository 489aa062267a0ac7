/*
 * Shows a shared link scanned into the app: the URL from the intent extra "url" loads in a WebView
 * when it starts with an http or https prefix, and otherwise appears as plain text. The "more"
 * button builds a popup each time it is tapped. The popup forwards the same URL to the friend,
 * group or circle share screens, copies it, or opens it in a browser, and it dims the window until
 * it is dismissed. A custom chrome client moves full-screen video into a separate container and
 * forces landscape. The configuration handler then toggles the full-screen window flags to match
 * the orientation.
 */
package com.syvevel.im.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

/**
 * @Explain：分享出去的页面
 */
public class ShareWebviewAc4Scan extends Activity {
    private static final String TAG = "ShareWebviewAc4Scan";
    private ImageView backButton;
    private ImageView moreButton;
    private WebView webView;
    /**
     * Rebuilt on every tap of the more button; the item handlers dismiss whichever popup was most
     * recently created.
     */
    private PopupWindow popupWindow;
    //分享给好友
    private LinearLayout shareToFriendView;
    //分享到群
    private LinearLayout shareToGroupView;
    //分享朋友圈
    private LinearLayout shareCircleView;
    //复制链接
    private LinearLayout copyLinkView;
    //收藏
    private LinearLayout collectView;
    //浏览器中打开链接
    private LinearLayout browserLinkView;
    /**
     * Intent extra key used both to read the incoming URL and to pass it on to the share screens.
     */
    public static final String URL_KEY = "url";
    private String collectionUid;
    private String shareTitle;
    private SharePreferenceUtil spUtil;
    private String shareContent;
    private TextView titleView;
    private TextView contentView;
    /**
     * Holds the full-screen video view while a custom view is shown; the WebView and title bar are
     * hidden meanwhile.
     */
    private FrameLayout videoContainer;
    private FullScreenChromeClient chromeClient;
    private RelativeLayout titleBar;
    /**
     * Set only in loadShareContent; every popup action reads it, so it stays null when the intent
     * had no "url" extra.
     */
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_webview4scan);
        webView = (WebView) findViewById(R.id.share_webview);
        backButton = (ImageView) findViewById(R.id.share_webview_back);
        moreButton = (ImageView) findViewById(R.id.share_webview_more);
        spUtil = YjbApplication.getInstance().getSpUtil();
        titleView = (TextView) findViewById(R.id.titile);
        contentView = (TextView) findViewById(R.id.content);
        videoContainer = (FrameLayout) findViewById(R.id.mFrameLayout);
        titleBar = (RelativeLayout) findViewById(R.id.titile_ll);
        collectionUid = getIntent().getStringExtra("collection_uid");
        // Must run after the views above are looked up, because it changes their visibility and
        // configures the WebView.
        loadShareContent();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(ShareWebviewAc4Scan.this).inflate(R.layout.share_webview_popuw, null);
                // Dims the activity window while the popup is open; PopupDismissListener restores
                // full opacity.
                setWindowAlpha(0.8f);
                shareToFriendView = (LinearLayout) view.findViewById(R.id.lin_share_to_friend);
                copyLinkView = (LinearLayout) view.findViewById(R.id.lin_share_copy_link);
                shareCircleView = (LinearLayout) view.findViewById(R.id.lin_share_circle);
                collectView = (LinearLayout) view.findViewById(R.id.lin_share_collect);
                browserLinkView = (LinearLayout) view.findViewById(R.id.lin_share_browser_link);
                shareToGroupView = (LinearLayout) view.findViewById(R.id.lin_share_to_group);
                shareToFriendView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShareWebviewAc4Scan.this, ShareLinkToFriendAc.class);
                        intent.putExtra(URL_KEY, url);
                        startActivity(intent);
                        // popupWindow is assigned below before the popup is shown, so it is set by
                        // the time any item can be tapped.
                        popupWindow.dismiss();
                    }
                });
                shareToGroupView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShareWebviewAc4Scan.this, ShareLinkToGroupAc.class);
                        intent.putExtra(URL_KEY, url);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                shareCircleView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShareWebviewAc4Scan.this, ShareLinkToCircleAc.class);
                        intent.putExtra(URL_KEY, url);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                });
                copyLinkView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(url);
                        Logger.log(TAG, "复制链接地址=" + url);
                        Toast.makeText(ShareWebviewAc4Scan.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                        popupWindow.dismiss();
                    }
                });
                collectView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                browserLinkView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                        // Runs whether or not url was empty, so tapping the item always closes the
                        // popup.
                        popupWindow.dismiss();

                    }
                });
                popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                // Giving the popup a background lets outside touches and the back key dismiss it
                // on older platform versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOnDismissListener(new PopupDismissListener());
                // Anchors the popup under the more button that was tapped.
                popupWindow.showAsDropDown(v);
            }
        });
    }

    /**
     * Undoes the dimming from the more button whenever the popup closes, whether by an item or by
     * an outside touch.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);

        }
    }

    /**
     * @param alphavalue
     * @Explain：设置窗口的透明度
     */
    public void setWindowAlpha(float alphavalue) {
        // The attributes must be written back with setAttributes for the new alpha to take effect;
        // 1.0 is fully opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alphavalue;
        getWindow().setAttributes(lp);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("SetJavaScriptEnabled")
    private void loadShareContent() {
        try {
            Intent i = getIntent();
            if (i != null) {
                url = i.getStringExtra(URL_KEY);
            }
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("HTTPS://") || url.startsWith("HTTP://")) {
                    webView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    WebSettings setting = webView.getSettings();
                    setting.setJavaScriptEnabled(true);
                    setting.setJavaScriptCanOpenWindowsAutomatically(true);
                    setting.setSupportZoom(true);
                    setting.setSupportMultipleWindows(true);
                    setting.setBuiltInZoomControls(true);
                    setting.setDisplayZoomControls(false);
                    setting.setUseWideViewPort(true);
                    setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    setting.setLoadWithOverviewMode(true);
                    // The WebView keeps only the last chrome client set, so the
                    // FullScreenChromeClient set next is the one that receives callbacks.
                    webView.setWebChromeClient(new WebChromeClient());
                    chromeClient = new FullScreenChromeClient();
                    webView.setWebChromeClient(chromeClient);
                    ShareWebViewClient shareWebViewClient = new ShareWebViewClient();
                    webView.setWebViewClient(shareWebViewClient);
                    // 启用DOM存储
                    setting.setDomStorageEnabled(true);
                    // 启用Flash插件
                    webView.getSettings().setPluginState(PluginState.ON);
                    // Mixed-content mode only exists from Lollipop on, so older devices skip it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    // This replaces the ShareWebViewClient set above, so it is the client in
                    // effect for this WebView.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        // 在当前webview中继续加载需要的顶级框架
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // The base implementation returns false, which lets the WebView load
                            // the navigation itself instead of handing it to another app.
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    });
                    webView.loadUrl(url);
                    Logger.log("ShareWebviewAc4Scan", "url==" + url);
                } else {
                    webView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    // url is non-empty on this branch, so the raw string, such as a scanned
                    // non-web code, is displayed as is.
                    contentView.setText(TextUtils.isEmpty(url) ? "" : url);
                }
            } else {
                webView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // Reached when url is null or empty, so the text view is cleared to "".
                contentView.setText(TextUtils.isEmpty(url) ? "" : url);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Loads every navigation in the same view and reports it as handled; it is installed in
     * loadShareContent but then replaced by the anonymous client.
     */
    private class ShareWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    private class FullScreenChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;
        private View customView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The base call runs before the check, so even a rejected second view still passes
            // through it.
            super.onShowCustomView(view, callback);
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            videoContainer.addView(customView);
            customViewCallback = callback;
            // Hides the page and title bar so the video container fills the screen, then forces
            // landscape.
            webView.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // Makes the page visible even when no custom view is active; the rest of the cleanup
            // runs only when one is.
            webView.setVisibility(View.VISIBLE);
            if (customView != null) {
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                // Tells the WebView the custom view is gone before the reference is cleared, so a
                // later onShowCustomView is accepted again.
                customViewCallback.onCustomViewHidden();
                customView = null;
                titleBar.setVisibility(View.VISIBLE);
                // Returns to portrait rather than to the orientation in use before the video
                // started.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // Keeps the WebView's own pause and resume in step with the activity lifecycle.
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's history and leaves the activity only when there is
        // nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the WebView after the activity's own teardown; the view must not be used
            // after this.
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait drops full screen and landscape enters it, matching the orientations that
        // FullScreenChromeClient requests; other orientations leave the flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT :
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE :
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }
}
