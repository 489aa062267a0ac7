/*
 * Shows an ad page in a WebView with a 15-second countdown that auto-claims a red packet. onCreate
 * loads the "url" extra through loadAdPage and covers it with a non-cancelable image dialog when
 * an "img" extra is present. It starts the countdown in both cases. loadAdPage also starts an
 * ExtractUrlPresenter request, whose JSON result sets the title and may redirect the page. When
 * the countdown ends and a FinishListener is set, that listener is called and the page closes.
 * Back with more than 1 second left asks for confirmation, then calls the ClaimListener; both
 * listeners are static fields shared by every instance.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.json.JsonHelper;
import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.Presenter.Im.ExtractUrlPresenter;
import com.syvevel.im.Presenter.Im.view.ShareCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.lang.ref.WeakReference;

/**
 * 广告webview
 * 
 */
public class ShowAdWebviewAc1 extends Activity implements ShareCallback {

	public static final String EXTRA_URL = "url";
	/**
	 * Set in loadAdPage and cleared by the extract callbacks; it stays null when the default
	 * address is skipped.
	 */
	private ExtractUrlPresenter adRequest;
	private WebView webView;
	/**
	 * Holds the "url" extra read in loadAdPage.
	 */
	private String url;
	private ImageView backButton;
	private TextView titleView;
	/**广告页面*/
	private ImageView advImage;
	/**关闭按钮*/
	private ImageView closeImage;
	/** 中部 Dialog 弹窗 */
	private Dialog dialog;
	public static FinishListener finishListener;//FinishListener接口对象
	/**
	 * Static and strongly held: the listener stays reachable, for every instance, until it is
	 * replaced.
	 */
	public static ClaimListener claimListener;//ClaimListener接口对象
    private static final String TAG = "ShowAdWebviewAc";
	/**15秒 自动领取*/
	protected long secondsLeft;
	private static final long COUNTDOWN_SECONDS = 15L;
	/**倒计时类*/
	private CountDownTimer countDownTimer;
	/**倒计时控件*/
	private TextView countText;
	protected Button cancelButton;
	protected Button confirmButton;
	protected boolean canAutoClaim = true;

	/**
	 * With null the countdown ends without closing the page.
	 */
	public static void setFinishListener(FinishListener f){
		finishListener=f;
	}
	public static void setClaimListener(ClaimListener l){
		claimListener=l;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.show_ad_webview);
		webView = (WebView) findViewById(R.id.share_webview);
		backButton = (ImageView) findViewById(R.id.share_webview_back);
		titleView = (TextView) findViewById(R.id.titile);
		countText= (TextView) findViewById(R.id.numCount);
		// Loads the page before the image dialog and the timer are set up, so the page loads with
		// or without an image.
		loadAdPage();
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBack();
			}
		});
		// With an "img" extra the dialog covers the page, while the countdown below still starts
		// at once.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("img"))) {
			View v1 = getLayoutInflater().inflate(R.layout.ad_redpkg_dialog1, null);
			advImage =(ImageView)v1.findViewById(R.id.richman_sign_adv);
			closeImage=(ImageView)v1.findViewById(R.id.richman_sign_del);
			dialog = new Dialog(ShowAdWebviewAc1.this);
			// Back and outside taps cannot dismiss it; closeImage or the countdown's end can.
			dialog.setCancelable(false);
			dialog.show();

			android.view.Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			window.setAttributes(lp);
			/** 设置中间布局 */
			dialog.setContentView(v1);
			ImageLoader.getInstance().displayImage("http://"+getIntent().getStringExtra("img"), advImage, ImageLoaderUtils.buildPhotoOptions());
			closeImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// dialog is not set to null, so onFinish relies on isShowing to skip a second
					// dismiss.
					dialog.dismiss();
				}
			});
		}
		countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 14999 ms left gives 14. After onFinish,
				// secondsLeft keeps its last tick value.
				secondsLeft = millisUntilFinished/1000;
				Logger.debug(TAG,"mCount="+secondsLeft);
				countText.setText(secondsLeft+"秒后自动领取该广告红包");
			}

			@Override
			public void onFinish() {
				Logger.debug(TAG," onFinish ------------------ mCount="+secondsLeft);
				countText.setText("0秒后自动领取该广告红包");
				// Makes onCountdownFinished run at most once. The flag is cleared even without a
				// FinishListener, so none is called later.
				if (canAutoClaim) {
					canAutoClaim = false;
					if (finishListener != null) {
						finishListener.onCountdownFinished();
						// Skips the dismiss when the image dialog was closed or the back dialog
						// was cancelled, since neither clears dialog.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						finish();// 关闭当前页面
					}
				}
			}
		};
		// Starts in every case, even while the image dialog is still showing.
		countDownTimer.start();
		Logger.debug(TAG,"开始倒计时");
	}
	/**
	 * 改变窗口透明度
	 * 
	 * @param p 窗口透明度0~1.0
	 */
	public void setWindowAlpha(float p) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = p;
		getWindow().setAttributes(lp);
	}
	class AlphaResetListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
	}
	/**
	 * Reads the "url" extra and skips the fixed default ad-host address without loading anything.
	 * Otherwise it starts the page-info request and loads url in a configured WebView. If the
	 * extra is missing, url is null, the equals call throws, and the catch only logs it, so no
	 * page loads.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void loadAdPage() {

		try {
			Intent intent = getIntent();
			if (intent != null) {
				url = intent.getStringExtra(EXTRA_URL);
			}
			if (url.equals("http://www.adhost.example")){
				Logger.debug(TAG,"默认url不显示");
			}else if (url.equals("http://www.adhost.example")){
				Logger.debug(TAG,"默认url不显示");
			}else{
				adRequest = new ExtractUrlPresenter(ShowAdWebviewAc1.this,url,YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/message.php");
				adRequest.extractUrl();
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);// 启用js
				webSettings.setJavaScriptCanOpenWindowsAutomatically(false);// 设置js可以直接打开窗口，如window.open()，默认为false
				webSettings.setSupportZoom(true);// 支持缩放
				webSettings.setSupportMultipleWindows(true);// 多窗口
				webSettings.setBuiltInZoomControls(true);// 开启内置缩放
				webSettings.setDisplayZoomControls(false);// 是否显示内置缩放工具
				webSettings.setUseWideViewPort(true);// 启用或禁止wevbiew加载页面的宽度
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置布局方式
				webSettings.setLoadWithOverviewMode(true);// 让webview读取网页属性，若支持 则在webview中发挥
				// Setting a WebViewClient keeps link navigation inside this WebView.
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
				Logger.debug(TAG, "url==" + url);
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.toString());
		}
	}


	@Override
	public void onExtractUrlSuccess(String result) {
		try {
			Logger.debug(TAG,"title="+JsonHelper.getString2(result,"title"));

			Logger.debug(TAG,"redirect_url="+JsonHelper.getString2(result,"redirect_url"));
			String title=JsonHelper.getString2(result,"title");
			String redirectUrl=JsonHelper.getString2(result,"redirect_url");
			if (!TextUtils.isEmpty(redirectUrl)){
				webView.loadUrl(redirectUrl);
			}
			// Titles of 11 or more chars become the first 9 plus "...": "ABCDEFGHIJK" shows
			// "ABCDEFGHI...". A null or empty title clears the view.
			titleView.setText(TextUtils.isEmpty(title)?"":title.length()>=11?title.substring(0,9)+"...":title);
			if (adRequest!=null){
				adRequest=null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, e.toString());

			if (adRequest!=null){
				adRequest=null;
			}
		}
	}

	@Override
	public void onExtractUrlError(String result) {
		try {
			if (!TextUtils.isEmpty(result)&&result.equals("sendError")){
				Logger.debug(TAG,"获取链接信息请求超时");

				titleView.setText(" ");
			}else {

				if (adRequest!=null){
					adRequest=null;
				}

			}
		} catch (Exception e) {
			Logger.debug(TAG, e.toString());

			if (adRequest!=null){
				adRequest=null;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回键返回
			handleBack();
			return true;
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * secondsLeft is 0 before the first tick and keeps its last value after the countdown ends. A
	 * value above 1 shows the confirmation; anything else closes at once. Cancel hides the dialog
	 * and leaves the timer running. Confirm cancels the timer, closes the page and calls
	 * claimListener.
	 */
	private void handleBack() {
		if (secondsLeft >1) {
			View view = getLayoutInflater().inflate(R.layout.ad_red_pkg_dialog,
					null);
			cancelButton = (Button) view.findViewById(R.id.richman_cpc_dotask_cancle);
			confirmButton = (Button) view.findViewById(R.id.richman_cpc_dotask_sub);
			// Overwrites dialog, so onFinish's dismiss reaches this confirmation if the countdown
			// ends while it shows.
			dialog = new Dialog(ShowAdWebviewAc1.this);
			android.view.Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window
					.getAttributes();
			window.setBackgroundDrawable(new ColorDrawable(0));
			window.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			window.setAttributes(lp);
			/** 设置中间布局 */
			dialog.setContentView(view);
			dialog.show();
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

					// Cancel first so onFinish cannot trigger onCountdownFinished after the user
					// left.
					countDownTimer.cancel();
					finish();

					// Runs after finish(), which only schedules the close, so the listener is
					// still called on this click.
					if (claimListener != null){
						WeakReference<ClaimListener> reference = new WeakReference<ClaimListener>(claimListener);
						reference.get().onClaim();
					}
				}
			});
		} else {
			finish();
		}
	}
	/**
	 * Called once when the countdown ends, just before the page closes itself.
	 */
	public interface FinishListener {
		void onCountdownFinished();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/**
	 * Called when the user confirms leaving early from the back dialog.
	 */
	public interface ClaimListener {
		void onClaim();
	}
}
