/*
 * Shows the image named by the "imageUrl" extra in a PhotoView, loaded through the shared
 * ImageLoader with ImageLoaderUtils photo options, and closes on the first touch.
 */
package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.utils.ImageLoaderUtils;

/**
 * Description: 显示头像大图的Activity
 * 
 */
public class HeadImageShowerAc extends Activity {
	private static final String TAG = "HeadImageShowerAc";
	private PhotoView photoView;//所有显示图片的通用控件
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);		
		photoView = (PhotoView)findViewById(R.id.head_shower);		
		imageUrl = getIntent().getStringExtra("imageUrl");		
		// A missing or empty URL skips loading and leaves the view blank.
		if(!TextUtils.isEmpty(imageUrl)){
			ImageLoader.getInstance().displayImage(imageUrl, photoView, ImageLoaderUtils.buildPhotoOptions());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击后关闭照片页面
        finish();
		// finish() has already been called for the first touch that reaches the activity, so the
		// return value does not keep the screen open.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only the field is cleared; any exception is ignored.
			if (photoView!= null) {
				photoView = null;
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
