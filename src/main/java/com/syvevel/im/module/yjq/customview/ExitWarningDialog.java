/*
 * Warning shown before leaving, centred on screen, with sure and cancel buttons. The constructor
 * sizes the window to its content with 30 dp of side padding and wires both buttons. Only
 * confirmation is reported, through ConfirmListener; cancel simply closes the dialog.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.utils.DensityUtil;

/**
 * @desc 退出时警告框
 */
public class ExitWarningDialog extends Dialog {
	private static final String TAG = "ExitWarningDialog";
	private Context context;
	private TextView sureTv;
	private TextView cancelTv;

	private ConfirmListener confirmListener;

	public ExitWarningDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// The 30 dp inset is converted to pixels for the screen density, so the gap to each screen
		// side stays the same physical size across devices.
		window.getDecorView().setPadding(DensityUtil.dp2px(context, 30.0F), 0, DensityUtil.dp2px(context, 30.0F), 0);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The attributes are written back before the gravity call, and setGravity updates the same
		// window attributes, so both settings end up applied.
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);

		// A failure here is logged, and the dialog still shows but its buttons do nothing.
		try {
			View view = View.inflate(context, R.layout.dialog_yjq_exit_warning, null);
			setContentView(view);

			cancelTv = (TextView) view.findViewById(R.id.search_tv);
			sureTv = (TextView) view.findViewById(R.id.sure_tv);
			cancelTv.setClickable(true);
			cancelTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ExitWarningDialog.this.dismiss();
				}
			});

			sureTv.setClickable(true);
			sureTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirmation closes the dialog whether or not a listener was set.
					if (confirmListener != null) {
						confirmListener.onConfirm();
					}
					ExitWarningDialog.this.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}


	public interface ConfirmListener {
		void onConfirm();
	}
}
