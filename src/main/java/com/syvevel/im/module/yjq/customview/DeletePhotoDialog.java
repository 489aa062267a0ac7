/*
 * Bottom action sheet that asks the user to confirm deleting a photo, with delete and cancel
 * entries. The constructor stores the context and then init sets up the window and wires both
 * buttons. Confirmation is reported through the single DeleteListener callback, and cancel only
 * closes the sheet.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvevel.im.R;

public class DeletePhotoDialog extends Dialog {
	private static final String TAG = DeletePhotoDialog.class.getSimpleName();
	/**
	 * Kept so that init, called from the constructor, can inflate the layout.
	 */
	private Context context;

	private TextView cancelTv;
	private TextView deleteTv;

	private DeleteListener deleteListener;

	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public DeletePhotoDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		init();
	}

	/**
	 * Window features and layout parameters are applied before the content view, since the
	 * no-title feature cannot be requested once content exists. A full width, wrapped height and
	 * bottom gravity make it a bottom sheet.
	 */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// Apply transparent background and no border for this dialog.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);

		// Inflation or lookup errors are logged and swallowed, which leaves both buttons unwired.
		try {
			View view = View.inflate(context, R.layout.dialog_yjq_del_photo, null);
			setContentView(view);
			deleteTv = (TextView) view.findViewById(R.id.del_tv);
			cancelTv = (TextView) view.findViewById(R.id.cancel_tv);

			cancelTv.setClickable(true);
			// Cancel never notifies any listener; it only closes the sheet.
			cancelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeletePhotoDialog.this.dismiss();
				}
			});

			deleteTv.setClickable(true);
			deleteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.onConfirm();
						DeletePhotoDialog.this.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	public interface DeleteListener {
		void onConfirm();
	}
}
