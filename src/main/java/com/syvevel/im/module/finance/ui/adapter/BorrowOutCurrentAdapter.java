/*
 * Shows one static row in a RecyclerView, inflated from adapter_finance_paid_off, the same layout
 * BorrowOutPaidOffAdapter uses. The RecyclerView callbacks forward to createHolder and bindHolder.
 * Binding sets nothing, so the row displays only the layout's own content.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;

public class BorrowOutCurrentAdapter extends RecyclerView.Adapter<BorrowOutCurrentAdapter.BorrowOutCurrentHolder>{
    private Context context;

    @Override
    public void onBindViewHolder(BorrowOutCurrentHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public BorrowOutCurrentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public BorrowOutCurrentAdapter(Context context){
        this.context=context;
    }

    public BorrowOutCurrentHolder createHolder(ViewGroup parent,int viewType){
        // The layout is shared with BorrowOutPaidOffAdapter, so editing it changes both lists.
        View root= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_finance_paid_off,parent,false);
        return new BorrowOutCurrentHolder(root);
    }

    public void bindHolder(BorrowOutCurrentHolder holder,int position){

    }

    @Override
    public int getItemCount() {
        // Always exactly one row.
        return 1;
    }


    class BorrowOutCurrentHolder extends RecyclerView.ViewHolder{
        public BorrowOutCurrentHolder(View itemView) {
            super(itemView);
        }
    }

}
