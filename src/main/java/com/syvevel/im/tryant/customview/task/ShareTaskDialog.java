/*
 * A bottom sheet with share and cancel buttons, built entirely in the constructor. The share
 * button forwards to a ShareListener registered through setListener, and cancel just closes the
 * dialog.
 */
package com.syvevel.im.tryant.customview.task;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syvevel.im.R;
import com.log.Logger;

/**
 * Description：分享任务弹窗
 */

public class ShareTaskDialog extends Dialog {
	private static final String TAG = ShareTaskDialog.class.getSimpleName();

	private Button shareButton;
	private Button cancelButton;

	private ShareListener listener;

	public ShareTaskDialog(Context context) {
		this(context, 0);
	}

	public ShareTaskDialog(Context context, int theme) {
		super(context, android.R.style.Theme_Dialog);
		// The window is null-checked: without one, sizing is skipped, but the layout below is
		// still inflated.
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(R.color.transparent);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setGravity(Gravity.BOTTOM);
		}
		// Any failure while inflating or wiring the views is logged and swallowed, so construction
		// still succeeds, possibly with the buttons left unset.
		try {
			View view = View.inflate(context, R.layout.dialog_share_task_to_yjq, null);
			setContentView(view);
			shareButton = (Button) view.findViewById(R.id.share_btn);
			cancelButton = (Button) view.findViewById(R.id.cancel_btn);

			shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissal happens only inside the listener check, so without a listener a
					// tap on share leaves the dialog open.
					if (listener != null) {
						listener.onShare();
						dismiss();
					}
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
		}
	}

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	public interface ShareListener {
		void onShare();
	}
}
