/*
 * Supplies a list view with one row per PublisherInfo, setting the row text to the user name.
 * setItems swaps in the list and triggers a redraw. getView reuses rows through a holder kept in
 * the view tag. No click handling is set in the adapter.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.task.PublisherInfo;

import java.util.List;

/**
 * Desc: 筛选发布人适配器
 */

public class PublisherAdapter extends BaseAdapter {

    private final static String TAG = PublisherAdapter.class.getSimpleName();

    private Context context;
    /**
     * Null until setItems runs, and getCount reads its size.
     */
    private List<PublisherInfo> items;
    private final LayoutInflater inflater;
    private String unusedText;

    public PublisherAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<PublisherInfo> items) {
        this.items = items;
        // Requests a redraw so rows show the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public PublisherInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so it shifts when the list changes.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        PublisherViewHolder holder = null;
        // A null view means no row to recycle: a fresh one is inflated and tagged with its holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_task_publisher, null);
            holder = new PublisherViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PublisherViewHolder) view.getTag();
        }

        // Only the name is rebound on each call.
        holder.nameView.setText(items.get(position).userName);

        return view;
    }

    /**
     * Caches a row's image and text views once per inflated row.
     */
    static class PublisherViewHolder {

        private ImageView selectImageView;
        private TextView nameView;

        public PublisherViewHolder(View view) {
            selectImageView = (ImageView) view.findViewById(R.id.pub_sel_img);
            nameView = (TextView) view.findViewById(R.id.pub_tv);
        }
    }

}
