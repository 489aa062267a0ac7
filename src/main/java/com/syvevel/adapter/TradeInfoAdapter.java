/*
 * Shows trade records as rows of time, buy or sell type, price, quantity and amount. Each value is
 * read from a generic TextRecord whose fields are reused for these columns. Type and price text
 * are colored red-orange for a buy and green for a sell.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.TextRecord;

import java.util.ArrayList;

public class TradeInfoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TextRecord> items;

    /**
     * The caller's list is kept by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    public TradeInfoAdapter(Context context,ArrayList<TextRecord> items) {
        this.context = context;
        this.items =items;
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
        TradeInfoHolder holder;
        if(convertView==null){
            // A new row is inflated and its five text views are looked up once; recycled rows take
            // their holder back from the tag.
            convertView = View.inflate(context, R.layout.trade_info_item,null);
            holder = new TradeInfoHolder();
            holder.dealTimeText = (TextView) convertView.findViewById(R.id.tv_manage_deal_time);
            holder.dealTypeText = (TextView) convertView.findViewById(R.id.tv_manage_deal_type);
            holder.dealPriceText = (TextView) convertView.findViewById(R.id.tv_manage_deal_price);
            holder.dealNumberText = (TextView) convertView.findViewById(R.id.tv_manage_deal_number);
            holder.dealMoneyText = (TextView) convertView.findViewById(R.id.tv_manage_deal_money);
            convertView.setTag(holder);
        }else{
            holder = (TradeInfoHolder) convertView.getTag();
        }
        if(items.size()>0){
            // Column mapping: name is the time, value is the buy or sell type, type is the price,
            // status is the quantity, and extra is the amount.
            holder.dealTimeText.setText(items.get(position).getName());
            // Colors change only when the value is exactly one of the two type strings; other
            // values leave the text colors unchanged.
            if("买入".equals(items.get(position).getValue())){
                //买入   颜色为#fa5f3a
                holder.dealTypeText.setTextColor(Color.parseColor("#fa5f3a"));
                holder.dealPriceText.setTextColor(Color.parseColor("#fa5f3a"));
            }
            if("卖出".equals(items.get(position).getValue())){
                //卖出  颜色为#7bd238
                holder.dealTypeText.setTextColor(Color.parseColor("#7bd238"));
                holder.dealPriceText.setTextColor(Color.parseColor("#7bd238"));
            }

            holder.dealTypeText.setText(items.get(position).getValue());
            holder.dealPriceText.setText(items.get(position).getType());
            holder.dealNumberText.setText(items.get(position).getStatus());
            holder.dealMoneyText.setText(items.get(position).getExtra());
        }

        return convertView;
    }
    /**
     * Holds the five text views of a trade row so recycled rows avoid repeated lookups.
     */
    static class TradeInfoHolder{
        TextView dealTimeText;
        TextView dealTypeText;
        TextView dealPriceText;
        TextView dealNumberText;
        TextView dealMoneyText;
    }
}
