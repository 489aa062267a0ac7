package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

/**
 * 图片的菜单选项（复制、发送）
 */
public class SendPicDialog extends Dialog {
	/**
	 * Copy and send both forward to listeners. Neither dismisses the dialog, so callers must do
	 * that in their callbacks.
	 */
	private static final String TAG = "SendPicDialog";
	private Context context;
	private TextView copyButton, sendButton;
	private SharePreferenceUtil spUtil;
	OnCopyListener copyListener;
	OnSendListener sendListener;

	public OnCopyListener getCopyListener() {
		return copyListener;
	}

	public void setCopyListener(OnCopyListener copyListener) {
		this.copyListener = copyListener;
	}

	public OnSendListener getSendListener() {
		return sendListener;
	}

	public void setSendListener(OnSendListener sendListener) {
		this.sendListener = sendListener;
	}

	public SendPicDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		try {
			// The feature request must come before setContentView. Any setup failure is only
			// logged.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			View view = View.inflate(context, R.layout.send_pic_dialog, null);
			setContentView(view);
			this.context = context;
			copyButton = (TextView) view.findViewById(R.id.sharelink_copy);
			sendButton = (TextView) view.findViewById(R.id.sharelink_send);
			spUtil = YjbApplication.getInstance()
					.getSpUtil();
			// Runs after both button lookups. If copyButton is null, the exception is caught
			// inside this method and no listener is attached to either button.
			setupClickListeners();
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}

	}

	private void setupClickListeners() {
		try {
			copyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Listeners are read when clicked, so the setters work after construction.
						// A missing listener makes the tap a no-op.
						if (null != copyListener) {
							copyListener.onCopy(SendPicDialog.this);
						}
					} catch (Exception e) {
						// Callback exceptions are logged and swallowed.
						Logger.error(TAG, e.toString());
					}

				}
			});
			sendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (null != sendListener) {
							sendListener.onSend(SendPicDialog.this);
						}
					} catch (Exception e) {
						Logger.error(TAG, e.toString());
					}
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
		}

	}

	public interface OnCopyListener {
		void onCopy(SendPicDialog shareDialog);
	}

	public interface OnSendListener {
		void onSend(SendPicDialog shareDialog);
	}

}
