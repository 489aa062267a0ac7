/*
 * Shows a list of tasks as rows holding only each task's name, read from the list on every bind.
 * Rows are inflated once and then reused, with the looked-up TextView kept in a holder set as the
 * view tag so later binds skip findViewById.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.TaskBean;

import java.util.List;

public class MyTaskAdapter extends BaseAdapter {

    private Context context;
    private List<TaskBean> items;

    public MyTaskAdapter(Context context, List<TaskBean> items) {
        this.context = context;
        this.items = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder=null;
        if (convertView==null){
            holder = new ItemHolder();
            // Inflated with no parent, so layout parameters on the row's root element are not
            // applied and the list attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.get_task_my_item,null);
            holder.nameView = (TextView) convertView.findViewById(R.id.get_task_my_taskname);
            convertView.setTag(holder);
        }else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Set on every bind so a reused row drops the previous task's name.
        holder.nameView.setText(items.get(position).getTaskName());
        return convertView;
    }

    static class ItemHolder {
        TextView nameView;
    }
}
