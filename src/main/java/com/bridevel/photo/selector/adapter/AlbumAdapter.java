/*
 * Feeds a list with one row per album, showing the album's first photo as thumbnail, its name and
 * a count text; row views are reused through a holder kept in the view tag.
 */
package com.bridevel.photo.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridevel.photo.selector.bean.Album;
import com.bridevel.photo.selector.load.ImageSelectorLoadEngine;
import com.bridevel.selector.R;

import java.util.List;

/**
 * 专辑区域选择
 */
public class AlbumAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The caller's list is used directly, so getCount and getView read its current content.
     */
    List<Album> albums;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows take them
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bridevel_item_select_album, parent, false);
            holder = new AlbumViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.bridevel_img_thumbnail_album_item_bridevel);
            holder.name = (TextView) convertView.findViewById(R.id.bridevel_txt_name_album_item_bridevel);
            holder.count = (TextView) convertView.findViewById(R.id.bridevel_txt_count_album_item_bridevel);
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }


        Album album = albums.get(position);

        // Each album needs at least one photo; an empty photos list makes get(0) throw
        // IndexOutOfBoundsException.
        String path = album.photos.get(0).path;

        ImageSelectorLoadEngine.with(context).load(path, holder.thumbnail);

        holder.name.setText(album.name);
        // For an album count of 12 the text reads 共12项.
        holder.count.setText("共" + album.count + "项");
        return convertView;
    }


    public class AlbumViewHolder {
        ImageView thumbnail;//专辑缩略图
        TextView name;//专辑名
        TextView count;//照片张数
    }
}
