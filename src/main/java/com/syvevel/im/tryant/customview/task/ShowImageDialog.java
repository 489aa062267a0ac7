/*
 * A full-screen viewer on a black background for one image loaded from a URL. The constructor
 * normalises the URL and hands it to both Universal Image Loader and Glide for the same ImageView.
 * It then wires the gestures: a tap closes the viewer, and a long press reveals a save bar. That
 * bar's save and cancel actions both hide it again, and save first starts a download of the
 * normalised URL.
 */
package com.syvevel.im.tryant.customview.task;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.log.Logger;

/**
 * Description：显示大图
 */
public class ShowImageDialog extends Dialog {
	private static final String TAG = ShowImageDialog.class.getSimpleName();

	private Context context;
	private ImageView imageView;
	private LinearLayout saveLayout;
	private TextView saveView;
	private TextView cancelView;

	public ShowImageDialog(Context context, final String url) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setBackgroundDrawableResource(android.R.color.black);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Both dimensions match the parent, so the black window background fills the screen around
		// the image.
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		try {
			View view = View.inflate(context, R.layout.dialog_task_takein_showimg, null);
			setContentView(view);
			imageView = (ImageView) view.findViewById(R.id.show_img);
			saveLayout = (LinearLayout) view.findViewById(R.id.save_layout);
			saveView = (TextView) view.findViewById(R.id.save_tv);
			cancelView = (TextView) view.findViewById(R.id.cancel_tv);
			String imageUrl = url;
			if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
				imageUrl = "http://" + imageUrl;
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = ImageLoaderUtils.buildPhotoOptions();
			imageLoader.displayImage(imageUrl, imageView, options);
			Glide.with(context).load(imageUrl).into(imageView);
			imageView.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.log(TAG, "on click------");
					dismiss();
				}
			});
			// Returning true consumes the long press, so releasing it does not also fire the
			// click listener above.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					saveLayout.setVisibility(View.VISIBLE);
					return true;
				}
			});
			saveView.setClickable(true);
			// A final copy is needed because imageUrl is reassigned above, and the anonymous
			// listener can capture only an effectively final local.
			final String savedUrl = imageUrl;
			saveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The save bar is hidden once downloadPicture returns, and the viewer itself
					// stays open.
					FileUtils.downloadPicture(savedUrl);
					saveLayout.setVisibility(View.GONE);
				}
			});
			cancelView.setClickable(true);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveLayout.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, e.toString());
		}
	}
}
