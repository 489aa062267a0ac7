/*
 * Backs a list of coin cards, binding each MyCoin to an icon, the coin code, the getPrice text and
 * a yuan amount from getOpen. The list reference can be swapped with setCoins, but the adapter
 * does not refresh itself, so the caller has to call notifyDataSetChanged afterwards.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;

import java.util.List;

public class CoinCardAdapter extends BaseAdapter {

    private Context context;
    private List<MyCoin> coins;

    public CoinCardAdapter(Context context, List<MyCoin> coins) {
        this.context = context;
        this.coins = coins;
    }

    public void setCoins(List<MyCoin> coins){
        this.coins = coins;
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
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coin_card_list_view_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.accountText = (TextView) convertView.findViewById(R.id.tv_account);
            holder.rmbText = (TextView) convertView.findViewById(R.id.tv_rmb);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Loads the icon from the getSupply value, shows the coin_icon drawable until it arrives,
        // and rounds its corners with a radius of 3. Glide is bound to the application, so the
        // load is not tied to this list's screen lifecycle.
        Glide.with(YjbApplication.getInstance()).load(
                coins.get(i).getSupply()).placeholder(R.drawable.coin_icon).transform(
                new BitmapTransformation[]{new RoundedCornersTransformation(context,3)}).into(holder.iconView);
        holder.nameText.setText(coins.get(i).getCoinCode());
        holder.accountText.setText(coins.get(i).getPrice());
        // Prefixes the fullwidth yuan sign, so an open value of 12.5 shows as "= ￥ 12.5".
        holder.rmbText.setText("= \uffe5 "+coins.get(i).getOpen());
        return convertView;
    }

    private class ViewHolder{
        ImageView iconView;
        TextView nameText, accountText, rmbText;
    }
}
