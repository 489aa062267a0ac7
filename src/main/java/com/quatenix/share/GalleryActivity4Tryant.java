package com.quatenix.share;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;

/**
 * Preview of the album picker's selection (BitmapLoader.imageItems), opening at the "ID" extra:
 * back returns, delete takes the shown picture out of the selection.
 */
public class GalleryActivity4Tryant extends Activity {
    private ViewPager pager;
    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);
        pager = (ViewPager) findViewById(R.id.gallery_pager);
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return BitmapLoader.imageItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(GalleryActivity4Tryant.this);
                Glide.with(GalleryActivity4Tryant.this).load(BitmapLoader.imageItems.get(position).imagePath).into(image);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        pager.setAdapter(adapter);
        pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
        ((Button) findViewById(R.id.gallery_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.gallery_del)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BitmapLoader.imageItems.size() > 0) {
                    BitmapLoader.imageItems.remove(pager.getCurrentItem());
                    adapter.notifyDataSetChanged();
                }
                if (BitmapLoader.imageItems.isEmpty()) {
                    finish();
                }
            }
        });
    }
}
