/*
 * Shows a single fixed row from the adapter_finance_borrow_in layout in a RecyclerView, and
 * tapping its repayment text opens RepaymentActivity. onCreateViewHolder and onBindViewHolder only
 * forward to createHolder and bindHolder. Binding sets nothing, and the item count is fixed at
 * one.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.module.finance.ui.activity.debit.RepaymentActivity;

public class BorrowInAdapter extends RecyclerView.Adapter<BorrowInAdapter.BorrowInHolder>{
    private Context context;

    /**
     * Shared by all holders, because each holder constructor overwrites it with its own repayment
     * view, so it refers to the most recently created holder's view.
     */
    private TextView repaymentView;

    @Override
    public void onBindViewHolder(BorrowInHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public BorrowInHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public BorrowInAdapter(Context context){
        this.context=context;
    }

    public BorrowInHolder createHolder(ViewGroup parent,int viewType){
        View root= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_finance_borrow_in,parent,false);
        return new BorrowInHolder(root);
    }

    public void bindHolder(BorrowInHolder holder,int position){

    }

    @Override
    public int getItemCount() {
        // Always one row, whatever data exists elsewhere.
        return 1;
    }


    class BorrowInHolder extends RecyclerView.ViewHolder{
        public BorrowInHolder(View itemView) {
            super(itemView);

            repaymentView= (TextView) itemView.findViewById(R.id.repayment_tv);
            // The click starts the activity from the adapter's context with no extras, so the
            // screen it opens gets nothing about the row.
            repaymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context,RepaymentActivity.class));
                }
            });
        }
    }

}
