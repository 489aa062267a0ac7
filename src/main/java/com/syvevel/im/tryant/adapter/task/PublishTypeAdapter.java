/*
 * Supplies a list view with one text row per CategoryInfo, showing its keyName. setItems swaps in
 * the list and triggers a redraw. getView reuses rows through a holder stored in the view tag. No
 * click handling is set here.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.task.CategoryInfo;

import java.util.List;

/**
 * Desc: 任务分类列表适配器
 */

public class PublishTypeAdapter extends BaseAdapter {

    private final static String TAG = PublishTypeAdapter.class.getSimpleName();

    private Context context;
    /**
     * Null until setItems runs, and getCount reads its size.
     */
    private List<CategoryInfo> items;

    public PublishTypeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CategoryInfo> items) {
        this.items = items;
        // Requests a redraw so rows show the new list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CategoryInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        PublishTypeViewHolder holder = null;
        // Only a fresh row is inflated and given a holder; recycled rows reuse the tagged holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_task_publish_type, null);
            holder = new PublishTypeViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PublishTypeViewHolder) view.getTag();
        }

        // Only the text depends on the item, so it is the one value rebound on each call.
        holder.nameView.setText(items.get(position).keyName);

        return view;
    }

    static class PublishTypeViewHolder {

        private TextView nameView;

        public PublishTypeViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name_tv);
        }
    }

}
