/*
 * Fills a horizontal list with coin rows. Each row shows an icon, the coin code, its price, and
 * its open value after the fixed "= ￥ " prefix. The backing list can be swapped through setCoins.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;

import java.util.List;

public class CoinAdapter extends BaseAdapter {

    private List<MyCoin> coins;
    private Context context;

    /**
     * Only the list reference changes here. The list view shows the new data only after
     * notifyDataSetChanged is called on this adapter, and a null list makes getCount throw.
     */
    public void setCoins(List<MyCoin> coins){
        this.coins = coins;
    }


    public CoinAdapter(Context context, List<MyCoin> coins) {
        this.context = context;
        this.coins = coins;
    }

    @Override
    public int getCount() {

        return coins.size();
    }

    @Override
    public Object getItem(int position) {
        return coins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder is stored in the row's tag on first inflate and read back when the view is
        // recycled, so findViewById runs once per row view.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.assets_horizontal_list_item,null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_coin_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_coin_name);
            holder.account = (TextView) convertView.findViewById(R.id.tv_coin_account);
            holder.rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row sends the same icon request: coin_icon as placeholder, with a
        // RoundedCornersTransformation built from the context and 3.
        Glide.with(YjbApplication.getInstance())
                .load("")
                .placeholder(R.drawable.coin_icon)
                .transform(new RoundedCornersTransformation(context, 3))
                .into(holder.icon);
        // The account view gets getPrice, and the rmb view gets getOpen after the prefix.
        holder.name.setText(coins.get(position).getCoinCode());
        holder.account.setText(coins.get(position).getPrice());
        holder.rmb.setText("= ￥ " + coins.get(position).getOpen());


        return convertView;
    }

    private class ViewHolder{
        ImageView icon;
        TextView name;
        TextView account;
        TextView rmb;
    }
}
