/*
 * Backs a single-column list of Wallet names, drawing the row at selectedIndex in white and every
 * other row in #80B1EA. Callers change the highlight or the whole list through the two setters.
 * Neither setter notifies the list, so callers must request a redraw afterwards.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.Wallet;

import java.util.List;

public class CoinKindAdapter extends BaseAdapter {

    private Context context;
    private List<Wallet> coinKinds;

    /**
     * Defaults to 0, so the first row is highlighted until a caller picks another; an index
     * outside the list highlights nothing.
     */
    private int selectedIndex;

    public CoinKindAdapter(Context context, List<Wallet> coinKinds) {
        this.context = context;
        this.coinKinds = coinKinds;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }

    public void setCoinKinds(List<Wallet> coinKinds){
        this.coinKinds = coinKinds;
    }

    @Override
    public int getCount() {
        return coinKinds.size();
    }

    @Override
    public Object getItem(int i) {
        return coinKinds.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coin_type_list_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_coin_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a color because a recycled row may still carry the highlight of the
        // row it showed before.
        if(i == selectedIndex){
            holder.nameText.setTextColor(Color.parseColor("#ffffff"));
        }else{
            holder.nameText.setTextColor(Color.parseColor("#80B1EA"));
        }
        holder.nameText.setText(coinKinds.get(i).getName());
        return convertView;
    }

    private class ViewHolder{
        TextView nameText;
    }
}
