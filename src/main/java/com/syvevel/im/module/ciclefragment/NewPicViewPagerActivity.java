/*
 * Full-screen image pager. The launching intent supplies a list of image URLs under "showImages"
 * and a start position under "showIndex". loadImages drops a "default" entry and builds one black
 * ImageView per remaining URL. PicPagerAdapter hands those views to the ViewPager, and Glide fills
 * each view as its page is instantiated. Tapping any image closes the activity, and the page
 * listener keeps index in step with the visible page.
 */
package com.syvevel.im.module.ciclefragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syvevel.im.R;

import java.util.ArrayList;
import java.util.List;

public class NewPicViewPagerActivity extends Activity {
    private ViewPager viewPager;
    private PicPagerAdapter adapter;
    private ArrayList<View> pageViews = null;
    private List<String> images = new ArrayList<>();
    private int index=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_viewpager);
        pageViews = new ArrayList<View>();
        viewPager = (ViewPager) findViewById(R.id.pic_viewPager);
        viewPager.setOnPageChangeListener(pageListener);
        // loadImages must run before the adapter is built, because it fills pageViews and sets the
        // index used by setCurrentItem.
        loadImages();
        adapter = new PicPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
    }


    /**
     * 载入图片
     */
    private void loadImages() {
        Intent intent = this.getIntent();
        images = (List<String>) intent.getSerializableExtra("showImages");
        // The cast to Integer means a missing showIndex extra unboxes null and throws
        // NullPointerException.
        index = (Integer) intent.getSerializableExtra("showIndex");
        Log.i("pagerdebug", "mPosition:" + index);
        Log.i("pagerdebug", "mData:" + images);
        // List.remove(Object) removes only the first entry equal to "default". images and
        // pageViews therefore end up the same length and in the same order, which instantiateItem
        // relies on when it indexes both with one position.
        images.remove("default");
        //加载图片
        for (int i = 0; i < images.size(); i++) {
            addImageView(images.get(i));
        }

    }

    private void addImageView(String data) {
        ImageView imageview = new ImageView(this);
        // 背景色
        imageview.setBackgroundColor(Color.BLACK);
        // Each view fills the whole page. It has no image until instantiateItem asks Glide to load
        // one.
        imageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // 添加点击关闭事件
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 保存ImageView
        pageViews.add(imageview);
    }

    /**
     * 注册一个页面监听事件
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            index = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    class PicPagerAdapter extends PagerAdapter {
        //用来显示的view
        private ArrayList<View> pageViews;

        public PicPagerAdapter(ArrayList<View> pageViews2) {
            this.pageViews = pageViews2;
        }

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        /**
         * Positions passed in stay below getCount, so the modulo leaves them unchanged; for
         * example, with 5 views, position 3 stays 3.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position % getCount()));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try{
                Log.i("pagerdebug", "图片初始值:" + images.get(position));
                String url=images.get(position).replaceAll("\\\\","");
                Log.i("pagerdebug", "图片最终值:" + url);
                // Glide loads into the same ImageView that is added to the container, and shows
                // the placeholder until the image arrives. DiskCacheStrategy.RESULT caches the
                // transformed image on disk.
                Glide.with(NewPicViewPagerActivity.this)
                        .load(url)
                        .placeholder(R.drawable.loading_image)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into((ImageView) pageViews.get(position));
                ((ViewPager) container).addView(pageViews.get(position % getCount()), 0);
            }catch (Exception e){
                // Exceptions are only printed; the view is still returned even if it was never
                // added to the container.
                e.printStackTrace();
            }

            return pageViews.get(position % getCount());
        }
    }
}
