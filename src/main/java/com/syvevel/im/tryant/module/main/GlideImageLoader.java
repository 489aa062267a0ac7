/*
 * Lets the banner library load each item's path or resource object into its ImageView through
 * Glide, bound to the given context.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader{
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
