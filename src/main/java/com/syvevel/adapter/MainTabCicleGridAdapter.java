/*
 * Supplies the image cells of one post's picture grid from a list of image paths or URLs. getView
 * inflates main_tab_cicle_image for new cells and keeps its ImageView in a ViewHolder tag. It then
 * hands the path for that position to the shared ImageLoader with the loader's default options.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;

import java.util.ArrayList;

public class MainTabCicleGridAdapter extends BaseAdapter {
    private String TAG = "MainTabCicleGridAdapter";
    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private ArrayList<String> paths;

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    public MainTabCicleGridAdapter(ArrayList<String> paths, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.context = context;


    }

    @Override
    public int getCount() {
        // A null path list counts as empty, so a grid built with null shows no cells. getPath and
        // getItem still index the list directly.
        return paths == null ? 0 : paths.size();
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.main_tab_cicle_image, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_user_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String path = getPath(position);

        // Runs on every bind, including for recycled cells, so each cell is pointed at the path
        // for its current position.
        ImageLoader.getInstance().displayImage(path,holder.image);

        ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
        holder.image.setLayoutParams(layoutParams);

        return convertView;
    }

    public void bindImage(ImageView imageView, String path) {
    }

    static class ViewHolder {
        ImageView image;
    }
}
