/*
 * Portrait in-app browser for a fixed shop page, with back, forward and refresh buttons and a
 * "more" popup for sharing, copying the link, adding a collection and opening the link in an
 * outside browser. onCreate reads the user id and name from the launching Intent, loads shareUrl
 * through WebViewUtils and wires the buttons. The popup is rebuilt on every "more" tap and dims
 * the window to 0.8 until its dismiss listener restores 1.0. Every share action uses shareUrl, the
 * fixed start address, not the page on screen. Collection goes through AddCollectionPresenter,
 * which reports back through this class's onSuccess and onError.
 */
package com.daltatix.four.shop;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.AddCollectionPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.share.ShareLinkToCircleAc;
import com.syvevel.im.share.ShareLinkToFriendAc;
import com.syvevel.im.share.ShareLinkToGroupAc;
import com.syvevel.im.utils.WebViewUtils;
import com.syvevel.request.LoginRequest;

public class WebShop extends Activity implements AddCollectionView {
    private WebView webView;
    private ImageView shopBackButton, moreButton, goBackButton, goForwardButton, refreshButton;
    /**
     * Wraps webView; here it only loads the start page.
     */
    private WebViewUtils shareHelper;
    private LoginRequest shareLinkHelper;
    private String logTag = "WebShop";
    private Handler handler = new Handler();
    /**
     * Start page, and the address every popup action uses; moving around in the page does not
     * change it.
     */
    private String shareUrl = "http://shop.example";
    private PopupWindow sharePopup;
    /**
     * Looked up again from each newly inflated popup, so they always refer to the latest one.
     */
    private LinearLayout shareToFriendLayout, shareToCircleLayout, collectLayout,
            copyLinkLayout, browserLinkLayout, shareToGroupLayout;
    /**
     * Taken from the "user_id" and "user_name" Intent extras, null when the caller leaves them
     * out, and passed to the collection request.
     */
    private String userId;
    private String userName;

    /**
     * Set on a collect tap and cleared by either callback; a second tap before a reply replaces
     * it.
     */
    private AddCollectionPresenter collectionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Portrait is requested only when it is not already the requested orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before the layout is inflated, so any language change it makes is in place for the
        // layout's strings.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.web_shop);
        userId = getIntent().getStringExtra("user_id");
        userName = getIntent().getStringExtra("user_name");
        shopBackButton = (ImageView) findViewById(R.id.shopBack);
        moreButton = (ImageView) findViewById(R.id.iv_shop_more);
        webView = (WebView) findViewById(R.id.web_shop);
        goBackButton = (ImageView) findViewById(R.id.web_shop_back);
        goForwardButton = (ImageView) findViewById(R.id.web_shop_forward);
        refreshButton = (ImageView) findViewById(R.id.web_shop_refresh);
        shareHelper = new WebViewUtils(this, webView);
        // Loaded through the helper rather than straight into webView.
        shareHelper.loadUrl(shareUrl);
        shopBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goBack();
            }
        });
        goForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.goForward();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup view is inflated on every tap, with no parent, so its click
                // listeners are wired anew each time.
                View popView = LayoutInflater.from(WebShop.this).inflate(R.layout.share_webview_popuw, null);
                // Dimmed before the popup shows; PopupDismissListener puts it back to 1.0.
                setWindowAlpha(0.8f);
                //分享给好友
                shareToFriendLayout = (LinearLayout) popView.findViewById(R.id.lin_share_to_friend);
                copyLinkLayout = (LinearLayout) popView.findViewById(R.id.lin_share_copy_link);
                shareToCircleLayout = (LinearLayout) popView.findViewById(R.id.lin_share_circle);
                collectLayout = (LinearLayout) popView.findViewById(R.id.lin_share_collect);
                browserLinkLayout = (LinearLayout) popView.findViewById(R.id.lin_share_browser_link);
                shareToGroupLayout = (LinearLayout) popView.findViewById(R.id.lin_share_to_group);
                shareToFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebShop.this, ShareLinkToFriendAc.class);
                        intent.putExtra("url", shareUrl);
                        startActivity(intent);
                        // Dismissing after the start call fires PopupDismissListener, which
                        // restores the window alpha.
                        sharePopup.dismiss();
                    }
                });
                shareToGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebShop.this, ShareLinkToGroupAc.class);
                        intent.putExtra("url", shareUrl);
                        startActivity(intent);
                        sharePopup.dismiss();
                    }
                });
                shareToCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebShop.this, ShareLinkToCircleAc.class);
                        intent.putExtra("url", shareUrl);
                        startActivity(intent);
                        sharePopup.dismiss();
                    }
                });
                copyLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the fixed shareUrl as plain text, not the address of the page
                        // being shown.
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cm.setText(shareUrl);
                        Logger.log(logTag, "复制链接地址=" + shareUrl);
                        Toast.makeText(WebShop.this, getResources().getString(R.string.copy_to), Toast.LENGTH_SHORT).show();
                        sharePopup.dismiss();
                    }
                });
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // WebShop.this is passed as the AddCollectionView, so the result comes
                        // back through onSuccess or onError.
                        collectionPresenter = new AddCollectionPresenter(WebShop.this, userId, "4", userId, "", "", "", shareUrl, "", userName, "Android", "api/collection.php");
                        // The reply arrives later through onSuccess or onError, which clear
                        // collectionPresenter.
                        collectionPresenter.addCollection();
                        sharePopup.dismiss();
                    }
                });
                browserLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fixed address is handed to the system as a view intent, so an
                        // outside app chosen by the system opens it.
                        Uri url = Uri.parse(shareUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        startActivity(intent);
                        sharePopup.dismiss();
                    }
                });
                // With focusable set, the popup takes touches and the back key while shown.
                sharePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                sharePopup.setTouchable(true);
                sharePopup.setFocusable(true);
                // A non-null background lets touches outside the popup dismiss it.
                sharePopup.setBackgroundDrawable(new BitmapDrawable());
                // Covers every way the popup closes, including an outside tap, so the dim never
                // stays.
                sharePopup.setOnDismissListener(new PopupDismissListener());
                // Anchored just below the "more" button that was tapped.
                sharePopup.showAsDropDown(v);
            }
        });
    }

    /**
     * 设置屏幕透明度
     *
     * @param alpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window: 0.8 while the popup is open, 1.0 after.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 添加收藏成功
     */
    @Override
    public void onSuccess(String s) {
        // Toasts the server's "message"; if parsing or the toast throws, the error is ignored, but
        // the presenter is still cleared.
        try {
            String message = JsonHelper.getString2(s, "message");
            Toast.makeText(WebShop.this, message, Toast.LENGTH_SHORT).show();
            if (collectionPresenter != null) {
                collectionPresenter = null;
            }
        } catch (Exception e) {
            if (collectionPresenter != null) {
                collectionPresenter = null;
            }
        }
    }

    /**
     * 添加收藏失败
     */
    @Override
    public void onError(String s) {
        // Same as onSuccess, except that an exception is logged before the presenter is cleared.
        try {
            String message = JsonHelper.getString2(s, "message");
            Toast.makeText(WebShop.this, message, Toast.LENGTH_SHORT).show();
            if (collectionPresenter != null) {
                collectionPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
            if (collectionPresenter != null) {
                collectionPresenter = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, back steps back a page. Otherwise the default key
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Returning true consumes the key, so the activity stays open while the page steps
            // back.
            webView.goBack();
            return true;
        }
        // Other keys, or back on the first page, get the default handling; for back that finishes
        // the activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView after the activity's own teardown.
        webView.destroy();
    }

    /**
     * 添加透明度popWindow消失监听器
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full opacity however the popup was closed.
            setWindowAlpha(1.0f);
        }
    }
}
