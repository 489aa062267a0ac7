/*
 * A bottom-anchored confirmation sheet with a delete action and a cancel action. The constructor
 * builds the whole window and layout at once, so the dialog is ready to show after construction. A
 * ConfirmListener set later through setListener is read only when delete is tapped. Either action
 * closes the dialog.
 */
package com.syvevel.im.tryant.customview.task;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;

public class DeleteIconDialog extends Dialog {
	private static final String TAG = DeleteIconDialog.class.getSimpleName();

	private Context context;

	private TextView deleteView;
	private TextView cancelView;
	private ConfirmListener listener;

	public DeleteIconDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Requesting no title has to happen before setContentView below, because a window's
		// features cannot be changed once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full width and content height, together with bottom gravity, make the layout span the
		// lower edge of the screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);
		try {
			View view = View.inflate(context, R.layout.dialog_task_delete_icon, null);
			setContentView(view);
			deleteView = (TextView) view.findViewById(R.id.delete_tv);
			cancelView = (TextView) view.findViewById(R.id.cancel_tv);
			cancelView.setClickable(true);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			deleteView.setClickable(true);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is optional: with none set, delete only closes the dialog.
					if (listener != null)
						listener.onConfirm();
					dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	public interface ConfirmListener {
		void onConfirm();
	}
}
