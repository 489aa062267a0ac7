/*
 * Lists wallet cash records. Each row shows an introduction, a formatted time, an in or out label
 * and a signed amount. A type of "i" selects the accounted-for label, a plus sign and the
 * tryantinmoney colour. Any other type selects the out-account label, a minus sign and
 * tryantoutmoney.
 */
package com.syvevel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.CashInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class WalletRmbAdapter extends BaseAdapter {
    private ArrayList<CashInfo> records;
    private Context context;
    /**
     * Uses the device's default time zone and locale. The one instance serves every row and is
     * used only from getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public WalletRmbAdapter(Context context, ArrayList<CashInfo> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getRecord(arg0);
    }

    /**
     * Typed accessor behind getItem. It throws IndexOutOfBoundsException for a position outside 0
     * to size-1.
     */
    public CashInfo getRecord(int position){
        return records.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.richman_my_wallet_rmb_item,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.introduction= (TextView) convertView
                    .findViewById(R.id.introduct);
            viewHolder.time = (TextView) convertView
                    .findViewById(R.id.richman_my_wallet_rmb_time);
            viewHolder.type = (TextView) convertView
                    .findViewById(R.id.richman_my_wallet_rmb_tpye);
            viewHolder.amount = (TextView) convertView
                    .findViewById(R.id.richman_my_wallet_rmb_mon);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // time holds seconds as a decimal string, so "60" becomes 60000 ms before formatting. The
        // result is then parsed and formatted again with the same pattern. An empty time clears
        // the text. A non-numeric one is caught and printed, leaving whatever text the recycled
        // row last had.
        try {
            viewHolder.time.setText(!TextUtils.isEmpty(records.get(position).time)
                    ? dateFormat.format(dateFormat.parse(dateFormat.format(Long
                    .parseLong(records.get(position).time) * 1000))) : "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // type must not be null, since equals is called on it.
        viewHolder.type.setText(records.get(position).type.equals("i") ? context.getResources().getString(
                R.string.accounted_for) : context.getResources().getString(
                R.string.out_account));

        // Both branches set the colours again so a recycled row does not keep the other branch's
        // colour. The amount is appended as it stands, followed by the yuan string.
        if (records.get(position).type.equals("i")) {
            viewHolder.amount.setTextColor(context.getResources().getColor(R.color.tryantinmoney));
            viewHolder.type.setTextColor(context.getResources().getColor(R.color.tryantinmoney));

            viewHolder.amount.setText("+" + records.get(position).amount + context.getResources().getString(
                    R.string.yuan));
            viewHolder.introduction.setText(records.get(position).introduction);
        } else {
            viewHolder.amount.setText("-" + records.get(position).amount + context.getResources().getString(
                    R.string.yuan));
            viewHolder.amount.setTextColor(context.getResources().getColor(R.color.tryantoutmoney));
            viewHolder.type.setTextColor(context.getResources().getColor(R.color.tryantoutmoney));
            viewHolder.introduction.setText(records.get(position).introduction);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView introduction;
        TextView time;
        TextView type;
        TextView amount;
    }
}
