/*
 * Backs a list of secured-transaction orders, turning each ItemDetail into a row with a
 * counterpart title, a status label, the amount, the buyer and seller names and two buttons. Rows
 * are recycled through a view holder kept as the row's tag. The chat button opens
 * ChattingActivity2 and then broadcasts the close action that UserDetailActivity listens for. The
 * detail button opens TransactionDetailActivity with the order id.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ItemDetail;

import java.util.List;

/**
 * 我的担保交易列表适配器
 */
public class SecuredTransactionAdapter extends BaseAdapter{
    private Context context;
    /**
     * The list is held by reference. setOrders only swaps it, so the caller must call
     * notifyDataSetChanged for the list view to redraw.
     */
    private List<ItemDetail> orders;

    public SecuredTransactionAdapter(Context context, List<ItemDetail> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOrders(List<ItemDetail> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // The list must be non-null. An empty list gives zero rows.
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder;
        // A new row is inflated and its child views are looked up once. A recycled row takes the
        // same holder back from its tag.
        if (convertView == null){
            holder = new TransactionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.assure_list_item,null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.buyer = (TextView) convertView.findViewById(R.id.tv_buyer);
            holder.seller = (TextView) convertView.findViewById(R.id.tv_seller);
            holder.chatRecordButton = (Button) convertView.findViewById(R.id.btn_chat_record);
            holder.orderDetailButton = (Button) convertView.findViewById(R.id.btn_order_detail);
            convertView.setTag(holder);
        }else {
            holder = (TransactionViewHolder) convertView.getTag();
        }
        // The identifier is read again on every bind. If the signed-in user is the buyer, the
        // title names the seller, otherwise the buyer. For example, a buyer id equal to uid and a
        // seller name A give 与A的担保交易.
        String uid = YjbApplication.getInstance().getSpUtil().getUserIdentifier();
        if (orders.get(position).getBuyerId().equals(uid)){
            holder.title.setText("与"+orders.get(position).getSellerName()+"的担保交易");
        }else {
            holder.title.setText("与"+orders.get(position).getBuyerName()+"的担保交易");
        }
        // The status string is parsed as an int. -1 and 3 show 已失败 in red. 2, 5, 8, 11 and 14 show
        // 已完成 in blue. 0, 1, 4, 6, 7, 9, 10, 12, 13 and 15 show 未完成 in black. Any other number
        // matches no case, so the view keeps whatever text and colour it last had. A non-numeric
        // status throws NumberFormatException.
        switch (Integer.parseInt(orders.get(position).getStatus())){
            case -1:
                holder.status.setText("已失败");
                holder.status.setTextColor(Color.parseColor("#D0021B"));
                break;
            case 0:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 1:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 2:
                holder.status.setText("已完成");
                holder.status.setTextColor(Color.parseColor("#4A90E2"));
                break;
            case 3:
                holder.status.setText("已失败");
                holder.status.setTextColor(Color.parseColor("#D0021B"));
                break;
            case 4:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 5:
                holder.status.setText("已完成");
                holder.status.setTextColor(Color.parseColor("#4A90E2"));
                break;
            case 6:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 7:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 8:
                holder.status.setText("已完成");
                holder.status.setTextColor(Color.parseColor("#4A90E2"));
                break;
            case 9:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 10:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 11:
                holder.status.setText("已完成");
                holder.status.setTextColor(Color.parseColor("#4A90E2"));
                break;
            case 12:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 13:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
            case 14:
                holder.status.setText("已完成");
                holder.status.setTextColor(Color.parseColor("#4A90E2"));
                break;
            case 15:
                holder.status.setText("未完成");
                holder.status.setTextColor(Color.parseColor("#000000"));
                break;
        }
        holder.money.setText(orders.get(position).getAmount());
        holder.buyer.setText(orders.get(position).getBuyerName());
        holder.seller.setText(orders.get(position).getSellerName());
        // Both listeners are set again on every bind, so a recycled row acts on the order at its
        // current position, which is captured as final.
        holder.chatRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChattingActivity2.class);
                intent.putExtra("user_name", orders.get(position).getChatUserName());//聊天记录
                intent.putExtra("recv_id", orders.get(position).getReceiverId());
                context.startActivity(intent);
                // The chat screen is started before the broadcast is sent. Any activity registered
                // for this action, such as UserDetailActivity, then finishes itself behind the new
                // chat.
                Intent intent1 = new Intent();
                intent1.setAction("intent_filter_action_close_transaction_activity");
                context.sendBroadcast(intent1);
            }
        });
        holder.orderDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TransactionDetailActivity.class);
                intent.putExtra("order_id", orders.get(position).getOrderId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so that binding a recycled row needs no findViewById calls.
     */
    class TransactionViewHolder{
        TextView title;
        TextView status;
        TextView money;
        TextView buyer;
        TextView seller;
        Button chatRecordButton;
        Button orderDetailButton;
    }
}
