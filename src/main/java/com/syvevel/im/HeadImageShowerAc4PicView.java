/*
 * Works like HeadImageShowerAc, showing the "imageUrl" image until touched, and also sets the
 * application-wide isRedPkgDetails flag true on each onResume and false on onDestroy.
 */
package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.utils.ImageLoaderUtils;

public class HeadImageShowerAc4PicView extends Activity{
    private static final String TAG = "HeadImageShowerAc4PicView";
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
        // Any touch finishes the activity, whatever this returns.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Reset only here, not in onPause, so the flag stays true while this activity is
            // paused or stopped.
            YjbApplication.getInstance().isRedPkgDetails = false;
            if (photoView!= null) {
                photoView = null;
            }
        } catch (Exception e) {

        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, including the first, so the flag is true whenever this screen is in
        // front.
        YjbApplication.getInstance().isRedPkgDetails = true;
    }
}
