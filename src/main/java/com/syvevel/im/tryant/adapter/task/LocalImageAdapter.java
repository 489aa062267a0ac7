/*
 * Shows local image files as fixed 95 dp square cells loaded by Glide, and reports a tap on a cell
 * with its path and position to the optional listener. setPaths supplies the paths by reference
 * and redraws; it must run before the adapter is attached, since paths starts as null and getCount
 * reads it directly.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.R;

import java.util.List;

public class LocalImageAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;
    private OnImageClickListener listener;

    public LocalImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // 95 dp is converted to pixels for this screen; AbsListView.LayoutParams is the type
            // AdapterView children take.
            imageView.setLayoutParams(new AbsListView.LayoutParams(QMUIDisplayHelper.dp2px(context, 95), QMUIDisplayHelper.dp2px(context, 95)));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imageView = (ImageView) convertView;
        }

        Glide.with(context)
                .load("file://" + paths.get(position))
                .placeholder(R.drawable.pho_add_icon_new)
                .into(imageView);

        imageView.setClickable(true);
        // Reset on every bind so a recycled cell reports its current path and position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClick(paths.get(position), position);
                }
            }
        });
        return imageView;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(String path, int position);
    }
}
