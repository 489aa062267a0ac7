/*
 * Shows the image URLs from the "image_list" extra as swipeable full-screen pages. Each page is a
 * PhotoView filled by Glide on a black background, and tapping any photo closes the activity.
 */
package com.syvevel.im.module.yjq.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.syvevel.im.R;
import com.syvevel.im.module.yjq.customview.HackyViewPager;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity {
	private PhotoPagerAdapter adapter;
	private ArrayList<String> imageList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		
		HackyViewPager pager = (HackyViewPager) findViewById(R.id.view_pager);
		// The list goes to the adapter as it is, and its size gives the page count.
		imageList = this.getIntent().getExtras().getStringArrayList("image_list");
		adapter = new PhotoPagerAdapter(imageList,this);
		pager.setAdapter(adapter);
		adapter.setOnPhotoClickListener(new PhotoPagerAdapter.OnPhotoClickListener() {
			@Override
			public void onPhotoClick() {
				finish();
			}
		});
	}
	
	static class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<String> fileList;
		private Context context;
		private OnPhotoClickListener listener;
		
		public PhotoPagerAdapter(ArrayList<String> imageList,Context context) {
			this.fileList = imageList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.fileList.size();
		}

		/**
		 * Builds one page: it starts the Glide load with a placeholder, adds the view to the pager
		 * and forwards clicks to the listener when one is set.
		 */
		public View createPhotoView(ViewGroup container, int position) {
			PhotoView v = new PhotoView(container.getContext());
			String url = this.fileList.get(position);
			Glide.with(context)
					.load(url)
					.placeholder(R.drawable.main_tab_cicle_account)
					.into(v);
			container.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
			v.setBackgroundColor(Color.parseColor("#000000"));
			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (PhotoPagerAdapter.this.listener != null)
						PhotoPagerAdapter.this.listener.onPhotoClick();
				}
			});
			return v;
		}
		
		/**
		 * Removes the same view that instantiateItem returned. This works because isViewFromObject
		 * treats that view itself as the page's key.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPhotoView(container,position);
		}
		
		public static interface OnPhotoClickListener {
			public void onPhotoClick();
		}
		
		/**
		 * Only one listener is kept, and a later call replaces the earlier one.
		 */
		public void setOnPhotoClickListener(OnPhotoClickListener listener) {
			this.listener = listener;
		}
		
	}
}
