package com.syvevel.im.module.yjq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pager over a moment's pictures (URLs) for QrScanDialog: one zoomable page each. Each loaded
 * bitmap is kept by its URL (getCachedBitmap) so the dialog can look for a QR code in it; a tap
 * and a long press are reported to their listeners.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private ArrayList<String> urls;
    private Context context;
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private OnPageClickListener clickListener;
    private OnPageLongClickListener longClickListener;

    public ViewPagerAdapter(ArrayList<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    /** The picture of that URL once its page has loaded it, else null. */
    public Bitmap getCachedBitmap(String url) {
        return bitmaps.get(url);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoView view = new PhotoView(container.getContext());
        final String url = urls.get(position);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setBackgroundColor(Color.BLACK);
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                bitmaps.put(url, resource);
                view.setImageBitmap(resource);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onPageClick();
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onPageLongClick();
                }
                return true;
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnPageLongClickListener(OnPageLongClickListener listener) {
        this.longClickListener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick();
    }

    public interface OnPageLongClickListener {
        void onPageLongClick();
    }
}
