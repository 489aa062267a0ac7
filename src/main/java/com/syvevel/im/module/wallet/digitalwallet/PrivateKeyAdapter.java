/*
 * Adapts a list of coins to list rows, each showing the coin code followed by "私钥". Rows are
 * recycled through a ViewHolder kept in the view tag, so each row is inflated and looked up only
 * once.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.MyCoin;

import java.util.List;

public class PrivateKeyAdapter extends BaseAdapter {
    private Context context;
    private List<MyCoin>coins;
    public PrivateKeyAdapter(Context context, List<MyCoin> coins){
        this.context=context;
        this.coins=coins;
    }

    /**
     * Only the reference is replaced. The list shows the new data after notifyDataSetChanged is
     * called.
     */
    public void setCoins(List<MyCoin> coins){
        this.coins=coins;
    }
    @Override
    public int getCount() {
        return coins.size();
    }

    @Override
    public Object getItem(int i) {
        return coins.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder is
        // attached.
        if(view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.privite_key_list_item,null);
            holder.text= (TextView) view.findViewById(R.id.tv_key);
            view.setTag(holder);
        }else{
            holder= (ViewHolder) view.getTag();
        }
        holder.text.setText(coins.get(i).getCoinCode()+"私钥");
        return view;
    }
    private class ViewHolder{
        TextView text;
    }
}
