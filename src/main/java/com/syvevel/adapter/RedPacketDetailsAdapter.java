/*
 * Lists red-packet records, each row showing a nickname, a date and time, an amount and a round
 * avatar loaded through ImageLoader. getView reuses recycled rows through a holder kept in the tag
 * and rebinds every field for the record at that position.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.RedPacketRecord;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RedPacketDetailsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RedPacketRecord> packets;

    public RedPacketDetailsAdapter(Context context, ArrayList<RedPacketRecord> packets) {
        this.context = context;
        this.packets = packets;
    }

    @Override
    public int getCount() {
        return packets.size();
    }

    @Override
    public Object getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RedPacketViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.red_packet_details_item, null);
            holder = new RedPacketViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.redpacket_item_head);
            holder.nickView = (TextView) convertView.findViewById(R.id.redpacket_item_nick);
            holder.dateView = (TextView) convertView.findViewById(R.id.redpacket_item_date);
            holder.moneyView = (TextView) convertView.findViewById(R.id.redpacket_item_money);
            convertView.setTag(holder);
        } else {
            holder = (RedPacketViewHolder) convertView.getTag();
        }
        holder.nickView.setText(packets.get(position).getNickname());
        // A new formatter is made on each bind and used only inside this call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Cleared first so that if the time can't be parsed the row shows nothing, not the date of
        // the record it showed before it was recycled.
        holder.dateView.setText("");
        try {
            // The time is read as seconds since the epoch, and times 1000 gives milliseconds
            // formatted in the device's default time zone, e.g. "1700000000" becomes 1700000000000
            // ms. The text is parsed back to a Date and formatted again for display; a non-numeric
            // or null time throws NumberFormatException, which leaves the field empty.
            Date date = sdf.parse(sdf.format(Long.parseLong(packets.get(position).getTime()) * 1000));
            holder.dateView.setText(sdf.format(date));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.moneyView.setText(packets.get(position).getMoney());
        // The avatar uses the round-avatar display options, and the call is made on every bind so
        // a recycled ImageView gets the new record's picture.
        ImageLoader.getInstance().displayImage(packets.get(position).getAvatarUrl(), holder.headView, ImageLoaderUtils.buildRoundAvatarOptions());
        return convertView;
    }

    static class RedPacketViewHolder {
        private TextView nickView;
        private TextView dateView;
        private TextView moneyView;
        private ImageView headView;
    }
}
