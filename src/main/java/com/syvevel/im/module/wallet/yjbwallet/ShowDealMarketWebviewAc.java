/*
 * Shows the page whose address arrives in the url extra and also asks ExtractUrlPresenter for that
 * link's title and redirect address. initWebView reads the extra, starts the request, then
 * configures and loads the WebView. onExtractUrlSuccess may load redirect_url over the first page
 * and sets a shortened title; every reply path except a timeout drops the presenter. The more
 * button opens a popup that can copy the link or open it elsewhere. A long press on an image tries
 * to read an address from its URL and offers to copy it.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.lorlario.im.EnCodeOrDecodeUtils;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.AddCollectionView;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ShowDealMarketWebviewAc extends Activity implements ShareCallback,AddCollectionView{
    private static final String TAG = "ShareWebviewAc";
    /**
     * Intent extra key for the page address. initWebView reads it once, and the copy and
     * open-in-browser actions reuse that same value, not the page currently shown.
     */
    public static final String EXTRA_URL = "url";
    private WebView webView;
    private String url;
    private ImageView backButton;
    private ImageView moreButton;
    /**
     * Rebuilt on every tap of the more button; the entry listeners dismiss whichever popup was
     * built last.
     */
    private PopupWindow sharePopup;
    /**
     * Holds the link-info request and is set to null once a reply has been handled, except after a
     * timeout reply.
     */
    private ExtractUrlPresenter presenter;
    private LinearLayout shareToFriendLayout;
    private LinearLayout shareToGroupLayout;
    private LinearLayout shareCircleLayout;
    private LinearLayout copyLinkLayout;
    private LinearLayout collectLayout;
    private LinearLayout browserLinkLayout;
    private TextView titleView;

    private SharePreferenceUtil spUtil;
    /**
     * Reassigned on each image long press; the copy button dismisses whatever dialog is stored
     * here when it is clicked.
     */
    private Dialog scanDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.show_deal_market_webview);
        webView=(WebView)findViewById(R.id.share_webview);
        backButton=(ImageView)findViewById(R.id.share_webview_back);
        moreButton=(ImageView)findViewById(R.id.share_webview_more);
        spUtil = YjbApplication.getInstance().getSpUtil();
        titleView=(TextView)findViewById(R.id.titile);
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
                // Popup content is inflated fresh on each tap, so the entry views and listeners
                // below belong to this popup only.
                View view = LayoutInflater.from(ShowDealMarketWebviewAc.this).inflate(R.layout.share_webview_popuw, null);
                // Dims the activity window while the popup is up; PopupDismissListener sets alpha
                // back to 1.
                setWindowAlpha(0.8f);
                shareToFriendLayout=(LinearLayout)view.findViewById(R.id.lin_share_to_friend);
                copyLinkLayout=(LinearLayout)view.findViewById(R.id.lin_share_copy_link);
                shareCircleLayout=(LinearLayout)view.findViewById(R.id.lin_share_circle);
                collectLayout=(LinearLayout)view.findViewById(R.id.lin_share_collect);
                browserLinkLayout=(LinearLayout)view.findViewById(R.id.lin_share_browser_link);
                shareToGroupLayout=(LinearLayout)view.findViewById(R.id.lin_share_to_group);
                // The friend, group, circle and collect entries only close the popup.
                shareToFriendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopup.dismiss();
                    }
                });
                shareToGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopup.dismiss();
                    }
                });
                shareCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopup.dismiss();
                    }
                });
                copyLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the address from the launching intent, which can differ from the
                        // page on screen after a redirect or a link click.
                        ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        copy.setText(url);
                        Logger.log(TAG,"复制链接地址="+url);
                        sharePopup.dismiss();
                    }
                });
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sharePopup.dismiss();
                    }
                });
                browserLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the same starting address to whatever app handles ACTION_VIEW for
                        // it; when no app does, startActivity throws ActivityNotFoundException.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        sharePopup.dismiss();
                    }
                });
                sharePopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                sharePopup.setTouchable(true);
                sharePopup.setFocusable(true);
                // A background drawable lets the focusable popup close on touches outside it and
                // on the back key.
                sharePopup.setBackgroundDrawable(new BitmapDrawable());
                sharePopup.setOnDismissListener(new ShowDealMarketWebviewAc.PopupDismissListener());
                // Anchored below the more button that was tapped.
                sharePopup.showAsDropDown(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Alpha runs from 0, fully clear, to 1, opaque, and is applied to the whole activity window,
     * not to the popup.
     */
    public void setWindowAlpha(float f) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void  initWebView(){
        try {
            Intent intent = getIntent();
            // A missing extra leaves url null before the presenter and loadUrl use it.
            if (intent != null) {
                url = intent.getStringExtra(EXTRA_URL);
            }
            // The link-info request runs alongside the initial page load. Its reply arrives in
            // onExtractUrlSuccess or onExtractUrlError.
            presenter = new ExtractUrlPresenter(this, url, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
            presenter.extractUrl();
            WebSettings webSettings=webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Scripts run but cannot open new windows on their own.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
            webSettings.setSupportZoom(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setLoadWithOverviewMode(true);
            // Default URL handling keeps clicked links loading inside this WebView.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            webView.setOnLongClickListener(new View.OnLongClickListener() {

                // Shared between the long press and its dialog button: the press fills it and the
                // button copies it.
                private String address;

                @Override
                public boolean onLongClick(View v) {

                    WebView webView = (WebView) v;
                    WebView.HitTestResult result = webView.getHitTestResult();
                    if (null == result)
                        return false;
                    int type = result.getType();


                    // Only plain images and image links open the copy dialog; any other long press
                    // goes straight to returning false.
                    if (type == WebView.HitTestResult.IMAGE_TYPE ||
                            type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // 获取长按的图片的路径
                        String imageUrl = result.getExtra();
                        Logger.log(TAG,"imageUrl="+imageUrl);
                        // Reset before parsing, so a failed parse cannot leave an earlier image's
                        // address for the button to copy.
                        address = null;
                        try {
                            // The image URL is percent-decoded as UTF-8 before
                            // EnCodeOrDecodeUtils.deCode is applied to it.
                            String urlDecoder = EnCodeOrDecodeUtils.deCode(URLDecoder.decode(imageUrl, "utf-8"));
                            Logger.log(TAG,"urlDecoder="+urlDecoder);
                            // Keeps the span from the first '{' to the last '}' inclusive,
                            // dropping text around one JSON object. For pay:{"address":" x1 "} the
                            // span is {"address":" x1 "}, address becomes " x1 ", and the button
                            // copies "x1". With no '{' or no '}', substring throws and address
                            // stays null.
                            String codeSub = urlDecoder.substring(urlDecoder.indexOf("{"), urlDecoder.lastIndexOf("}") + 1);
                            Logger.log(TAG,"codeSub="+codeSub);
                            JSONObject jsonObject = new JSONObject(codeSub);
                            address = jsonObject.optString("address");
                            Logger.log(TAG,"address="+address);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The dialog opens even when no address was found; its button then only
                        // closes it.
                        View view = getLayoutInflater().inflate(R.layout.webview_scan_dialog, null);
                        Button btn=(Button)view.findViewById(R.id.btn_webview_scan);

                         scanDialog = new Dialog(ShowDealMarketWebviewAc.this);
                        // The dialog is shown before its window is styled and its content set;
                        // ColorDrawable(0) makes the background transparent and the window is
                        // centered.
                        scanDialog.show();
                        Window dialogWindow = scanDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                        dialogWindow.setGravity(Gravity.CENTER);//中央居中
                        dialogWindow.setAttributes(lp);
                        scanDialog.setContentView(view);
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // optString returns an empty string when the key is absent, so
                                // this check passes then. address is null when the parse for this
                                // long press failed.
                                if (address != null) {
                                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    cm.setText(address.trim());
                                    Toast.makeText(ShowDealMarketWebviewAc.this, ShowDealMarketWebviewAc.this.getResources().getString(R.string.copy_to), Toast.LENGTH_SHORT).show();
                                }
                                scanDialog.dismiss();
                            }
                        });
                    }
                    // Returning false leaves the long press unconsumed, so the WebView's own
                    // long-press handling still runs.
                    return false;
                }
            });
            // Loads after the settings and listeners are set; a redirect from onExtractUrlSuccess
            // may replace this page later.
            webView.loadUrl(url);
            Logger.log(TAG,"url=="+url);
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }
    /**
     * ShareCallback replies are not used by this screen.
     */
    @Override
    public void onSuccess(String dataInfo) {

    }

    @Override
    public void onError(String dataInfo) {

    }

    @Override
    public void onExtractUrlSuccess(String dataInfo) {
        try {
            Logger.log(TAG, "title=" + JsonHelper.getString2(dataInfo, "title"));
            Logger.log(TAG, "redirect_url=" + JsonHelper.getString2(dataInfo, "redirect_url"));
            String title=JsonHelper.getString2(dataInfo, "title");
            String redirect_url=JsonHelper.getString2(dataInfo, "redirect_url");
            // A non-empty redirect_url replaces the page loaded in initWebView.
            if(!TextUtils.isEmpty(redirect_url)){
                webView.loadUrl(redirect_url);
            }
            // Titles of 11 or more characters are cut to the first 9 plus "...", so a 15-character
            // title shows as 12 characters. A 10-character title shows whole, and an empty one
            // clears the view.
            titleView.setText(!TextUtils.isEmpty(title)?title.length()>=11?title.substring(0,9)+"...":title:"");
            // Dropping the presenter marks the request as finished; the catch path does the same
            // so that a parse error also ends it.
            if (presenter != null)
            {

                presenter = null;
            }

        } catch (Exception e)
        {
            Logger.log(TAG,e.toString());
            if (presenter != null)
            {
                presenter = null;
            }
        }

    }

    @Override
    public void onExtractUrlError(String dataInfo) {
        try {
            // Only the "sendError" reply, logged as a timeout, blanks the title and keeps the
            // presenter; any other error just drops the presenter.
            if(!TextUtils.isEmpty(dataInfo)&&dataInfo.equals("sendError")){
                Logger.log(TAG,"获取链接信息请求超时");
                titleView.setText(" ");
            }else{
                if (presenter != null)
                {
                    presenter = null;
                }
            }

        } catch (Exception e)
        {
            Logger.log(TAG,e.toString());
            if (presenter != null)
            {
                presenter = null;
            }
        }
    }
    /**
     * Restores full window opacity whenever the share popup closes, whichever way it was closed.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            setWindowAlpha(1f);
        }
    }
}
