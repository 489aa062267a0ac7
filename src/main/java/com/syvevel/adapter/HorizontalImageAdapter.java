/*
 * Feeds a horizontal strip of images from a list of ImageItem2 entries, with one ImageView per
 * item. The inflater is fetched once in the constructor and reused by getView. getView inflates
 * horizontal_list_item only when no recycled view is given, keeps the ImageView in a ViewHolder
 * tag, and rebinds the image for the current position on every call.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.ImageItem2;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class HorizontalImageAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    private List<ImageItem2> images;


    /**
     * grouplist is stored as given, so getCount and getView read that same list directly.
     */
    public HorizontalImageAdapter(Context context, List<ImageItem2> grouplist)
    {
        this.context = context;
        this.images = grouplist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

    @Override
    public Object getItem(int position)
    {
        return images.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.horizontal_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_list_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // A non-empty URL is loaded with the avatar display options. An empty or null URL cancels
        // any pending load on this recycled view, clears its drawable, and shows the placeholder
        // background instead.
        if (!TextUtils.isEmpty(images.get(position).getImageUrl())) {
            ImageLoader.getInstance().displayImage(images.get(position).getImageUrl(),holder.icon, ImageLoaderUtils.buildAvatarOptions());
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.icon);
            holder.icon.setImageDrawable(null);
            holder.icon.setBackgroundResource(R.drawable.head_inage_icon);
        }
        return convertView;
    }

    //View Holder 减少findViewById调用
    private static class ViewHolder {
        private ImageView icon;
    }



}
