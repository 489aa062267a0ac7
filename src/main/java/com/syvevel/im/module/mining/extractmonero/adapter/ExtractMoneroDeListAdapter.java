/*
 * Renders a list of xmr order records as list rows, one row per record. Each row shows the
 * creation time, the amount with a leading minus and an xmr suffix, and a status label. getView
 * reuses recycled row views through a ViewHolder kept in the view tag. All rows share one date
 * formatter. Every row reads its record from the caller's list.
 */
package com.syvevel.im.module.mining.extractmonero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.mining.extractmonero.model.ExtractMoneroDeListInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class ExtractMoneroDeListAdapter extends BaseAdapter {

    private String tag = ExtractMoneroDeListAdapter.class.getSimpleName();
    private Context context;
    /**
     * The caller's list is kept by reference, not copied, so getCount and getView always read its
     * current contents.
     */
    private List<ExtractMoneroDeListInfo> items;

    public ExtractMoneroDeListAdapter(Context context, List<ExtractMoneroDeListInfo> items) {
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
        // The row id is just the position, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. The holder is stored in the
        // tag, so findViewById runs once per row view rather than once per bind.
        if (convertView == null) {
            convertView = View.inflate(context,R.layout.layout_extract_monero_delist_item,null);
            viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.extract_monero_delist_item_time);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.extract_monero_delist_item_num);
            viewHolder.reasonText = (TextView) convertView.findViewById(R.id.extract_monero_delist_item_reason);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // createTime holds whole seconds as a decimal string and must parse as a long;
        // "1500000000" becomes 1500000000000 ms. A null or non-numeric value makes Long.valueOf
        // throw NumberFormatException.
        long timemillis = Long.valueOf(items.get(position).createTime)*1000;
        // SimpleDateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, in
        // the device's default time zone.
        String time = dateFormat.format(timemillis);
        viewHolder.timeText.setText(time);
        viewHolder.numText.setText("－"+items.get(position).amount+"xmr");
        // Status "1" and status "3" set both text and colour. Status "2" only clears the text. Any
        // other value leaves the reason view as the recycled row last had it.
        if ("1".equals(items.get(position).status)){
            viewHolder.reasonText.setText(context.getResources().getString(R.string.processing));
            viewHolder.reasonText.setTextColor(Color.parseColor("#1d97fe"));
        }
        if ("2".equals(items.get(position).status)){
            viewHolder.reasonText.setText("");
        }
        if ("3".equals(items.get(position).status)){
            viewHolder.reasonText.setText(context.getResources().getString(R.string.failed));
            viewHolder.reasonText.setTextColor(Color.parseColor("#fd2b2b"));
        }


        return convertView;
    }

    /**
     * One formatter serves every row. The adapter only calls it from getView.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    class ViewHolder{
        TextView timeText;
        TextView numText;
        TextView reasonText;
    }
}
