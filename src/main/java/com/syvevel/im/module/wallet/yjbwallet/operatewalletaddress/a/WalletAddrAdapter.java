/*
 * Shows wallet addresses as list rows, one row per element of the list given at construction,
 * which the adapter keeps and reads on each call. Each row shows a date built from the entry's
 * time, a label wrapped after eight characters, and the address split over two lines. The selected
 * entry gets a gray background and every other entry gets a white one. Inflated rows are reused
 * through a ViewHolder stored as the view tag.
 */
package com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.wallet.yjbwallet.operatewalletaddress.bean.WalletAddr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 钱包地址列表适配器
 */
public class WalletAddrAdapter extends BaseAdapter {

    /**
     * The caller's list, used as is; positions map straight to list indices, and getCount needs it
     * to be non-null.
     */
    private ArrayList<WalletAddr> addresses;
    private Context context;
    /**
     * One formatter is shared by all rows; the pattern gives a two-digit year, month and day
     * followed by a trailing space.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd ");

    public WalletAddrAdapter(Context context, ArrayList<WalletAddr> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; recycled rows get them back
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.yjb_wallet_my_addr_info_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameText = ((TextView) convertView.findViewById(R.id.addr_name));
            viewHolder.timeText = ((TextView) convertView.findViewById(R.id.addr_time));
            viewHolder.infoText = ((TextView) convertView.findViewById(R.id.addr_info));
            viewHolder.bgLayout = ((LinearLayout) convertView.findViewById(R.id.hole_bg));
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.addr_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // time is stored in seconds
        viewHolder.timeText.setText(dateFormat.format(Long.valueOf(Long.valueOf(addresses.get(position).time)*1000)));
        // An empty label shows the "unnamed" string. A label longer than eight characters breaks
        // after its eighth, so "abcdefghij" shows as "abcdefgh", a newline, then "ij".
        viewHolder.nameText.setText(TextUtils.isEmpty(addresses.get(position).label) ? context.getResources().getString(R.string.unnamed) : (addresses.get(position).label.length() > 8 ? addresses.get(position).label.substring(0, 8) + "\n" + addresses.get(position).label.substring(8) : addresses.get(position).label));
        // Expects an address of at least 17 characters; a 34-character address shows as two lines
        // of 17.
        viewHolder.infoText.setText(addresses.get(position).address.substring(0,17)+"\n"+addresses.get(position).address.substring(17));
        // Both branches set the background because a recycled row may still hold the colour of its
        // previous entry.
        if(addresses.get(position).selected){
            viewHolder.bgLayout.setBackgroundResource(R.color.gray);
        }else{
            viewHolder.bgLayout.setBackgroundResource(R.color.white);
        }

        return convertView;
    }

    /**
     * Caches the four child views of a row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView infoText;
        LinearLayout bgLayout;
    }
}
