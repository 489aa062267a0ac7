/*
 * Shows an ad or red-packet link in a portrait-locked WebView and asks ExtractUrlPresenter for the
 * page's title and redirect address. onCreate first loads the "ad_bg" extra. When an "img" extra
 * is given, it then shows a non-cancelable image dialog whose image click loads the "url" extra;
 * otherwise it loads "url" straight away, falling back to "ad_bg". Each loadAdPage call replaces
 * adRequest with a new presenter, and the reply arrives in onExtractUrlSuccess, which may load a
 * redirect into the same WebView and sets the title, or in onExtractUrlError. The dialog and the
 * WebView are torn down in onDestroy.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ImageLoaderUtils;

/**
 * 用webview加载链接的activity
 */
public class ShowAdWebviewAc2 extends Activity implements ShareCallback , AddCollectionView {

    private static final String TAG = "ShowAdWebviewAc2";
    private WebView webView;
    private TextView titleView;
    private ImageView backImageView;
    private TextView countView;
    protected Button rightButton;
    protected Button leftButton;

    public static final String EXTRA_URL = "url";
    protected boolean visible = true;

    protected long startTime;

    /**
     * Presenter for the latest loadAdPage call; set to null once its success reply, or an error
     * other than the timeout marker, has been handled.
     */
    private ExtractUrlPresenter adRequest;
    private String pendingUrl;
    //广告红包弹框
    private Dialog adDialog;
    private ImageView adImageView;
    private ImageView closeImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when another orientation is currently set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.show_ad_webview);
        webView = (WebView) findViewById(R.id.share_webview);
        backImageView = (ImageView) findViewById(R.id.share_webview_back);

        titleView = (TextView) findViewById(R.id.titile);
        countView = (TextView) findViewById(R.id.numCount);
        countView.setVisibility(View.GONE);

        // The "ad_bg" page is loaded first, so the WebView already has a page under the dialog; in
        // the else branch a second loadAdPage replaces it, and each call also starts its own
        // extract request.
        loadAdPage(getIntent().getStringExtra("ad_bg"));

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        //如果是接收到广告消息--点击有一个弹框
        if (!TextUtils.isEmpty(getIntent().getStringExtra("img"))) {
            // With a non-empty "img" extra a dialog shows the ad image; setCancelable(false) means
            // back presses and outside touches don't close it, so only the close icon or a click
            // on the image does.
            View contentView = getLayoutInflater().inflate(R.layout.ad_redpkg_dialog1, null);
            adImageView = (ImageView) contentView.findViewById(R.id.richman_sign_adv);
            closeImageView = (ImageView) contentView.findViewById(R.id.richman_sign_del);

            adDialog = new Dialog(ShowAdWebviewAc2.this);
            adDialog.setCancelable(false);
            adDialog.show();
            Window dialogWindow = adDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            //设置Dialog的背景色为透明
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            adDialog.setContentView(contentView);
            ImageLoader.getInstance().displayImage("http://" + getIntent().getStringExtra("img"), adImageView, ImageLoaderUtils.buildPhotoOptions());

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is nulled after dismissing so the other click handler and
                    // onDestroy don't dismiss the same dialog again.
                    if (adDialog != null) {
                        adDialog.dismiss();
                        adDialog = null;
                    }

                }
            });
            adImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (adDialog != null) {
                        adDialog.dismiss();
                        adDialog = null;
                    }
                    // Clicking the ad closes the dialog and opens the "url" extra, which also
                    // starts a new extract request for that address.
                    loadAdPage(getIntent().getStringExtra("url"));

                }
            });

        } else {
            // Without an image, "url" is preferred and "ad_bg" is used only when "url" is empty or
            // missing.
            loadAdPage(!TextUtils.isEmpty(getIntent().getStringExtra("url")) ? getIntent().getStringExtra("url") : getIntent().getStringExtra("ad_bg"));
        }


    }

    /**
     * Sets the opacity of this activity's window, from 0 (transparent) to 1 (opaque);
     * AlphaResetListener sets it back to 1.
     */
    public void setWindowAlpha(float f) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = f;
        getWindow().setAttributes(layoutParams);
    }


    /**
     * Starts an extract request for url with the stored token, then sets up the WebView
     * (JavaScript on, pinch zoom without on-screen controls, wide viewport fitted to the screen)
     * and loads url. Any exception thrown on the way is only logged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadAdPage(String url) {


        try {

            adRequest = new ExtractUrlPresenter(ShowAdWebviewAc2.this, url, YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/message.php");
            adRequest.extractUrl();
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setSupportZoom(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setBuiltInZoomControls(true);// 原网页基础上缩放
            webSettings.setDisplayZoomControls(false);

            webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

            // Both overrides keep the default behaviour; having a WebViewClient set means links
            // open inside this WebView instead of being handed to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }


                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);

                }
            });
            webView.loadUrl(url);
            Logger.log(TAG, "url==" + url);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }


    }

    /**
     * Shows the reply's "message" field as a short toast; a parse failure is swallowed without
     * logging.
     */
    @Override
    public void onSuccess(String json) {
        try {
            Toast toast = Toast.makeText(ShowAdWebviewAc2.this, JsonHelper.getString2(json, "message"), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same toast as onSuccess, but a parse failure is logged.
     */
    @Override
    public void onError(String json) {
        try {
            Toast toast = Toast.makeText(ShowAdWebviewAc2.this, JsonHelper.getString2(json, "message"), Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Reads "title" and "redirect_url" from the reply; a non-empty redirect replaces the page that
     * loadAdPage loaded.
     */
    @Override
    public void onExtractUrlSuccess(String json) {
        try {
            Logger.log(TAG, "title=" + JsonHelper.getString2(json, "title"));
            Logger.log(TAG, "redirect_url=" + JsonHelper.getString2(json, "redirect_url"));
            String title = JsonHelper.getString2(json, "title");
            String url = JsonHelper.getString2(json, "redirect_url");
            if(!TextUtils.isEmpty(url)){
                webView.loadUrl(url);
            }
            // Titles of 11 or more characters are cut to their first 9 plus "...": a 15-character
            // title shows 9 characters and "...", while a 10-character one is shown whole. An
            // empty title clears the view.
            titleView.setText(!TextUtils.isEmpty(title)?((title.length()>=11)? (title.substring(0,9)+"..."):title):"");
            if (adRequest != null) {
                adRequest = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (adRequest != null) {
                adRequest = null;
            }
        }

    }

    @Override
    public void onExtractUrlError(String json) {
        try {
            // "sendError" is the timeout marker: the title is blanked and adRequest is kept. Any
            // other error only drops the presenter.
            if (!TextUtils.isEmpty(json) && json.equals("sendError")) {
                Logger.log(TAG, "获取链接信息请求超时");
                titleView.setText(" ");
            } else {
                if (adRequest != null) {
                    adRequest = null;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            if (adRequest != null) {
                adRequest = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // A back press closes the activity directly, without stepping back through WebView
        // history; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void clearState() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing is dismissed so it doesn't outlive the activity; after
        // webView.destroy() the WebView must not be used again.
        if (adDialog != null) {
            adDialog.dismiss();
            adDialog = null;
        }
        webView.destroy();
    }

    /**
     * Sets full window opacity again when the PopupWindow it is attached to is dismissed, undoing
     * a dimming done through setWindowAlpha.
     */
    class AlphaResetListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);

        }
    }

}
