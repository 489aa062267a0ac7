/*
 * Adapts a RecyclerView that always reports 100 rows and inflates adapter_newtryant_mydone for
 * each one. Its holder keeps a reference to the row's title text view. onBindViewHolder casts to
 * DoneViewHolder, which works because createHolder is the only place holders are made and it makes
 * only that type.
 */
package com.syvevel.im.module.tryant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevel.im.R;

public class MyDoneAdapter extends RecyclerView.Adapter {
    private Context context;

    public MyDoneAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DoneViewHolder) holder, position);
    }

    public DoneViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .adapter_newtryant_mydone, parent, false);
        return new DoneViewHolder(view);
    }

    public void bindHolder(DoneViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A constant, so the row count does not depend on any data.
        return 100;
    }

    static class DoneViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        TextView titleView;

        public DoneViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }
}
