/*
 * Fills a ListView with one row per AccountDetailInfo record, showing its creation time, a type
 * label, a signed amount and a colored status. getView reuses the row view passed in when there is
 * one. The four TextViews are kept in a DetailHolder stored as the view's tag, so view lookups
 * happen only when a row is first inflated. The records list is stored as given and read on every
 * call, so it must not be null.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.model.AccountDetailInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Describe:账户详情-资金明细
 */

public class FinanceDetailAdapter extends BaseAdapter {
    private String tag=FinanceDetailAdapter.class.getSimpleName();
    private Context context;

    private List<AccountDetailInfo> records;

    public FinanceDetailAdapter(Context context,List<AccountDetailInfo> records){
        this.context=context;
        this.records=records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        DetailHolder detailHolder = null;
        if (view == null) {
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_finance_detail_item, null);
            detailHolder = new DetailHolder();
            detailHolder.typeView = (TextView) view.findViewById(R.id.finance_detail_type);
            detailHolder.timeView = (TextView) view.findViewById(R.id.finance_detail_time);
            detailHolder.moneyView = (TextView) view.findViewById(R.id.finance_detail_money);
            detailHolder.statusView = (TextView) view.findViewById(R.id.finance_detail_status);
            // The else branch reads this holder back when the view is reused.
            view.setTag(detailHolder);
        } else {
            detailHolder = (DetailHolder) view.getTag();
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createTime is a decimal string of seconds, multiplied by 1000 to get milliseconds: "90"
        // gives 90000 ms. It is formatted in the device's default time zone. A null or non-numeric
        // value makes Long.valueOf throw NumberFormatException.
        String createTime = simpleDateFormat.format(Long.valueOf(records.get(i).createTime) * 1000l);
        detailHolder.timeView.setText(createTime);

        // Type "1" (充值) shows the amount with '+' and type "2" (提现) with '-'. Any other type shows
        // empty type, amount and status text. Status maps "0" to 操作未完成, "1" to 处理中, "2" to 成功 and
        // "3" to 失败, and anything else to an empty string. For these two types, equals is called
        // on getStatus(), so the status must be non-null.
        detailHolder.typeView.setText("");
        detailHolder.moneyView.setText("");
        detailHolder.statusView.setText("");
        // The three fields are cleared first because a reused row would otherwise keep the
        // previous record's text when this record's type is neither 1 nor 2.
        if("1".equals(records.get(i).getType())) {
            detailHolder.typeView.setText("充值");
            detailHolder.moneyView.setText("+"+records.get(i).getMoneyAmt());
            detailHolder.statusView.setText(records.get(i).getStatus().equals("0") ? "操作未完成" : records.get(i).getStatus().equals("1") ? "处理中" : records.get(i).getStatus().equals("2") ? "成功" : records.get(i).getStatus().equals("3") ? "失败" : "");
        }
        if("2".equals(records.get(i).getType())){
            detailHolder.typeView.setText("提现");
            detailHolder.moneyView.setText("-"+records.get(i).getMoneyAmt());
            detailHolder.statusView.setText(records.get(i).getStatus().equals("0") ? "操作未完成" : records.get(i).getStatus().equals("1") ? "处理中" : records.get(i).getStatus().equals("2") ? "成功" : records.get(i).getStatus().equals("3") ? "失败" : "");
        }



        // Only statuses "0" to "3" set a color: "2" gets one color, and "0", "1" and "3" share
        // another. Any other status leaves the view's current text color untouched.
        if("0".equals(records.get(i).getStatus())){
            detailHolder.statusView.setTextColor(Color.parseColor("#2d56e6"));
        }
        if("1".equals(records.get(i).getStatus())){
            detailHolder.statusView.setTextColor(Color.parseColor("#2d56e6"));
        }
        if("2".equals(records.get(i).getStatus())){
            detailHolder.statusView.setTextColor(Color.parseColor("#ff783c"));
        }
        if("3".equals(records.get(i).getStatus())){
            detailHolder.statusView.setTextColor(Color.parseColor("#2d56e6"));
        }

        return view;
    }

    /**
     * A plain holder kept in the row view's tag, with its fields filled once at inflation.
     */
    class DetailHolder {

        TextView typeView;
        TextView timeView;
        TextView moneyView;
        TextView statusView;
    }
}
