/*
 * Lists SystemTask entries as single text rows showing each task's name, reusing recycled rows
 * through a holder that caches the text view.
 */
package com.syvevel.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SystemTaskAdapter extends BaseAdapter {
    private String tag = "GetSystemTaskAdapter";
    private Context context;
    private List<SystemTask> items;

    public SystemTaskAdapter(Context context, List<SystemTask> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Read live from the list on each call, so changes to the backing list show once the view
        // is asked to refresh.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.systemtask_listview_download_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.systemTask_listview_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder branch above only finds the view; the text is set on every call so a recycled
        // row never keeps the previous task's name.
        SystemTask task = items.get(position);
        holder.textView.setText(task.getName());

        return convertView;
    }

    static class ViewHolder {
        TextView textView;
    }
}
