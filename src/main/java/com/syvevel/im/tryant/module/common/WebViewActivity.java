/*
 * Shows a web page on a portrait-only screen, with a toolbar menu to share the page, save it to
 * favourites, copy its address or open it in the system browser. onCreate shows a loading dialog,
 * reads the "url" extra (falling back to a fixed default), builds the toolbar, starts loading the
 * page and separately asks a server for the page title. Only the title request's listeners dismiss
 * the loading dialog, so the dialog follows that request and not the page load. Every menu action
 * works on webView.getUrl(), the page currently shown after any in-page navigation, and shows a
 * failure tip when that is empty.
 */
package com.syvevel.im.tryant.module.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.share.ShareLinkToCircleAc;
import com.syvevel.im.share.ShareLinkToFriendAc;
import com.syvevel.im.share.ShareLinkToGroupAc;
import com.syvevel.im.tryant.request.AddCollectionSender;
import com.syvevel.im.tryant.request.ExtractUrlRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = "WebViewActivity";
    /**
     * Web View
     */
    private WebView webView;
    private Toolbar toolbar;
    /**
     * Created and shown in onCreate before any view setup; only loadTitle's success and error
     * listeners dismiss it.
     */
    private QMUITipDialog loadingDialog;
    /**
     * The starting address. It is used for the first load and for the title lookup, while menu
     * actions read the WebView's live URL instead.
     */
    private String url;
    /**
     * Created on the main thread in onCreate; showTip uses it to close each tip after a delay, so
     * it must exist before any tip is shown.
     */
    private Handler handler;
    /**
     * Filled with the server-supplied title; loadTitle checks it for null before use.
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面固定为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_tryant_webview);
        // Shown first so it covers the screen while the views are built; it stays up until the
        // title request answers.
        showLoadingDialog();
        handler = new Handler();
        url = getIntent().getStringExtra("url");
        // isEmpty is true for both a missing extra (null) and an empty string, so either case
        // falls back to the default address.
        if (TextUtils.isEmpty(url)){
            url="http://site.example";
        }
        // The toolbar is set up before the page starts loading, and loadTitle runs last on the
        // starting url, so the title reflects that address even if the page later redirects.
        initToolbar();
        initWebView();
        loadTitle(url);
    }

    private void initWebView() {
        webView = ((WebView) findViewById(R.id.web_view));
        WebSettings settings = webView.getSettings();
        // JavaScript is on and may open windows itself, which the page needs for script-driven
        // popups to be allowed.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //web内容设置自己可手动缩放
        settings.setSupportZoom(true);
        //多窗口的问题
        settings.setSupportMultipleWindows(true);
        //设置出现缩放工具
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        // Wide viewport with single-column layout lets pages that set their own viewport use it,
        // while others are reflowed to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //如果网页参数设置了自适应，根据网页的参数自适应；如果网页参数小于屏幕宽度，安装parent的铺满，分辨率比较大，则会根据手机的布局缩小网页，
        settings.setLoadWithOverviewMode(true);
        //缩放至屏幕的大小
        webView.setInitialScale(1);
        webView.setWebChromeClient(new WebChromeClient());
        settings.setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //components is mixed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content settings exist only from API 21 (LOLLIPOP), hence the version check;
            // compatibility mode lets a secure page load some insecure resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default result (false), so clicked links load inside this WebView;
                // this is why the current URL can differ from the url field.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Loading starts immediately and nothing here ties the loading dialog to page progress.
        webView.loadUrl(url);
        Logger.log(TAG, "url==" + url);
    }

    /**
     * Builds a fresh loading-style tip dialog, stores it in loadingDialog and shows it at once.
     */
    private void showLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中")
                .create();
        loadingDialog.show();
    }

    /**
     * passed time dismiss
     *
     * @param msg
     */
    private void showTip(String msg) {
        // Each call builds a new failure dialog and posts its own dismissal 1500 ms later through
        // handler, so two quick calls give two dialogs that close on separate timers.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WebViewActivity.this)
                .setTipWord(msg)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tryant_webview, menu);
        // Only the support MenuBuilder has setOptionalIconsVisible, which makes icons show in the
        // overflow menu; other Menu types are left as they are.
        if (menu instanceof MenuBuilder) {
            MenuBuilder m = (MenuBuilder) menu;
            m.setOptionalIconsVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity; no other id is handled in this method.
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        titleView = (TextView) findViewById(R.id.title_tv);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Shows the up arrow with a custom icon and hides the default title, because titleView
            // shows the title fetched by loadTitle.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            //去除默认标题
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.richman_back_normal);
        }
        // Maps each menu id to one action; ids that are not listed do nothing.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share_friend:
                        shareToFriend();
                        break;
                    case R.id.share_group:
                        shareToGroup();
                        break;
                    case R.id.share_yjq:
                        shareToCircle();
                        break;
                    case R.id.favorites:
                        addToFavorites();
                        break;
                    case R.id.copy_url:
                        copyUrl();
                        break;
                    case R.id.open_in_browser:
                        openInBrowser();
                        break;
                    default:
                        break;
                }
                // Returns false for every item, the handled ones included.
                return false;
            }
        });
    }

    private void shareToFriend() {
        Intent intent = new Intent(WebViewActivity.this, ShareLinkToFriendAc.class);
        // getUrl gives the page currently shown, which can be null before the first load commits;
        // in that case a tip is shown instead of opening the share screen.
        String currentUrl = webView.getUrl();
        // TextUtils.isEmpty already returns true for null, so this combined check behaves the same
        // as the single call in shareToGroup.
        if (currentUrl == null || TextUtils.isEmpty(currentUrl)) {
            showTip("网址无效");
            return;
        }
        //分享到朋友
        intent.putExtra("url", currentUrl);
        startActivity(intent);
    }

    private void shareToGroup() {
        Intent intent = new Intent(WebViewActivity.this, ShareLinkToGroupAc.class);
        String currentUrl = webView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            showTip("网址无效");
            return;
        }
        intent.putExtra("url", currentUrl);
        startActivity(intent);
    }

    private void shareToCircle() {
        Intent intent = new Intent(WebViewActivity.this, ShareLinkToCircleAc.class);
        String currentUrl = webView.getUrl();
        if (currentUrl == null || TextUtils.isEmpty(currentUrl)) {
            showTip("网址无效");
            return;
        }
        //分享到赢金圈
        intent.putExtra("url", currentUrl);
        startActivity(intent);
    }

    private void copyUrl() {
        Logger.log(TAG, "copyUrl");
        //将当前链接复制到剪切板
        String currentUrl = webView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            showTip("网址无效");
            return;
        }

        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the URL on the clipboard as plain text, replacing what was there, then confirms
        // with a toast.
        cmb.setText(currentUrl);
        ToastUtils2.showToast(WebViewActivity.this,"已复制到剪贴板");
        Logger.log(TAG, "current url=" + currentUrl);
    }

    private void openInBrowser() {
        Logger.log(TAG, "openInBrowser");
        //使用系统浏览器打开链接
        String currentUrl = webView.getUrl();
        if (currentUrl == null || TextUtils.isEmpty(currentUrl)) {
            showTip("网址无效");
            return;
        }
        Uri uri = Uri.parse(currentUrl);
        // ACTION_VIEW with the parsed URI lets the system choose which app opens the page.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    private void addToFavorites() {
        Logger.log(TAG, "addToFavorites");
        String currentUrl = webView.getUrl();
        if (currentUrl == null || TextUtils.isEmpty(currentUrl)) {
            showTip("网址无效");
            return;
        }
        // Only the link is sent: title, text, meta URL and description are empty strings, the
        // collect type is "4" and the uid is the stored user id.
        requestCollect("4", YjbApplication.getInstance().getSpUtil().getUserId(), "", "", "", currentUrl, "");
    }

    /**
     * Reads the cached latitude and longitude, sends the url with them to the message endpoint,
     * and sets the title from the reply. Both outcomes dismiss the loading dialog.
     */
    private void loadTitle(String url) {
        SharePreferenceUtil sp = YjbApplication.getInstance().getSpUtil();
        String latitude = sp.getLatitude();
        String longititude=sp.getLongitude();
        ExtractUrlRequest request = new ExtractUrlRequest(url, latitude, longititude, "http://api.site.example/api/message.php");
        request.setSuccessListener(new ExtractUrlRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The title sits one level down, as data.title; for example, a reply of
                    // {"data":{"title":"News"}} sets the title to "News".
                    String dataJson = JsonHelper.getStringField(response, "data");
                    String title = JsonHelper.getStringField(dataJson, "title");
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // In finally, so the dialog closes even when parsing the reply throws.
                    loadingDialog.dismiss();
                }
            }
        });
        request.setErrorListener(new ExtractUrlRequest.ErrorListener() {
            @Override
            public void onError(String msg) {
                try {
                    // Checks run in order: an empty msg gives a generic tip, then the "noNetwork"
                    // and "sendError" markers each get their own tip, and anything else is read as
                    // JSON for a "message" field.
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(msg)) {
                        showTip("系统出错");
                        return;
                    }
                    if ("noNetwork".equals(msg)) {
                        showTip("网络出错");
                        return;
                    }
                    if ("sendError".equals(msg)) {
                        showTip("请求失败");
                        return;
                    }
                    String tip = JsonHelper.getStringField(msg, "message");
                    // When no message can be extracted, the raw msg text is shown, so the user
                    // always sees some tip.
                    if (TextUtils.isEmpty(tip)){
                        showTip(msg);
                    }else {
                        showTip(tip);
                    }
                } catch (Exception e) {
                    // Dismisses again so the dialog closes whichever statement threw.
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        request.send();
    }

    /**
     * 收藏网址
     */
    private void requestCollect(String collectType, String uid, String title, String contentText, String metaUrl, String linkUrl, String linkDesc) {
        // Sends the stored user id as the first argument along with the caller's uid, plus the
        // cached location, to the collection endpoint; success shows a confirmation toast.
        SharePreferenceUtil sp= YjbApplication.getInstance().getSpUtil();
        String latitude = sp.getLatitude();
        String longititude=sp.getLongitude();
        AddCollectionSender sender = new AddCollectionSender(sp.getUserId(), collectType, uid, title, contentText, metaUrl
                , linkUrl, linkDesc, latitude,longititude, "http://api.site.example/api/collection.php");
        sender.setSuccessListener(new AddCollectionSender.AddCollectionSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    ToastUtils2.showToast(WebViewActivity.this, "收藏成功！");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });

        sender.setErrorListener(new AddCollectionSender.AddCollectionErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // A null result gets a generic error toast, "noNetwork" returns with no toast,
                    // and "sendError" gets a busy toast; only other results are parsed as JSON.
                    if (result == null) {
                        ToastUtils2.showToast(WebViewActivity.this, "软件出错");
                        return;
                    }
                    if (result.equals("noNetwork")) {
                        return;
                    }
                    if (result.equals("sendError")) {
                        ToastUtils2.showToast(WebViewActivity.this, "系统繁忙");
                        return;
                    }
                    String data = JsonHelper.getStringField(result, "data");
                    // The code is read from data.code; for example, {"data":{"code":"601"}} shows
                    // the login-expired toast. Codes other than 300, 400, 404, 600 and 601 show
                    // nothing.
                    String code = JsonHelper.getStringField(data, "code");

                    if (code.equals("300")) {
                        ToastUtils2.showToast(WebViewActivity.this, "缺少必要参数");
                    } else if (code.equals("400")) {
                        ToastUtils2.showToast(WebViewActivity.this, "收藏失败");
                    } else if (code.equals("404")) {
                        ToastUtils2.showToast(WebViewActivity.this, "无效的请求");
                    } else if (code.equals("600")) {
                        ToastUtils2.showToast(WebViewActivity.this, "非法访问");
                    } else if (code.equals("601")) {
                        ToastUtils2.showToast(WebViewActivity.this, "登录过期，请重新登录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        sender.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView to release its page and native resources once the activity is gone.
        webView.destroy();
    }
}
