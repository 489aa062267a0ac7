/*
 * Shows a full-width panel pinned to the bottom of the screen with album, camera and cancel
 * choices, and reports the user's choice through two single-method callbacks. The constructor
 * builds the window and wires every click, so callers only need to set the listeners before the
 * user taps. Each click handler reads its listener field at tap time, so a listener set after
 * construction is still used.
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

public class ChoosePhotoWayDialog extends Dialog {
	private static final String TAG = ChoosePhotoWayDialog.class.getSimpleName();
	/**
	 * Kept so that init, which runs from the constructor, can inflate the layout.
	 */
	private Context context;

	private TextView cancelTv;
	private TextView cameraTv;
	private TextView albumTv;

	private AlbumListener albumListener;
	private CameraListener cameraListener;

	public ChoosePhotoWayDialog(Context context) {
		super(context, R.style.ChoosePhotoWayDialogStyle);
		this.context = context;
		init();
	}

	public void setAlbumListener(AlbumListener albumListener) {
		this.albumListener = albumListener;
	}

	public void setCameraListener(CameraListener cameraListener) {
		this.cameraListener = cameraListener;
	}

	/**
	 * The window is configured before setContentView because the no-title feature can only be
	 * requested before content is added. A transparent background with zero decor padding lets the
	 * layout's own shape reach the screen edges.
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

		// If inflation or a view lookup fails, the error is logged and the dialog is left without
		// wired buttons rather than throwing out of the constructor.
		try {
			View view = View.inflate(context, R.layout.dialog_yjq_choose_photo, null);
			setContentView(view);
			albumTv = (TextView) view.findViewById(R.id.sel_album_tv);
			cameraTv = (TextView) view.findViewById(R.id.sel_camera_tv);
			cancelTv = (TextView) view.findViewById(R.id.sel_cancel_tv);

			cancelTv.setClickable(true);
			cancelTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ChoosePhotoWayDialog.this.dismiss();
				}
			});

			albumTv.setClickable(true);
			albumTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The album choice closes the dialog whether or not a listener is set.
					if (albumListener != null) {
						albumListener.onAlbum();
					}
					ChoosePhotoWayDialog.this.dismiss();
				}
			});

			cameraTv.setClickable(true);
			cameraTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cameraListener != null) {
						cameraListener.onCamera();
						ChoosePhotoWayDialog.this.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	public interface AlbumListener {
		void onAlbum();
	}

	public interface CameraListener {
		void onCamera();
	}
}
