/*
 * Shows a list of CurrencyEntity rows, each with its currency code and its rate written as ￥ per
 * unit of that code, and reuses recycled rows through a view holder kept in the tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.CurrencyEntity;

import java.util.List;

public class QuotationAdapter extends BaseAdapter {
    private Context context;
    private List<CurrencyEntity> currencies;

    public QuotationAdapter(Context context, List<CurrencyEntity> currencies) {
        this.context = context;
        this.currencies = currencies;
    }

    /**
     * Swaps the list without calling notifyDataSetChanged, so the caller has to notify the adapter
     * afterwards for the rows and count to refresh.
     */
    public void setCurrencies(List<CurrencyEntity> currencies) {
        this.currencies = currencies;
    }

    @Override
    public int getCount() {
        // Reads the list handed to the constructor or to setCurrencies; a null list throws here.
        return currencies.size();
    }

    @Override
    public Object getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuotationViewHolder holder;
        if (convertView == null) {
            holder = new QuotationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.quotation_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (QuotationViewHolder) convertView.getTag();
        }
        // Both text views are set on every bind, so a recycled row never keeps the previous
        // currency.
        holder.nameView.setText(currencies.get(position).getCode());
        // Builds the price line, e.g. rate 6.9 and code USD give "￥6.9 / USD".
        holder.moneyView.setText("￥" + currencies.get(position).getRate() + " / " + currencies.get(position).getCode());
        return convertView;
    }

    private class QuotationViewHolder {
        TextView nameView;
        TextView moneyView;
    }
}
