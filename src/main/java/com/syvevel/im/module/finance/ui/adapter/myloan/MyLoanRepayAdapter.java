/*
 * Shows one row per FinanceRecord with its amount, its date and a repay button that starts
 * ToRepayAc for that record. Each bind fills the row, rebinds the button to the record at that
 * position and copies six of the record's fields into adapter fields. On a click, the record is
 * kept in selected, and its fields go into the intent as extras under keys such as detail_id and
 * amt.
 */
package com.syvevel.im.module.finance.ui.adapter.myloan;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.bean.FinanceRecord;
import com.syvevel.im.module.finance.ui.activity.myloan.repay.ToRepayAc;

import java.util.List;

/**
 * Describe:My Loan Repay recyclerView adapter
 */

public class MyLoanRepayAdapter extends RecyclerView.Adapter<MyLoanRepayAdapter.RepayHolder> {
    private Context context;
    /**
     * Holds the record whose button was tapped last, and is null until the first tap.
     */
    private FinanceRecord selected;
    private List<FinanceRecord> items;
    /**
     * Overwritten on each bind, so these describe the last bound row rather than a tapped one.
     */
    String detailId,backDate,fee,amount,fromWho,fromUsername;

    @Override
    public void onBindViewHolder(RepayHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public RepayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MyLoanRepayAdapter(Context context, List<FinanceRecord> items) {
        this.context = context;
        this.items = items;
    }

    public RepayHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_finance_repay_item, parent, false);
        return new RepayHolder(root);
    }

    public void bindHolder(RepayHolder holder, int position) {

        holder.moneyView.setText(items.get(position).getText7());
        holder.timeView.setText(items.get(position).getText4());

        // Rebound on every bind, so a reused button always launches with the record the row now
        // shows.
        bindRepayClick(holder.repayButton, items.get(position));


        detailId=items.get(position).getText1();
        backDate=items.get(position).getText4();
        fee=items.get(position).getText2();
        amount=items.get(position).getText3();
        fromWho=items.get(position).getText5();
        fromUsername=items.get(position).getText6();

    }

    @Override
    public int getItemCount() {
        // Size of the list as given, so items must not be null.
        return items.size();
    }


    private void bindRepayClick(Button button, final FinanceRecord data) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the activity starts, so it keeps the tapped record object even if
                // the list later changes.
                selected = data;

                // extras come from the clicked row, not from the last bound one
                Intent intent=new Intent(context, ToRepayAc.class);
                intent.putExtra("detail_id",data.getText1());
                intent.putExtra("back_date",data.getText4());
                intent.putExtra("fee",data.getText2());
                intent.putExtra("amt",data.getText3());
                intent.putExtra("from_who",data.getText5());
                intent.putExtra("from_username",data.getText6());
                context.startActivity(intent);
            }
        });
    }

    class RepayHolder extends RecyclerView.ViewHolder {

        private TextView moneyView;
        private TextView timeView;
        private Button repayButton;

        public RepayHolder(View itemView) {
            super(itemView);
            moneyView = (TextView) itemView.findViewById(R.id.my_loan_repay_money);
            timeView = (TextView) itemView.findViewById(R.id.my_loan_repay_time);
            repayButton = (Button) itemView.findViewById(R.id.btn_my_loan_repay);
        }
    }
}
