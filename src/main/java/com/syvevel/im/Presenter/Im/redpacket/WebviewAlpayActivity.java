/*
 * Opens the http or https address passed as the "url" extra in a WebView with JavaScript on, pinch
 * zoom without on-screen controls, and pages fitted to the screen width; a missing or non-web
 * address loads nothing. Links followed inside the page pass through the same scheme check in the
 * WebViewClient.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.log.Logger;
import com.syvevel.im.R;

public class WebviewAlpayActivity extends Activity {

	private WebView webView;
	private String logTag = "WebViewActivity";
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		intent  = getIntent();
		String getUrl = intent.getStringExtra("url");
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true, so the WebView never navigates by itself: this code
				// loads http and https links into the same view and drops any other scheme.
				boolean result = true;
				if(url.startsWith("http://") || url.startsWith("https://")){//http or https start with ,then load ,or else not
					view.loadUrl(url);
				}else{
					result = true;
				}
				return result;
			}
		});
		
		if (getUrl != null && (getUrl.startsWith("http://") || getUrl.startsWith("https://"))) {
			webView.loadUrl(getUrl);
		}
		Logger.log(logTag, "getUrl="+getUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after super.onDestroy so its resources are released with the
		// activity.
		webView.destroy();
	}
}
