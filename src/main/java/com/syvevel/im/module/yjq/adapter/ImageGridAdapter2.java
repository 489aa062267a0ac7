/*
 * Shows a list of image URLs as circular images in a grid or list, loading each through Universal
 * Image Loader with a head placeholder. setImageUrls must be called before the adapter is
 * attached, because getCount and getView read the list directly.
 */
package com.syvevel.im.module.yjq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.tryant.util.ImageLoaderHelper;

import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {
    private Context context;
    private List<String> imageUrls;
    private LayoutInflater inflater;

    public ImageGridAdapter2(Context context) {
        this.context = context;
        LayoutInflater.from(context);
    }

    /**
     * The list is kept as given, so later changes to it show after notifyDataSetChanged.
     */
    public void setImageUrls(List<String> list) {
        this.imageUrls = list;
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

    static class ViewHolder {
        private ImageView avatarImage;

        public ViewHolder(View view) {
            avatarImage = (ImageView) view.findViewById(R.id.head_img);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Row views are inflated only when none is recycled. A recycled view brings its ViewHolder
        // back through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_yjq_llike_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Circle options with a placeholder are built anew for every image shown.
        ImageLoader.getInstance().displayImage(imageUrls.get(position), holder.avatarImage, ImageLoaderHelper.buildCircleOptionsWithPlaceholder(R.drawable.richman_my_head));

        return convertView;
    }
}
