/*
 * Renders wallet trade records as list rows. Each row shows the record's time, a title picked from
 * its type code, a signed two-decimal amount coloured by direction, and a status label. Rows are
 * recycled through a holder kept in the view's tag, and the type branches rewrite the text fields
 * after they are reset. The codes "1" to "12" and "20" are handled, and a record of any other type
 * shows only its time. All values are strings on TradeRecord and are parsed in place, so a
 * malformed amount or timestamp throws from getView.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.TradeRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TradeAdapter extends BaseAdapter {
    /**
     * Held by reference, and getCount reads its size on each call, so notifyDataSetChanged is
     * needed after the caller changes the list.
     */
    private ArrayList<TradeRecord> trades;
    private Context context;
    /**
     * One formatter per adapter, with the time on a 24-hour clock in the device's default time
     * zone and locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TradeAdapter(Context context, ArrayList<TradeRecord> trades) {
        this.context = context;
        this.trades = trades;
    }

    @Override
    public int getCount() {
        return trades.size();
    }

    @Override
    public Object getItem(int position) {
        return trades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so title, money and reason are cleared for every record before the
        // branches run. They are then written only by the branch that matches type, and money
        // only when direction matches. The timestamp string is in seconds
        // and is multiplied to milliseconds, for example "1000" becomes 1000000 ms. A non-numeric
        // timestamp throws NumberFormatException.
        TradeViewHolder holder;
        // Only a new row is inflated and looked up; a recycled one reuses the holder from its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.trade_item, null);
            holder = new TradeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            convertView.setTag(holder);
        } else {
            holder = (TradeViewHolder) convertView.getTag();
        }

        // the timestamp is given in seconds
        holder.time.setText(dateFormat.format(Long.valueOf(Long.valueOf(trades.get(position).timestamp) * 1000)));
        holder.title.setText("");
        holder.money.setText("");
        holder.reason.setText("");

        // Type codes are strings compared with equals, so a null type throws. The checks are
        // separate ifs, not else-if. Because the codes differ, at most one branch runs. Direction
        // "i" shows a plus in orange and "o" a minus in dark grey. Any other direction leaves
        // money empty.
        if (trades.get(position).type.equals("1")) {
            // Red packet: the amount's sign follows direction, and no status label is shown for
            // this type.
            holder.title.setText(context.getResources().getString(R.string.red_packet));
            // For example, a type "1" record with direction "i" and amount "8" shows +8.00 in
            // orange; with direction "o" it shows -8.00 in dark grey.
            if (trades.get(position).direction.equals("i")){
                // The amount goes through Double, then the "0.00" pattern. For example "12.5"
                // becomes "12.50" and "3" becomes "3.00". Double keeps about fifteen significant
                // digits, so "123456789.99" shows as "123456789.99". The decimal separator follows
                // the default locale. A null or non-numeric amount throws.
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                // In every branch below, incoming amounts use this orange and outgoing ones use
                // dark grey.
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            // Direction is compared with equals, so a null direction throws at the first test.
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            holder.reason.setText("");
        }
        // Transfer: the amount is signed by direction, and the row also shows a status label.
        if (trades.get(position).type.equals("2")) {
            holder.title.setText(context.getResources().getString(R.string.trans));
            if (trades.get(position).direction.equals("i")){
                // For example, an incoming "0.5" shows +0.50.
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            // TextUtils.isEmpty treats null and "" alike, so a missing status leaves the reason
            // blank instead of throwing.
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                // Status "0" maps to unfinished, "1" to processing, "2" to success and "3" to
                // failed, and any other code gives an empty label. For example, "2" fails the
                // first two tests and shows the success string. The same chain recurs in each
                // branch that shows a status.
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }
        // Recharge: the amount always shows with a plus in orange, whatever the direction. The
        // title appends wallet_alipay for channel "1", union_pay for "2", or nothing for other
        // codes. A null channel throws.
        if (trades.get(position).type.equals("3")) {
            // For channel "2", the title is recharge_come followed directly by union_pay, with no
            // separator.
            holder.title.setText(context.getResources().getString(R.string.recharge_come) + (trades.get(position).channel.equals("1") ? context.getResources().getString(R.string.wallet_alipay) : trades.get(position).channel.equals("2") ? context.getResources().getString(R.string.union_pay) : ""));
            // For example, amount "100" becomes +100.00.
            holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
            holder.money.setTextColor(Color.parseColor("#ff783d"));
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }
        // The title is presend_to plus the same channel suffix as type 3. The amount is always a
        // minus in dark grey, regardless of direction.
        if (trades.get(position).type.equals("4")) {
            // For example, channel "1" with amount "20.456" shows presend_to then wallet_alipay,
            // and the amount shows as -20.46.
            holder.title.setText(context.getResources().getString(R.string.presend_to) + (trades.get(position).channel.equals("1") ? context.getResources().getString(R.string.wallet_alipay) : trades.get(position).channel.equals("2") ? context.getResources().getString(R.string.union_pay) : ""));
            holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
            holder.money.setTextColor(Color.parseColor("#333333"));
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }
        if (trades.get(position).type.equals("5")) {
            holder.title.setText(context.getResources().getString(R.string.refund) + (trades.get(position).channel.equals("1") ? context.getResources().getString(R.string.wallet_alipay) : trades.get(position).channel.equals("2") ? context.getResources().getString(R.string.union_pay) : ""));
            // This second setText replaces the first, so the row shows only refund_money. The line
            // above still reads channel, so a null channel throws there.
            holder.title.setText(context.getResources().getString(R.string.refund_money));
            // Refunds always show a plus in orange, regardless of direction.
            holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
            holder.money.setTextColor(Color.parseColor("#ff783d"));
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }
        // Titled recharge_yjc: the amount is always a minus in dark grey with a status label, and
        // direction is not consulted.
        if (trades.get(position).type.equals("6")) {
            holder.title.setText(context.getResources().getString(R.string.recharge_yjc));
            holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
            holder.money.setTextColor(Color.parseColor("#333333"));
            // For example, status "3" shows failed, while "4" shows an empty label.
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }

        // Titled advertise: the amount is signed by direction, and like type 11 there is no status
        // label.
        if (trades.get(position).type.equals("7")) {
            holder.title.setText(context.getResources().getString(R.string.advertise));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            holder.reason.setText("");
        }

        // Receivables: the amount is signed by direction and followed by the status chain, as for
        // type 2.
        if (trades.get(position).type.equals("8")) {
            holder.title.setText(context.getResources().getString(R.string.receivables));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }

        // Payment: the same sign, colour and status handling as type 8, under its own title.
        if (trades.get(position).type.equals("9")){
            holder.title.setText(context.getResources().getString(R.string.payment));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }

        // Gold purchase: the same handling as type 8, under the buy_gold title.
        if (trades.get(position).type.equals("10")) {
            holder.title.setText(context.getResources().getString(R.string.buy_gold));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }
        // Uses the same advertise title as type 7, so the two codes look alike in the list, and
        // neither shows a status label.
        if (trades.get(position).type.equals("11")) {
            holder.title.setText(context.getResources().getString(R.string.advertise));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            holder.reason.setText("");
        }
        // Service charge: the amount is signed by direction and followed by the status chain.
        if (trades.get(position).type.equals("12")) {
            holder.title.setText(context.getResources().getString(R.string.service_charge));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }

        // Credits exchange: equals compares whole strings, so "20" never matches the "2" test
        // above, and each code reaches only its own branch.
        if (trades.get(position).type.equals("20")) {
            holder.title.setText(context.getResources().getString(R.string.credits_exchange));
            if (trades.get(position).direction.equals("i")){
                holder.money.setText("+" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#ff783d"));
            }
            if (trades.get(position).direction.equals("o")){
                holder.money.setText("-" + new DecimalFormat("0.00").format(Double.valueOf(trades.get(position).amount)));
                holder.money.setTextColor(Color.parseColor("#333333"));
            }
            if (!TextUtils.isEmpty(trades.get(position).status)) {
                holder.reason.setText(trades.get(position).status.equals("0") ? context.getResources().getString(R.string.unfinished_operation) : trades.get(position).status.equals("1") ? context.getResources().getString(R.string.processing) : trades.get(position).status.equals("2") ? context.getResources().getString(R.string.success) : trades.get(position).status.equals("3") ? context.getResources().getString(R.string.failed) : "");
            } else {
                holder.reason.setText("");
            }
        }

        // The same view is returned whether it was inflated or recycled, and the list shows it for
        // this position.
        return convertView;
    }



    /**
     * Caches the four text views of trade_item so recycled rows skip findViewById.
     */
    static class TradeViewHolder{
        TextView title;
        TextView time;
        TextView money;
        TextView reason;
    }

}
