/*
 * Shows a shared link in a WebView and offers a "more" popup to forward the link to a friend, a
 * group or the circle, copy it, add it to collections, or open it in an external browser. onCreate
 * reads the "url" and "collection_uid" extras, and initWebView loads the page and starts an
 * ExtractUrlPresenter request. Its callbacks, onExtractUrlSuccess and onExtractUrlError, fill the
 * title and image fields that the collect action later sends through AddCollectionPresenter, whose
 * replies come back as toasts through onSuccess and onError. FullscreenChromeClient swaps the page
 * for a full-screen video view in videoContainer and forces landscape, while
 * onConfigurationChanged sets the window's full-screen flags to match the orientation.
 */
package com.syvevel.im.share;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.AddCollectionPresenter;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

public class ShareWebviewAc extends Activity implements ShareCallback, AddCollectionView {

    public static final String URL_EXTRA = "url";
    private static final String TAG = "ShareWebviewAc";
    private WebView webView;
    /**
     * Link read from the "url" extra; every popup action (share, copy, collect, browser) uses this
     * value, and the redirect address from extraction never overwrites it.
     */
    private String url;
    private ImageView backButton;
    private ImageView moreButton;
    private PopupWindow morePopup;
    private LinearLayout shareToFriendLayout;
    private LinearLayout shareToGroupLayout;
    private LinearLayout shareToCircleLayout;
    private LinearLayout copyLinkLayout;
    private LinearLayout collectLayout;
    private LinearLayout browserLinkLayout;
    private SharePreferenceUtil preferenceHelper;
    private TextView titleView;
    /**
     * Pending link-info request; the extraction callbacks set it to null once a result arrives,
     * except on the "sendError" path.
     */
    private ExtractUrlPresenter linkPresenter;
    private String collectionUid;
    /**
     * Title and image are filled only in onExtractUrlSuccess, so they stay null until that
     * callback runs.
     */
    private String title;
    private String image;
    /**
     * Holds the page's full-screen video view while FullscreenChromeClient shows it.
     */
    private FrameLayout videoContainer;
    private RelativeLayout titleLayout;
    private FullscreenChromeClient chromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_webview);
        webView = (WebView) findViewById(R.id.share_webview);
        backButton = (ImageView) findViewById(R.id.share_webview_back);
        moreButton = (ImageView) findViewById(R.id.share_webview_more);
        // Supplies the user identifier and user id that the collect action sends.
        preferenceHelper = YjbApplication.getInstance().getSpUtil();
        titleView = (TextView) findViewById(R.id.titile);
        videoContainer = (FrameLayout) findViewById(R.id.mFrameLayout);
        titleLayout = (RelativeLayout) findViewById(R.id.titile_ll);
        Intent intent = getIntent();
        // Passed unchanged to AddCollectionPresenter; it is null when the extra is absent.
        collectionUid = intent.getStringExtra("collection_uid");
        // Must run before any popup action, because it sets the url field those actions read.
        initWebView();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is inflated again on each tap, so the layout fields and morePopup are
                // rebound to the newest popup every time.
                View popupView = LayoutInflater.from(ShareWebviewAc.this).inflate(R.layout.share_webview_popuw, null);
                // Dims the whole activity window while the popup is open; PopupDismissListener
                // restores full opacity when it closes.
                setBackgroundAlpha(0.8f);
                shareToFriendLayout = (LinearLayout) popupView.findViewById(R.id.lin_share_to_friend);
                copyLinkLayout = (LinearLayout) popupView.findViewById(R.id.lin_share_copy_link);
                shareToCircleLayout = (LinearLayout) popupView.findViewById(R.id.lin_share_circle);
                collectLayout = (LinearLayout) popupView.findViewById(R.id.lin_share_collect);
                browserLinkLayout = (LinearLayout) popupView.findViewById(R.id.lin_share_browser_link);
                shareToGroupLayout = (LinearLayout) popupView.findViewById(R.id.lin_share_to_group);


                shareToFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The friend and group pickers both receive the link and the type
                        // "link_share", while the circle screen below receives only the link.
                        Intent intent = new Intent(ShareWebviewAc.this, ShareLinkSelectInfoActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("type", "link_share");
                        startActivity(intent);
                        morePopup.dismiss();
                    }
                });
                shareToGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShareWebviewAc.this, ShareLinkSelectGroupInfoActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("type", "link_share");
                        startActivity(intent);
                        morePopup.dismiss();

                    }
                });
                shareToCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ShareWebviewAc.this, ShareLinkToCircleAc.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        morePopup.dismiss();
                    }
                });
                copyLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cbm.setText(url);
                        Logger.log(TAG, "复制链接地址=" + url);
                        Toast.makeText(ShareWebviewAc.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                        morePopup.dismiss();
                    }
                });
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the title and image from link extraction together with the
                        // original link; the server reply comes back through onSuccess or onError.
                        AddCollectionPresenter presenter = new AddCollectionPresenter(ShareWebviewAc.this, preferenceHelper.getUserIdentifier(), "4", collectionUid,
                                title, "", image, url, "", preferenceHelper.getUserId(), "Android", "api/collection.php");
                        presenter.addCollection();
                        morePopup.dismiss();
                    }
                });
                browserLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty link opens nothing, and if no app handles ACTION_VIEW the
                        // exception is only logged; the popup is dismissed in every case.
                        if (!TextUtils.isEmpty(url)) {
                            Uri uri=Uri.parse(url);
                            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Logger.log(TAG, e.toString());
                            }
                        }
                        morePopup.dismiss();
                    }
                });
                // The background drawable together with focusable lets a touch outside the popup
                // dismiss it, which then runs PopupDismissListener.
                morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                morePopup.setTouchable(true);
                morePopup.setFocusable(true);
                morePopup.setBackgroundDrawable(new BitmapDrawable());
                morePopup.setOnDismissListener(new PopupDismissListener());
                // Anchors the popup just below the "more" button.
                morePopup.showAsDropDown(v);
            }
        });
    }

    /**
     * Changes the alpha of the entire activity window: 0.8 while the popup is shown, 1 after it is
     * dismissed.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        // Any exception is logged and the rest of the setup is skipped, so the page may stay
        // unloaded.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                url = intent.getStringExtra("url");
            }
            // Link info is requested in parallel with the page load; the result arrives in
            // onExtractUrlSuccess or onExtractUrlError.
            linkPresenter = new ExtractUrlPresenter(this, url, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
            linkPresenter.extractUrl();
            //自适应屏幕
            WebSettings webSettings = webView.getSettings();//支持javascript
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置允许JS弹窗
            webSettings.setSupportZoom(true);// 可以缩放
            webSettings.setSupportMultipleWindows(true);

            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);

            webSettings.setUseWideViewPort(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            // File access is switched off, both directly and for pages loaded from file URLs.
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            // With the wide viewport and overview mode, a scale of 1 makes the page start zoomed
            // out to fit the screen width.
            webView.setInitialScale(1);
            webView.setWebChromeClient(new WebChromeClient());
            chromeClient = new FullscreenChromeClient();
            // This client handles requests from page videos to go full screen.
            webView.setWebChromeClient(chromeClient);
            WebViewClient webViewClient = new LinkWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setDomStorageEnabled(true); //开启本地DOM存储
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);//支持视频播放
            webView.getSettings().setMediaPlaybackRequiresUserGesture(true);//确定某些多媒体类型是否需要用户手势播放。
            // 禁止混合内容
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Pages served over HTTPS will not load HTTP subresources.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // Loads the original link; a non-empty redirect_url from extraction later replaces
            // this page.
            webView.loadUrl(url);
            Logger.log(TAG, "url==" + url);

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Shows the "message" field of the collection reply; if parsing fails the toast is silently
     * skipped.
     */
    @Override
    public void onSuccess(String msg) {
        try {
            String m = JsonHelper.getString2(msg, "message");
            Toast.makeText(ShareWebviewAc.this, m, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * Same as onSuccess, but a parse failure is logged.
     */
    @Override
    public void onError(String msg) {
        try {
            String m = JsonHelper.getString2(msg, "message");
            Toast.makeText(ShareWebviewAc.this, m, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onExtractUrlSuccess(String info) {
        try {
            Logger.log(TAG, "title=" + JsonHelper.getString2(info, "title"));
            Logger.log(TAG, "redirect_url=" + JsonHelper.getString2(info, "redirect_url"));
            // For example, a 15-character title is shown as its first 9 characters plus "...",
            // which makes 12 characters, while a 10-character title is shown whole.
            title = JsonHelper.getString2(info, "title");
            if (!TextUtils.isEmpty(JsonHelper.getString2(info, "image"))) {
                image = JsonHelper.getString2(info, "image");
            } else {
                // With no image in the reply, the collection entry uses the bundled logo
                // reference.
                image = "assets://logo_icon";
            }

            // This local variable shadows the url field, so the redirect changes only what is
            // displayed, not the link that is shared or collected.
            String url = JsonHelper.getString2(info, "redirect_url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }

            if (!TextUtils.isEmpty(title)) {
                if (title.length() < 11) {
                    titleView.setText(title);
                } else {
                    String t = title.substring(0, 9);
                    titleView.setText(t + "...");
                }
            } else {
                titleView.setText("");

            }

            // Drops the presenter reference once the result is handled, on both the success and
            // the failure path.
            if (linkPresenter != null) {
                linkPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (linkPresenter != null) {
                linkPresenter = null;
            }
        }
    }

    @Override
    public void onExtractUrlError(String msg) {
        try {
            // On this path the title becomes a single space and the presenter reference is kept;
            // any other error only drops the reference.
            if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) {//连接超时
                Logger.log(TAG, "获取链接信息请求超时");
                titleView.setText(" ");
            } else {
                if (linkPresenter != null) {
                    linkPresenter = null;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (linkPresenter != null) {
                linkPresenter = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the WebView pause and resume its own processing together with the activity.
        if (webView != null) {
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
        if (webView != null) {
            if (webView.canGoBack()) {//浏览器的返回
                webView.goBack();
                return;
            }
        }
        // Leaves the activity only when the WebView has no history left to go back through.
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Frees the WebView's resources once the activity is gone.
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar by setting full screen, and portrait restores it; other
        // orientations leave the flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }


    /**
     * Shows page videos in full screen by moving the video view into videoContainer and hiding the
     * page and the title bar.
     */
    private class FullscreenChromeClient extends WebChromeClient {

        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only one full-screen view at a time: a second request is refused at once by
            // reporting that view as hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            videoContainer.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            // Forcing landscape leads to onConfigurationChanged, which switches the window to full
            // screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        @Override
        public void onHideCustomView() {
            // The page is made visible again even when no custom view is showing.
            webView.setVisibility(View.VISIBLE);
            if (customView != null) {
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                // Tells the WebView the full-screen view is gone before the reference is cleared,
                // so a later request is accepted.
                customViewCallback.onCustomViewHidden();
                customView = null;
                titleLayout.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }
        }
    }

    /**
     * Restores full window opacity after any dismissal, whether from an action or from a touch
     * outside the popup.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setBackgroundAlpha(1f);
        }
    }

    /**
     * Keeps clicked links inside the WebView by loading them itself and returning true, instead of
     * handing them to an external browser.
     */
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView v, String url) {
            super.onPageFinished(v, url);
        }
    }

}
