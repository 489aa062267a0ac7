/*
 * Lists picked image paths followed by one extra cell showing an add picture image. getCount
 * reports the path count plus one and caches that total in count, which getView uses to find the
 * last cell and getDisplayCount returns.
 */
package com.bridevel.photo.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bridevel.photo.selector.load.ImageSelectorLoadEngine;
import com.bridevel.selector.R;

import java.util.List;

public class PublishImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Holds the last total computed by getCount; it is 0 until getCount runs.
     */
    private int count;

    List<String> paths;//图片路径

    public PublishImageAdapter(Context context, List<String> paths) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.paths = paths;
    }

    @Override
    public int getCount() {
        // With 3 paths this is 4: positions 0 to 2 show images and position 3 is the add cell.
        count = paths.size() + 1;
        return count;
    }

    /**
     * 获取显示的实际数量
     */
    public int getDisplayCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        // Only positions below paths.size() are valid here; the add cell's position would throw
        // IndexOutOfBoundsException.
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.bridevel_item_publish, viewGroup, false);

            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image_publish_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //如果是最后一个
        if (i == count - 1) {
            // The tag string marks the add cell's image view, and this branch returns without
            // loading any path.
            holder.imageView.setTag("default");
            holder.imageView.setImageResource(R.drawable.bridevel_addpic_unfocused);
            return convertView;
        }

        //获取到当前的路径
        String path = paths.get(i);

        //加载图片
        ImageSelectorLoadEngine.with(context).load(path, holder.imageView);

        return convertView;
    }

    public class ViewHolder {
        public ImageView imageView;
    }
}
