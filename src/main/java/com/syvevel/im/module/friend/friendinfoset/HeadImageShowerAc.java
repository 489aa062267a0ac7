/*
 * Full-screen viewer for one image whose URL arrives as the "imageUrl" extra, loaded with Glide
 * into a zoomable PhotoView. Tapping the photo, or any touch the views pass up to the activity,
 * closes the screen.
 */
package com.syvevel.im.module.friend.friendinfoset;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.customView.PhotoView.PhotoViewAttacher;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class HeadImageShowerAc extends Activity {
	private PhotoView headImageShowerView;
	private PhotoViewAttacher mAttacher;
	private String headImageUrl;
	private static final String TAG = "HeadImageShowerAc";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageshower);
		headImageShowerView = (PhotoView)findViewById(R.id.head_shower);
		headImageUrl = getIntent().getStringExtra("imageUrl");
		// A null or empty URL skips loading. Otherwise Glide first shows a thumbnail at 0.1 of
		// full size and falls back to head_inage_icon if the load fails.
		if(!TextUtils.isEmpty(headImageUrl)){
			Glide.with(YjbApplication.getInstance()).load(headImageUrl).thumbnail(0.1f).error(R.drawable.head_inage_icon).into(headImageShowerView);
		}
		// The attacher is set up whether or not an image was requested, so tap-to-close works even
		// on an empty view.
		mAttacher = new PhotoViewAttacher(headImageShowerView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
            	HeadImageShowerAc.this.finish();
            }
        });
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it; returning false reports the event as not
		// consumed.
		finish();
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The view and attacher references are cleared after super.onDestroy; any exception
			// here is swallowed.
			if (headImageShowerView!=null){
				headImageShowerView=null;
			}
			if (mAttacher != null){
				mAttacher=null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
