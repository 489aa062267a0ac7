/*
 * Shows one task's page in a WebView, using the "task_name" and "url" extras of the launching
 * intent as the title and the address to load. The view allows JavaScript, zoom and overview
 * layout, and keeps followed links in the same WebView. The back image finishes the activity, and
 * onDestroy destroys the WebView.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;

public class GetTaskAllWebviewAc extends Activity{
	
	private WebView webView;
	private ImageView backButton;
	private TextView taskNameView;
	private String url,taskName;
	private String logTag = "GetTaskAllWebviewAc";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_task_all_webview);
		
		backButton = (ImageView) findViewById(R.id.get_task_all_web_back);
		taskNameView = (TextView) findViewById(R.id.get_task_all_web_taskname);
		webView = (WebView) findViewById(R.id.get_task_all_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(true);
		webView.getSettings().setUseWideViewPort(true); 
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient()); 
		// With wide viewport and overview mode on, the page starts at 35 percent scale.
		webView.setInitialScale(35);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient(){  
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
				view.loadUrl(url);
				return true;
			}  
		});
		
		Intent intent = getIntent();
		taskName = intent.getStringExtra("task_name");
		url = intent.getStringExtra("url");
		Logger.log(logTag, "taskName="+taskName);
		Logger.log(logTag, "url="+url);
		taskNameView.setText(taskName);
		webView.loadUrl(url);
		
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources once the activity is gone.
		webView.destroy();
	}

}
