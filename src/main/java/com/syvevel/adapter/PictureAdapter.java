/*
 * Shows a list of image URLs in an AdapterView, one PhotoView per position, and loads each picture
 * through the ImageLoader singleton with the options from ImageLoaderUtils.buildPhotoOptions. A
 * row is inflated only when no convertView is offered, and its PhotoView is kept in the tag for
 * later binds.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.customView.PhotoView.PhotoView;
import com.syvevel.im.R;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class PictureAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> imageUrls;

    /**
     * The list is stored by reference, so later changes to it appear once the owner calls
     * notifyDataSetChanged; a null list makes getCount throw.
     */
    public PictureAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls=imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureViewHolder holder;
        if (convertView == null) {
            holder = new PictureViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_view_item, null);
            holder.photoView = (PhotoView) convertView.findViewById(R.id.head_shower);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }
        Logger.log("图片查看","8888888888888888888"+imageUrls.get(position));
        // Runs on every bind, so a recycled PhotoView is pointed at the URL for its new position.
        ImageLoader.getInstance().displayImage(imageUrls.get(position),holder.photoView,ImageLoaderUtils.buildPhotoOptions());
        return convertView;
    }

    static class PictureViewHolder {
        PhotoView photoView;
    }
}
