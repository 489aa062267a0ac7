/*
 * Shows one task as a header (icon, publisher, time, reward, title) plus an embedded WebView that
 * loads the task's ad URL. The task arrives through bindTaskInfo, which may run before or after
 * the pager has made this fragment's view; the taskInfo field carries it across that gap. The open
 * button swaps the header body for the web panel. That panel's back, forward, copy-link and reload
 * icons drive the WebView, and onPageFinished keeps the back and forward icons in step with its
 * history.
 */
package com.syvevel.im.tryant.module.cpc;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.tryant.util.ContextMenuHelper;
import com.syvevel.im.tryant.util.TimeFormatter;
import com.syvevel.im.tryant.model.cpc.MakeTaskInfo;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CpcMakeTaskActionFragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = CpcMakeTaskActionFragment.class
			.getSimpleName();
	/**
	 * Inflated view. It stays null until onCreateView runs, and bindTaskInfo checks it to decide
	 * whether it can draw yet.
	 */
	View rootView;

	private ImageView taskIcon;
	private ImageView vipIcon;
	private TextView publisherNameText;
	private TextView publishTimeText;
	private TextView vipGoldText;
	private TextView taskTitleText;

	private Button openUrlButton;
	
	/**
	 * Latest task passed to bindTaskInfo; it is null until then, which the open button checks.
	 */
	private MakeTaskInfo taskInfo;
		
	private WebView webView;
    private LinearLayout bodyLayout;
    private LinearLayout webViewLayout;
    private ImageView prePageButton;
    private ImageView nextPageButton;
    private ImageView copyUrlButton;
    private ImageView refreshButton;

    /**
     * Built in setupWebView and used by onCreateContextMenu, so the context menu depends on
     * onCreateView having run.
     */
    private ContextMenuHelper webViewHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    rootView = inflater.inflate(R.layout.fragment_cpc_maketask_action,
				container, false);
	    
	    initViews();
	    // A task that came before the pager made this page is drawn now.
	    if (taskInfo != null) bindTaskInfo(taskInfo);
		return rootView;
	}

    /**
     * Must run after inflation because every lookup goes through rootView. setupWebView comes last
     * because it configures the WebView found here.
     */
    private void initViews() {
    	taskIcon = (ImageView) rootView.findViewById(R.id.task_icon);
    	publisherNameText = (TextView) rootView.findViewById(R.id.pub_uname_tv);
    	publishTimeText = (TextView) rootView.findViewById(R.id.pub_time_tv);
    	vipIcon = (ImageView) rootView.findViewById(R.id.vip_img);
    	vipGoldText = (TextView) rootView.findViewById(R.id.vip_gold_num);
    	taskTitleText = (TextView) rootView.findViewById(R.id.task_title_tv);

    	openUrlButton = (Button) rootView.findViewById(R.id.open_url_btn);
    	
    	webView = (WebView) rootView.findViewById(R.id.webview);
        bodyLayout = (LinearLayout) rootView.findViewById(R.id.body_ll);
        webViewLayout = (LinearLayout) rootView.findViewById(R.id.webview_layout);
        prePageButton = (ImageView) rootView.findViewById(R.id.pre_page_img);
        nextPageButton = (ImageView) rootView.findViewById(R.id.next_page_img);
        copyUrlButton = (ImageView) rootView.findViewById(R.id.copy_url_img);
        refreshButton = (ImageView) rootView.findViewById(R.id.refresh_img);

        openUrlButton.setOnClickListener(this);
        prePageButton.setClickable(true);
        prePageButton.setOnClickListener(this);
        nextPageButton.setClickable(true);
        nextPageButton.setOnClickListener(this);
        copyUrlButton.setClickable(true);
        copyUrlButton.setOnClickListener(this);
        refreshButton.setClickable(true);
        refreshButton.setOnClickListener(this);

        setupWebView();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.refresh_img:
            // Reloads whatever page the WebView shows now, which after in-page navigation may
            // differ from the task URL.
            webView.reload();
            break;
		case R.id.open_url_btn:
			// Without a bound task no page has been loaded, so it warns with a toast and leaves
			// the layout unchanged.
			if (taskInfo == null) {
				ToastUtils2.showToast(getActivity(), "页面加载出错，请重新打开页面！");
				return;
			}
	        // The URL already started loading in bindTaskInfo; this only hides the header body and
	        // reveals the web panel.
	        bodyLayout.setVisibility(View.GONE);
	        webViewLayout.setVisibility(View.VISIBLE);
			break;
        case R.id.pre_page_img:
            webView.goBack();
            break;
        case R.id.next_page_img:
            webView.goForward();
            break;
        case R.id.copy_url_img:
            // Copies the WebView's current URL rather than the task's advUrl, so a link followed
            // inside the page is what gets copied.
            ClipboardManager cm = (ClipboardManager) getActivity()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            String url = webView.getUrl();
            cm.setText(url);
            ToastUtils2.showToast(getActivity(), "复制链接成功");
            break;
		default:

			break;
		}
	}
    /**
     * Stores the task and, once views exist, fills the header and starts loading advUrl in the
     * WebView. Calling it again with another task overwrites the header fields and loads the new
     * URL.
     */
    public void bindTaskInfo(MakeTaskInfo taskInfo) {
    	Logger.print(TAG, "mStepFragment.setTaskInfo(mTaskInfo)");
    	this.taskInfo = taskInfo;
    	// Before the pager has made this page it only keeps the task; onCreateView draws it.
    	if (rootView == null) return;
    	
    	Glide.with(getActivity())
        .load("http://" + this.taskInfo.advIcon)
        .placeholder(R.drawable.cpc_icon)
        .into(taskIcon);
    	
    	publisherNameText.setText(this.taskInfo.publisher);
    	
    	// Only grade "2" turns the VIP icon on. No branch hides it, so any other grade keeps the
    	// layout's visibility.
    	if (this.taskInfo.grade.equals("2")) {
    		vipIcon.setVisibility(View.VISIBLE);
    	}
    	vipGoldText.setText(this.taskInfo.goldReward);
    	publishTimeText.setText(formatTime(this.taskInfo.createTime));
    	taskTitleText.setText(this.taskInfo.advTitle);

    	webView.loadUrl(this.taskInfo.advUrl);
    }
    
    /**
     * Multiplies the value by 1000 to get milliseconds, formats that as a yyyy-MM-dd HH:mm:ss
     * string in the device time zone, and passes it to TimeFormatter.formatRelativeTime. For
     * "1500000000" the Date gets 1500000000000 ms. A null or non-numeric value, or any other
     * exception, is printed and the method returns null.
     */
    private String formatTime(String time) {
    	String relativeTimeSpan = null;
        try {
        	SimpleDateFormat sdTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	// time is in seconds
			relativeTimeSpan = TimeFormatter.formatRelativeTime(sdTime.format(new Date(Long.parseLong(time) * 1000)));
		} catch (Exception e) {
			e.printStackTrace();
		}
        return relativeTimeSpan;
    }
    
    /**
     * Configures the WebView each time the view is created. The cache mode is picked from
     * connectivity at this moment and not revisited: online uses LOAD_DEFAULT, while offline uses
     * LOAD_CACHE_ELSE_NETWORK so cached copies are served even if stale.
     */
    public void setupWebView() {
        WebSettings settings = webView.getSettings();
        webViewHelper = new ContextMenuHelper(getActivity(), webView);

        settings.setAppCacheEnabled(true);
        if (NetworkUtils.isNetworkAvailable(getActivity()))
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        else settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100); //设置文本的缩放百分比
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // The initial scale is given in percent, so 57 starts pages at 57 percent zoom.
        webView.setInitialScale(57);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.setVerticalScrollBarEnabled(false);// set the vertical scroll bar invisible
        webView.setHorizontalScrollBarEnabled(false);
        /* 设置支持缩放 */
        webView.getSettings().setSupportZoom(true);
        /* 设置出现缩放工具 */
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on through the built-in controls, while their on-screen buttons are
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);
        // 支持https和http混用
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 替换 WebViewClient 来处理不同通知与请求事件。如WebView内加载网页
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webView.canGoBack()) {
                    prePageButton.setImageResource(R.drawable.cpc_prepage_selector);
                } else prePageButton.setImageResource(R.drawable.pre_page);
                if (webView.canGoForward()) {
                    nextPageButton.setImageResource(R.drawable.cpc_next_page_selector);
                } else nextPageButton.setImageResource(R.drawable.next_page);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        webViewHelper.addMenuItem(menu, v, menuInfo, 0, "复制");
        super.onCreateContextMenu(menu, v, menuInfo);
    }
}
