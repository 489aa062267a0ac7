/*
 * Adapter over a list of DetailListItem records, one row per item. Rows are inflated from
 * energy_trans_detail_listv_item, and their type, time and amount views are cached in a holder
 * kept in the view's tag. getCount and getItem read the items field directly.
 */
package com.syvevel.im.module.energytransfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.energytransfer.bean.DetailListItem;

import java.util.List;

/**
 * 明细列表的显示数据集合
 */
public class DetailListAdapter extends BaseAdapter {
    private String TAG = "EnergyTransDetailListvAdapter";

    private Context context;
    private List<DetailListItem> items;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DetailListViewHolder vHolder = null;
        // A recycled convertView already carries its holder in the tag, so the view lookups run
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.energy_trans_detail_listv_item, null);
            vHolder = new DetailListViewHolder();
            //类型，时间，金额
            vHolder.typeText = (TextView) convertView.findViewById(R.id.energy_trans_listvitem_type);
            vHolder.timeText = (TextView) convertView.findViewById(R.id.energy_trans_listvitem_time);
            vHolder.numText = (TextView) convertView.findViewById(R.id.energy_trans_listvitem_num);
            convertView.setTag(vHolder);
        } else {
            vHolder = (DetailListViewHolder) convertView.getTag();
        }


        return convertView;
    }

    class DetailListViewHolder {
        TextView typeText;
        TextView timeText;
        TextView numText;
    }
}
