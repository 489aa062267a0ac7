/*
 * Shows one row per FinanceRecord with its amount and date, and reports taps by position to an
 * optional OnItemClickListener. bindHolder fills the two views, copies six of the record's text
 * fields into adapter fields and attaches a fresh click handler. The list is kept by reference,
 * and its size is the item count.
 */
package com.syvevel.im.module.finance.ui.adapter.myloan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.bean.FinanceRecord;

import java.util.List;

/**
 * Describe: My Loan Reimburse recyclerView adapter
 */

public class MyLoanReimburseAdapter extends RecyclerView.Adapter<MyLoanReimburseAdapter.ReimburseHolder> {
    private Context context;
    private List<FinanceRecord> items;
    private OnItemClickListener listener;
    /**
     * Overwritten on every bind, so these hold the values of the row bound last, which need not be
     * the one tapped.
     */
    String detailId,backDate,fee,amount,fromWho,fromUsername;

    @Override
    public void onBindViewHolder(ReimburseHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ReimburseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyLoanReimburseAdapter(Context context, List<FinanceRecord> items) {
        this.context = context;
        this.items = items;
    }

    public ReimburseHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_finance_reimburse_item, parent, false);
        return new ReimburseHolder(root);
    }

    public void bindHolder(ReimburseHolder holder, final int position) {

        // getText7 is shown as the amount and getText4 as the date; the same getText4 value also
        // goes into backDate below.
        holder.moneyView.setText(items.get(position).getText7());
        holder.timeView.setText(items.get(position).getText4());

        detailId=items.get(position).getText1();
        backDate=items.get(position).getText4();
        fee=items.get(position).getText2();
        amount=items.get(position).getText3();
        fromWho=items.get(position).getText5();
        fromUsername=items.get(position).getText6();

        // Only the position is passed, so the listener has to look the record up in its own list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // items must not be null.
        return items.size();
    }

    class ReimburseHolder extends RecyclerView.ViewHolder {

        private TextView moneyView;
        private TextView timeView;

        public ReimburseHolder(View itemView) {
            super(itemView);
            moneyView = (TextView) itemView.findViewById(R.id.reimburse_item_money);
            timeView = (TextView) itemView.findViewById(R.id.reimburse_item_time);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
