/*
 * Shows the first real-name verification screen in portrait without a title bar. The back icon
 * closes it, and the Alipay entry opens RealnameAlipayAc. The application's language setting is
 * reapplied before the layout is inflated, so the inflated text uses the current language.
 */
package com.syvevel.im.module.certification.realname3;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class RealnameAc extends Activity {
	private String tag = RealnameAc.class.getSimpleName();
	private ImageView returnButton;
	private TextView alipayView;
	private TextView paypalView;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and Android throws if the
		// content has already been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		YjbApplication.getInstance().changeAppLanguage();
		setContentView(R.layout.realname);
		
		returnButton = (ImageView) findViewById(R.id.realname_return);
		alipayView = (TextView) findViewById(R.id.realname_alipay);
		paypalView = (TextView) findViewById(R.id.realname_paypal);
		
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RealnameAc.this.finish();
			}
		});
		
		alipayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The application-wide flag is set before the next activity starts, so it already
				// reads true when that screen is created.
				YjbApplication.isFromRealNamePhoto = true;
				startActivity(new Intent(RealnameAc.this, RealnameAlipayAc.class));
			}
		});
		
		paypalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			
			}
		});
	}
}
