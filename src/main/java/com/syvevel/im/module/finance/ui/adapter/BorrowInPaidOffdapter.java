/*
 * Shows one static row inflated from adapter_finance_borrow_in_paid_off in a RecyclerView. The
 * RecyclerView callbacks forward to createHolder and bindHolder. Binding does nothing and the
 * holder looks up no views, so the row shows only what the layout itself contains.
 */
package com.syvevel.im.module.finance.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvevel.im.R;

public class BorrowInPaidOffdapter extends RecyclerView.Adapter<BorrowInPaidOffdapter.BorrowInPaidOffHolder> {
    private Context context;

    @Override
    public void onBindViewHolder(BorrowInPaidOffHolder holder, int position) {
        bindHolder(holder,position);
    }

    @Override
    public BorrowInPaidOffHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public BorrowInPaidOffdapter(Context context){
        this.context=context;
    }

    public BorrowInPaidOffHolder createHolder(ViewGroup parent,int viewType){
        // Inflated against the parent without attaching, so layout params come from the parent
        // while the RecyclerView adds the view itself.
        View root= LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_finance_borrow_in_paid_off,parent,false);
        return new BorrowInPaidOffHolder(root);
    }

    public void bindHolder(BorrowInPaidOffHolder holder,int position){

    }

    @Override
    public int getItemCount() {
        // Fixed at one row.
        return 1;
    }


    class BorrowInPaidOffHolder extends RecyclerView.ViewHolder{
        public BorrowInPaidOffHolder(View itemView) {
            super(itemView);
        }
    }

}
