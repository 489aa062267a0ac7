/*
 * Shows a list of drawable resource ids as images, one ImageView per item; each item's toString
 * must be the decimal id, which getView parses back to an int. setItems replaces the list and
 * starts a redraw, and the constructor starts with an empty list so the adapter can be attached
 * before any items arrive.
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvevel.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片画廊的适配器，每项是一个图片资源id
 */
public class GalleryAdapter extends BaseAdapter {

    Context context;
    List<Object> items;

    public GalleryAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public void setItems(List<Object> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
        GalleryViewHolder viewHolder;
        // A view with no tag lacks a holder, so it is inflated afresh instead of being cast.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, viewgroup, false);
            viewHolder = new GalleryViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gallery_imag_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GalleryViewHolder) convertView.getTag();
        }
        // An Integer item round-trips through its decimal text to the same int; a non-numeric item
        // throws NumberFormatException.
        viewHolder.imageView.setImageResource(Integer.parseInt(items.get(i).toString()));
        return convertView;
    }

    class GalleryViewHolder {
        ImageView imageView;
    }
}
