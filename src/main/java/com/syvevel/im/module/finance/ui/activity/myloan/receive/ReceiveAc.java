/*
 * Sets up a receivables screen directly in onCreate. It removes the title bar, forces portrait,
 * inflates the layout, looks up the return button, two text views and the list, and fetches the
 * shared preference helper from the application instance. The return button closes the screen.
 */
package com.syvevel.im.module.finance.ui.activity.myloan.receive;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 应收款列表
 */
public class ReceiveAc extends AppCompatActivity {
	private String TAG = ReceiveAc.class.getSimpleName();

	private ImageView returnButton;   // 返回
	private TextView receivablesText;   // 应收款
	private TextView balanceText;   // 余额
	private RecyclerView recyclerView;

	private SharePreferenceUtil spUtil;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 无标题 **/
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** 强制竖屏 **/
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			//请求竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The requestWindowFeature call above must precede this line, because Android rejects
		// window feature requests once content has been set.
		setContentView(R.layout.layout_finance_receive);

		returnButton = (ImageView) findViewById(R.id.receive_return);
		receivablesText = (TextView) findViewById(R.id.tv_receive_receivables);
		balanceText = (TextView) findViewById(R.id.receive_balance);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

		spUtil = YjbApplication.getInstance().getSpUtil();

	 	/** 设置状态栏透明 **/
		setStatusBarTranslucent(true);

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		receivablesText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
	}

	/**
	 * 设置状态栏透明
	 */
	private void setStatusBarTranslucent(boolean on) {
		// Flags are read from the current window attributes, one bit is set or cleared, and
		// setAttributes pushes the change back, since editing winParams alone would not update the
		// window. For example, on=true ORs in FLAG_TRANSLUCENT_STATUS, while on=false ANDs with
		// its complement; either way the other flags stay untouched.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

}
