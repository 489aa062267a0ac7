/*
 * Shows bank cards as rows, each with an icon, a name, a number and an unbind button. This adapter
 * is the click listener of every unbind button. Each bind stores the row position in the button's
 * tag under the unbind id. onClick reads that position back, notifies the caller's
 * OnUnbindClickListener, drops that card from the shared list and refreshes the list view.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.bean.NameTypeValue;
import com.syvevel.im.utils.ImageLoaderUtils;

import java.util.List;

public class BankCardAdapter2 extends BaseAdapter implements View.OnClickListener {
    private int position = 0;

    private List<NameTypeValue> cards;
    private Context context;
    private OnUnbindClickListener listener;
    private String TAG = "AddBankCradAdapter";

    /**
     * Receives the clicked button. Its tag under R.id.add_bandcard_item_unbind still holds the row
     * position when this is called.
     */
    public interface OnUnbindClickListener {
        void onUnbind(View view);
    }

    public BankCardAdapter2(List<NameTypeValue> cards, Context context, OnUnbindClickListener onUnbindClickListener) {
        this.cards = cards;
        this.context = context;
        this.listener = onUnbindClickListener;
    }

    @Override
    public int getCount() {
        return this.cards.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.cards.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup paret) {
        this.position = position;
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_bankcard_item, null);
            holder.cardIcon = (ImageView) convertView.findViewById(R.id.add_bandcard_item_cardicon);
            holder.cardName = (TextView) convertView.findViewById(R.id.add_bandcard_item_cardname);
            holder.cardNo = (TextView)convertView.findViewById(R.id.add_bandcard_item_cardno);
            holder.unbindButton = (Button)convertView.findViewById(R.id.add_bandcard_item_unbind);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cardName.setText(cards.get(position).getName());
        holder.cardNo.setText(cards.get(position).getNumber());
        /**
         * 设置解绑按钮监听器，移除列表数据的代码在监听事件中
         */
        holder.unbindButton.setOnClickListener(this);
        // The tag is rewritten on every bind. A recycled button would otherwise keep the position
        // of the row it showed before, and onClick would remove that other card.
        holder.unbindButton.setTag(R.id.add_bandcard_item_unbind, position);

        if (!TextUtils.isEmpty(cards.get(position).getIconUrl()))
            ImageLoader.getInstance().displayImage(cards.get(position).getIconUrl(),holder.cardIcon, ImageLoaderUtils.getDisplayOptions());
        else {
            // With no icon URL, any load still pending for this recycled ImageView is cancelled so
            // it cannot land later. The image is then cleared and the default avatar set as
            // background.
            ImageLoader.getInstance().cancelDisplayTask(holder.cardIcon);
            holder.cardIcon.setImageDrawable(null);
            holder.cardIcon.setBackgroundResource(R.drawable.head_inage_icon);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the removal, so it still finds the card in the list. The card
        // removed is the one of the row whose button was clicked, and the list view is then
        // refreshed.
        int clicked = (Integer) v.getTag(R.id.add_bandcard_item_unbind);
        listener.onUnbind(v);
        // remove(Object) drops the first element equal to the card at the clicked index.
        cards.remove(cards.get(clicked));
        notifyDataSetChanged();
    }

    class ViewHolder{
        ImageView cardIcon;
        TextView cardName;
        TextView cardNo;
        Button unbindButton;
    }
}
