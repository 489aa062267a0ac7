/*
 * Adapter for a list of DetailItem months. Each row shows its month number over the default month
 * icon. The exception is the row whose year and month match the device clock: it gets the
 * current-month icon, the current-month title and an empty month number. Rows are recycled through
 * a view holder, so every row rewrites its icon, title and month text.
 */
package com.syvevel.im.module.energytransfer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.energytransfer.bean.DetailItem;

import java.util.Calendar;
import java.util.List;

/**
 * 能量日期界面适配器
 */
public class DetailDateAdapter extends BaseAdapter {

    private String TAG = "EnergyTransDetailDateAdapter";
    private Context context;
    /**
     * Held by reference; getCount and getItem read it directly, so list changes show once the
     * adapter is told to refresh.
     */
    private List<DetailItem> items;

    public DetailDateAdapter(Context context, List<DetailItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View originalView, ViewGroup viewGroup) {
        DetailDateViewHolder viewHolder = null;
        if (originalView == null) {
            originalView = View.inflate(context, R.layout.energy_trans_detail_date_item, null);
            viewHolder = new DetailDateViewHolder();
            viewHolder.monthIcon = (ImageView) originalView.findViewById(R.id.etrans_detail_item_month);//月份背景
            viewHolder.monthText = (TextView) originalView.findViewById(R.id.tv_etrans_detail_item_month);//月份显示
            viewHolder.titleText = (TextView) originalView.findViewById(R.id.tv_etrans_detail_item);//显示 能量详情或者本月能量详情
            viewHolder.incomeText = (TextView) originalView.findViewById(R.id.etrans_detail_item_income);//收入
            viewHolder.expendText = (TextView) originalView.findViewById(R.id.etrans_detail_item_expend);//支出
            originalView.setTag(viewHolder);
        } else {
            viewHolder = (DetailDateViewHolder) originalView.getTag();
        }
        //首先设置月份跟随背景，然后同一个月时显示本月能量
        viewHolder.monthIcon.setImageResource(R.drawable.month_icon);//默认
        viewHolder.monthText.setText("" + items.get(i).getMonth());
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 makes it comparable with the item's month. Items
        // are therefore expected to hold months 1 to 12.
        int month = c.get(Calendar.MONTH) + 1;
        if (year == items.get(i).getYear() && month == items.get(i).getMonth()) {
            viewHolder.monthIcon.setImageResource(R.drawable.the_same_month);//当前月
            viewHolder.titleText.setText("本月能量详情");
            viewHolder.monthText.setText("");
        } else {
            viewHolder.monthIcon.setImageResource(R.drawable.month_icon);//其他
            viewHolder.titleText.setText("能量详情");
        }

        return originalView;
    }

    class DetailDateViewHolder {
        ImageView monthIcon;
        TextView monthText;
        TextView titleText;
        TextView incomeText;
        TextView expendText;
    }
}
