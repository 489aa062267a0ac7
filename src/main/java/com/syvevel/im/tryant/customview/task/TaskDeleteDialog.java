/*
 * A single-action dialog whose message text doubles as the delete button. Tapping it calls the
 * listener given at construction and then dismisses. setMessage replaces that text after
 * construction.
 */
package com.syvevel.im.tryant.customview.task;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;
import com.log.Logger;

public class TaskDeleteDialog extends Dialog {
	private static final String TAG = TaskDeleteDialog.class.getSimpleName();

	private TextView messageView;              //信息文本

	public TaskDeleteDialog(Context context, OnDeleteListener listener) {
		this(context, android.R.style.Theme_Dialog, listener);
	}

	public TaskDeleteDialog(Context context, int theme, final OnDeleteListener listener) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.transparent);
		try {
			View view = View.inflate(context, R.layout.dialog_task_del, null);
			setContentView(view);
			messageView = (TextView) view.findViewById(R.id.del_tv);
			// Sets the text view's width to the full pixel width of the default display, so that
			// it spans the row.
			messageView.setWidth(getWindow().getWindowManager().getDefaultDisplay().getWidth());
			messageView.setClickable(true);
			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDelete();
					dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
		}
	}

	public void setMessage(String message) {
		// This works only after the constructor has found the view; if inflation failed,
		// messageView is null and this call throws.
		messageView.setText(message);
	}

	public interface OnDeleteListener {
		void onDelete();
	}
}
