/*
 * Shows one static row inflated from adapter_finance_paid_off in a RecyclerView, the same layout
 * BorrowOutCurrentAdapter uses. The RecyclerView callbacks forward to createHolder and bindHolder.
 * Neither binding nor the holder touches any view.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;

public class BorrowOutPaidOffAdapter extends RecyclerView.Adapter<BorrowOutPaidOffAdapter.BorrowOutPaidOffHolder>{
    private Context context;

    @Override
    public void onBindViewHolder(BorrowOutPaidOffHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public BorrowOutPaidOffHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public BorrowOutPaidOffAdapter(Context context){
        this.context=context;
    }

    public BorrowOutPaidOffHolder createHolder(ViewGroup parent,int viewType){
        // Inflated without attaching, so the RecyclerView adds it and the parent supplies the
        // layout params.
        View root= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_finance_paid_off,parent,false);
        return new BorrowOutPaidOffHolder(root);
    }

    public void bindHolder(BorrowOutPaidOffHolder holder,int position){

    }

    @Override
    public int getItemCount() {
        // Fixed at one row.
        return 1;
    }


    class BorrowOutPaidOffHolder extends RecyclerView.ViewHolder{
        public BorrowOutPaidOffHolder(View itemView) {
            super(itemView);
        }
    }

}
