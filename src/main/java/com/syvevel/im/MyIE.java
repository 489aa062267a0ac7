/*
 * Shows a web page in a WebView. The URL comes from the required "URL" intent extra and is loaded
 * through WebViewUtils. A static field points at the live screen while it exists, and Back
 * finishes the screen.
 */
package com.syvevel.im;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvevel.im.utils.WebViewUtils;

public class MyIE extends BaseActivity {

	EditText urlEdit;
	Button actionButton;

	public static MyIE instance = null;

	static TextView titleView2;

	private static final String TAG2 = MyIE.class.getName();

	Handler uiHandler;
	Handler handler;
	private WebViewUtils webHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myie);
		// Set on create and cleared in onDestroy only if it still points at this screen, so an
		// older MyIE closing does not clear a newer one that replaced it.
		instance = this;
		initViews();
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				default:
					break;
				}
			}
		});

		webHelper = new WebViewUtils(MyIE.this, (WebView) findViewById(R.id.webview));
		// getExtras() returns null when the intent carries no extras, so every caller must put the
		// "URL" string.
		String url = getIntent().getExtras().getString("URL");
		WebViewUtils.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no repeat closes the screen, and a held Back is consumed too. Other keys,
		// such as volume, get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
