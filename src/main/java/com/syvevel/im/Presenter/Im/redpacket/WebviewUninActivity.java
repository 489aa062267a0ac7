/*
 * Shows the http or https address from the "url" extra in a WebView with JavaScript, DOM storage,
 * geolocation and saved form data and passwords turned on, plus built-in zoom and narrow-column
 * layout. Navigation from inside the page stays in this view for http and https and is dropped for
 * other schemes; a missing or non-web address loads nothing.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.log.Logger;
import com.syvevel.im.R;

/**
 * 接收一个url，在WebView里展示它
 */
public class WebviewUninActivity extends Activity {
   /**
    * 用于Web页的webview
    */
   private WebView webView;
   private String logTag = "WebviewUninActivity";
   private Intent intent;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_webview);
			// 先获取加载哪个网址
			intent = getIntent();
			String getUrl = intent.getStringExtra("url");
			
			// 初始化WebView
			webView = (WebView) findViewById(R.id.webview);
			// 设置一些浏览器的属性
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSavePassword(true);
			webSettings.setSaveFormData(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setGeolocationEnabled(true);
			webSettings.setDomStorageEnabled(true);
			// 获取触摸焦点
			webView.requestFocus();
			// Style 0 is View.SCROLLBARS_INSIDE_OVERLAY, which draws the scroll bars over the
			// content without adding padding.
			webView.setScrollBarStyle(0);
			
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Both branches return true, so the WebView itself never follows a link; only
					// the explicit loadUrl call navigates.
					boolean result = true;
					if(url.startsWith("http://") || url.startsWith("https://")){//http or https start with ,then load ,or else not
						view.loadUrl(url);
					}else{
						result = true;
					}
					return result;
				}
			});
			
			// A null or non-web address leaves the view blank, and the value is logged either way.
			if (getUrl != null && (getUrl.startsWith("http://") || getUrl.startsWith("https://"))) {
				webView.loadUrl(getUrl);
			}
			Logger.log(logTag, "getUrl="+getUrl);
		
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Destroyed after super.onDestroy so the view's resources are released together with
			// the activity.
			webView.destroy();
		}
}
