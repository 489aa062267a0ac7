/*
 * Wraps a WebView. The constructor stores the view in a static field and configures it once:
 * custom clients, wide viewport with overview mode, JavaScript and DOM storage on, a JsInterface
 * registered as "codeboy", and cookies cleared. The static loadUrl and loadHtml then act on
 * whichever view the most recently constructed instance stored. After each page finishes,
 * CustomWebViewClient runs a script that passes the page's markup back to JsInterface.callme,
 * which logs it.
 */
package com.syvevel.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewUtils {

    private static final String TAG="WebViewUtils";
    /**
     * Static even though the constructor sets it, so every instance and the static methods share
     * the last view passed in. It is null until the first construction, and loadUrl or loadHtml
     * called before that throws NullPointerException.
     */
    private static  WebView webView=null;


    /**
     * The field must be assigned before initWebView runs, because initWebView reads it.
     */
    public  WebViewUtils(Context context,WebView webView){
        this.webView=webView;
        initWebView();

    }



    /**
     * Registering the interface before any page loads makes window.codeboy available to the script
     * injected in onPageFinished. syncCookies runs last, so the view starts with cookies accepted
     * but none stored.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        // 设置web视图客户端
        webView.setWebViewClient(new CustomWebViewClient());
        // 设置web浏览器客户端
        webView.setWebChromeClient(new CustomChromeClient());
        // 取得WebView属性
        WebSettings webSettings = webView.getSettings();
        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Webview的窗口尺度向HTML页面的内容靠紧
        // 设置用于计算页面的宽度和缩放比率
        webSettings.setLoadWithOverviewMode(true);
        // 根据窗口设置调整尺度  
        webSettings.setUseWideViewPort(true);
        // 支持javascript  
        webSettings.setJavaScriptEnabled(true);
        // 支持对DOM存储API的使用 
        webSettings.setDomStorageEnabled(true);

        // 增加安卓和js通信的接口  
        webView.addJavascriptInterface(new JsInterface(), "codeboy");
        // 同步我们的cookies  
        syncCookies();

    }


    public static void loadUrl(String url)
    {
        webView.loadUrl(url);
    }


    public static void loadHtml(String htmlContext){

        // Loads the string as UTF-8 text/html instead of fetching a URL, into the shared static
        // view.
        webView.loadDataWithBaseURL(null, htmlContext, "text/html", "UTF-8",null);
    }

    final class JsLogger{

        public void   log(String msg){

            Log.e(TAG, msg);

        }

    }

    final class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(TAG,"shouldOverrideUrlLoading");

            // Loading the URL here and returning true keeps every link navigation inside this
            // WebView instead of passing it to another app.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG,"onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The injected script reads the html element's innerHTML, wraps it in '<head>' and
            // '</head>' text, and passes it to JsInterface.callme through the "codeboy" name. This
            // runs on every finished load, including content shown by loadHtml.
            Log.e(TAG,"onPageFinished，url="+url);
            super.onPageFinished(view, url);
            // 结束加载后让其执行js代码获取html内容  
            view.loadUrl("javascript:window.codeboy.callme('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.e(TAG,"onReceivedError:errorCode="+errorCode+" description"+description+" failingUrl"+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            Log.e(TAG, "读取加载中的资源里的图片:"+url);
        }

    }

    final class CustomChromeClient extends WebChromeClient{

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            super.onJsAlert(view, url, message, result);
            // super's result is ignored. Confirming at once and returning true dismisses each
            // script alert without a dialog, so page scripts continue immediately.
            result.confirm();
            return true;
        }

        @Override  
        public void onProgressChanged(WebView view, int newProgress) {

            if (newProgress==100){
                Log.e(TAG, "100="+ "newProgress="+newProgress);

            }else {
                Log.e(TAG, "newProgress="+newProgress);

            }
            super.onProgressChanged(view, newProgress);
        }

    }




    /**
     * 这个是供js调用的类，可以让js方法回调这里的方法，写在这里是为了public在JS中被调用。  
     *   
     */ 
    @SuppressLint("JavascriptInterface")
	public class JsInterface implements Parcelable {
        @JavascriptInterface
        public void  callme(String content) {//callme对应js的方法名
            Log.e(TAG, "STR="+content);
        }

        /**
         * Reads a string field and drops its HTML markup through Html.fromHtml. Returns null after
         * printing the JSONException when the field is missing or cannot be read as a string.
         */
        private String getStrippedString(JSONObject jsonObj,
                                         String fieldName) {
            String output = null;
            try {
                output = Html.fromHtml(jsonObj.getString(fieldName))
                        .toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return output;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }

    public class JsCallbackStub {
     
        public void onCallback(String content) {
     
        }
    }

    /**
     * 同步一下cookie  
     */
    public void syncCookies()
    {
        // createInstance sets up the CookieSyncManager singleton that sync then uses. Acceptance
        // is turned on, then session cookies and all stored cookies are removed and the change is
        // flushed, so each construction starts with an empty cookie store.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());  
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除  
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();   
    }


    public void goBack()
    {
        // History is checked first, so a call on the first page does nothing.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
    }

}
