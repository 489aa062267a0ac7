/*
 * Binds membership plan links into rows showing a plan name, a duration, a per-month price and a
 * total price. Each HomeLink's id is parsed as the number of months and its url as the total
 * price, so a non-numeric value throws out of getView. The first row is highlighted with a grey
 * background and yellow texts. Other rows get back the defaults that the ViewHolder captured when
 * the row was inflated.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.tryant.model.home.HomeLink;

import java.util.List;

public class VipTypeAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<HomeLink> items;
    private Context context;
    private static final String TAG = VipTypeAdapter.class.getSimpleName();
    private String label;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public VipTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<HomeLink> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items stays null until setItems runs, so setItems must be called before the list asks
        // for a count.
        return items.size();
    }

    public HomeLink getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_mine_viptype, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Only the 12-month case adds an icon, so it is cleared first; otherwise a recycled
        // 12-month row would keep its icon.
        holder.typeNameText.setCompoundDrawables(null, null, null, null);
        // Ids other than 1, 3, 6 and 12 match no case and set no name or month text.
        switch (Integer.parseInt(items.get(position).id)) {
            case 1:
                holder.typeNameText.setText("月度会员");
                holder.monthText.setText("1个月");
                break;
            case 3:
                holder.typeNameText.setText("季度会员");
                holder.monthText.setText("3个月");
                break;
            case 6:
                holder.typeNameText.setText("半年度会员");
                holder.monthText.setText("6个月");
                break;
            case 12:
                holder.typeNameText.setText("年度会员");
                holder.monthText.setText("12个月");
                Drawable hotImage = context.getResources().getDrawable(R.drawable.vip_member);
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // minimum width and height, with 15 px of padding from the text.
                hotImage.setBounds(0, 0, hotImage.getMinimumWidth(), hotImage.getMinimumHeight());
                holder.typeNameText.setCompoundDrawables(hotImage, null, null, null);
                holder.typeNameText.setCompoundDrawablePadding(15);
                break;
        }
        long m = Long.parseLong(items.get(position).url);
        long n = Long.parseLong(items.get(position).id);
        // Integer division truncates: url "300" with id "12" gives 25, and url "100" with id "3"
        // gives 33.
        long month_price = m / n;
        holder.monthPriceText.setText("每月" + String.valueOf(month_price) + "金豆");
        holder.priceText.setText(items.get(position).url + "金豆");
        // The else branch must reset all three values, because a recycled view may be the one that
        // was highlighted at position 0.
        if (0 == position) {
            holder.layout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f4f4f4")));
            holder.monthPriceText.setTextColor(Color.parseColor("#eabb01"));
            holder.monthText.setTextColor(Color.parseColor("#eabb01"));
        } else {
            holder.layout.setBackgroundDrawable(holder.defaultBackground);
            holder.monthPriceText.setTextColor(holder.defaultMonthPriceColors);
            holder.monthText.setTextColor(holder.defaultMonthColors);
        }
        return view;
    }

    static class ViewHolder {

        private RelativeLayout layout;
        private TextView typeNameText;
        private TextView monthText;
        private TextView monthPriceText;
        private TextView priceText;
        private Drawable defaultBackground;
        private ColorStateList defaultMonthColors;
        private ColorStateList defaultMonthPriceColors;

        public ViewHolder(View view) {
            layout = (RelativeLayout) view.findViewById(R.id.layout);
            typeNameText = (TextView) view.findViewById(R.id.type_name_tv);
            monthText = (TextView) view.findViewById(R.id.month_tv);
            monthPriceText = (TextView) view.findViewById(R.id.month_pri_tv);
            priceText = (TextView) view.findViewById(R.id.price_tv);
            // Captured at inflation, before any highlight is applied, so restoring these values
            // undoes it.
            defaultBackground = layout.getBackground();
            defaultMonthColors = monthText.getTextColors();
            defaultMonthPriceColors = monthPriceText.getTextColors();
        }
    }
}
