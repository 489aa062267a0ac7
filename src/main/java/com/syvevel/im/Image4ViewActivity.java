/*
 * Loads every image URL stored for one message, named by the "id" extra, and pages through them
 * full-screen, one PictureViewFragment per URL. ImageListLoadTask queries the message DAO off the
 * UI thread. Then, on the UI thread, it moves the tapped image ("cur_img") to the front and
 * installs a new MyFragmentPagerAdapter, first removing earlier picture fragments while keeping
 * Face01 to Face07 instances. onResume sets the application's isRedPkgDetails flag and onDestroy
 * clears it, also cancelling the task and emptying the image loader's memory cache.
 */
package com.syvevel.im;

import add.friend.Face01;
import add.friend.Face02;
import add.friend.Face03;
import add.friend.Face04;
import add.friend.Face05;
import add.friend.Face06;
import add.friend.Face07;
import add.friend.PictureViewFragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.MyFragmentPagerAdapter;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.dao.im.message.DataInfoFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Image4ViewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private com.syvevel.customView.YJBViewPager viewPager;
	private static final String logTag = "Image4ViewActivity";
	protected ArrayList<String> imageUrls;
	private ArrayList<ImageView> imageViews;
	private PhotoView photoView;
	private ArrayList<ImageView> dotViews;
	private LinearLayout dotContainer;
	private ImageListLoadTask pageLoadTask;
	private String picDir;
	private String currentUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image4shower);
		  dotContainer = (LinearLayout) findViewById(R.id.viewGroup);
		viewPager = (com.syvevel.customView.YJBViewPager) findViewById(R.id.viewPager);
		final Intent intent = getIntent();
		ensurePicDirectory();
		String id = intent.getStringExtra("id");
		String cur_img = intent.getStringExtra("cur_img");
		Logger.log(logTag,"id=" + id);
		dotViews = new ArrayList<ImageView>();
		pageLoadTask = new ImageListLoadTask(id, cur_img);
		pageLoadTask.execute();
	}

	private class ImageListLoadTask extends AsyncTask<Void, Void, ArrayList<String>> {

		private String messageId;
		private String currentImageUrl;

		public ImageListLoadTask(String messageId, String currentImageUrl) {
			this.messageId = messageId;
			this.currentImageUrl = currentImageUrl;
		}

		@Override
		protected ArrayList<String> doInBackground(Void... voids) {
			// The DAO is a shared static; if nothing has built it yet, it is created here on the
			// worker thread for the user id from getSpUtil().
			if (YjbApplication.messageDao == null) {
				YjbApplication.messageDao = DataInfoFactory.getMessageDao(getApplicationContext(), YjbApplication.getInstance().getSpUtil().getUserId());
			}
			ArrayList<String> imageList = YjbApplication.messageDao.queryImageUrls(messageId);
			return imageList;
		}

		@Override
		protected void onPostExecute(ArrayList<String> imageList) {
			super.onPostExecute(imageList);
			try {
				// A null or empty result leaves the pager as it was.
				if (imageList != null && imageList.size() > 0) {
					// 当前图片放到第一页
					if(imageList.contains(currentImageUrl)){
						int fromPos =  imageList.indexOf(currentImageUrl);
						String replacement = imageList.get(0);
						imageList.set(fromPos, replacement);
						imageList.set(0, currentImageUrl);
					}
					imageUrls = imageList;
					imageViews = new ArrayList<>();
					ArrayList<Fragment> list = new ArrayList<>();
					// Each fragment gets a one-element path list, so every page shows exactly one
					// image, in list order.
					for(int i = 0;i<imageUrls.size();i++){
						PictureViewFragment fragment = new PictureViewFragment();
						ArrayList<String> paths = new ArrayList<>();
						paths.add(imageUrls.get(i));
						fragment.setImagePaths(paths);
						list.add(fragment);
					}
					// Only on a reload, when the fragment manager still holds the previous picture
					// fragments. All of them except Face01 to Face07 instances are removed in one
					// transaction before the new adapter is set.
					if(viewPager.getAdapter()!=null){
						// 移除旧的图片页，表情页保留
						FragmentManager manager =getSupportFragmentManager();
						FragmentTransaction trasection = manager.beginTransaction();
						List<Fragment> frag = manager.getFragments();
						if(frag!=null){
							if(frag.size()>0){
								for(int i = 0;i<frag.size();i++){
									if(frag.get(i)!=null){
										if(!(frag.get(i) instanceof Face01)&&
                                           !(frag.get(i) instanceof Face02)&&
                                           !(frag.get(i) instanceof Face03)&&
                                           !(frag.get(i) instanceof Face04)&&
                                           !(frag.get(i) instanceof Face05)&&
                                           !(frag.get(i) instanceof Face06)&&
                                           !(frag.get(i) instanceof Face07)){
											trasection.remove(frag.get(i));
										}
									}
								}
							}
						}
						trasection.commit();
					}
					viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),list));
				}
			} catch (Exception e) {
				Logger.log(logTag, e.toString());
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no page consumes closes the viewer.
		finish();
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Set true in onResume and cleared only here, so the flag stays true from the first
			// resume until the activity is destroyed.
			YjbApplication.getInstance().isRedPkgDetails = false;
			if(imageViews!=null) {
				imageViews.clear();
				imageViews = null;
			}
			if(imageUrls!=null) {
				imageUrls.clear();
				imageUrls = null;
			}
			if(dotViews!=null) {
				dotViews.clear();
				dotViews = null;
			}
			if(pageLoadTask!=null) {
				// cancel(true) interrupts a running query, and a cancelled AsyncTask skips
				// onPostExecute, so no adapter is set on a destroyed activity.
				pageLoadTask.cancel(true);
				pageLoadTask = null;
			}
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		YjbApplication.getInstance().isRedPkgDetails = true;
	}

	/**
	 * Endless-paging adapter over imageViews: it reports Integer.MAX_VALUE pages and maps each
	 * position with position % size, so with 3 views position 7 shows view 1. Each ImageView is
	 * itself the page object, added to and removed from the pager directly.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(imageViews.get(position % imageViews.size()));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position % imageViews.size()), 0);
			return imageViews.get(position % imageViews.size());
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int position) {
		// The modulo maps a page to its dot: with 3 images, page 4 selects dot 1.
		updateDots(position % imageViews.size());
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}


	/**
	 * Resets every dot to white, then marks the one at position gray; an out-of-range position is
	 * caught and only logged, leaving all dots white.
	 */
	private void updateDots(int position) {
		try {
			for (ImageView dot : dotViews) {
				dot.setImageResource(R.drawable.circle_white_dot);
			}
			dotViews.get(position).setImageResource(R.drawable.circle_gray_dot);
		} catch (Exception e) {
			Logger.log(logTag, e.toString());
		}
	}
	private void ensurePicDirectory() {
		// Uses external storage when it is mounted, otherwise the app's private files directory;
		// both paths end in the same YJB/pic_video/ subfolder.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			picDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/YJB/pic_video/";
		}else{
			picDir = getApplicationContext().getFilesDir().getPath()+"/YJB/pic_video/";
		}
		File dir = new File(picDir);
		if (!dir.exists()) {
			//如果文件不存在  就创建
			dir.mkdirs();
		}
	}

}
