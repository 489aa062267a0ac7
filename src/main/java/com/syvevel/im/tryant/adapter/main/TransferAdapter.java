/*
 * Backs a RecyclerView of transfer targets built from TransferInfo items. onCreateViewHolder and
 * onBindViewHolder pass the work to the public createItemViewHolder and bindItemViewHolder. These
 * inflate adapter_tryant_transfer and fill in its name, head image and click handler. The list
 * comes in through the constructor and can be swapped with setTransfers. setTransfers does not
 * notify the RecyclerView, so a refresh has to be requested separately.
 */
package com.syvevel.im.tryant.adapter.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.TransferInfo;

import java.util.List;

/**
 * 中转适配器
 */
public class TransferAdapter extends RecyclerView.Adapter {
    protected LayoutInflater inflater;
    protected List<TransferInfo> transfers;
    protected Context context;
    private ItemClickListener clickListener;

    /**
     * transfers may be null, in which case getItemCount reports zero rows.
     */
    public TransferAdapter(Context context, List<TransferInfo> transfers) {
        this.context = context;
        this.transfers = transfers;
        inflater = LayoutInflater.from(context);
    }

    public  static class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;//名称
        ImageView headImage;//头像
        RelativeLayout parentLayout;//中转

        public ViewHolder(View itemView){
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.username_tv);
            headImage = (ImageView)itemView.findViewById(R.id.head_img);
            parentLayout = (RelativeLayout)itemView.findViewById(R.id.parent_layout);
        }
    }



    public List<TransferInfo> getTransfers() {
        return transfers;
    }

    /**
     * Returns this so the call can be chained, for example straight into a notify call.
     */
    public TransferAdapter setTransfers(List<TransferInfo> transfers) {
        this.transfers = transfers;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        // Inflating with the parent and attachToRoot set to false gives the row the parent's
        // layout params without adding it to the parent, as RecyclerView requires.
        return new ViewHolder(inflater.inflate(R.layout.adapter_tryant_transfer,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        bindItemViewHolder((ViewHolder) holder,position);
    }

    public void bindItemViewHolder(ViewHolder holder, final int position){
        final TransferInfo info = transfers.get(position);
        // The name falls back from title to label to name, and the first non-empty one wins. All
        // three fields must be non-null for these checks.
        if(!info.title.isEmpty()){
            holder.nameText.setText(info.title);
        }else if(!info.label.isEmpty()){
            holder.nameText.setText(info.label);
        }else if(!info.name.isEmpty()){
            holder.nameText.setText(info.name);
        }
        holder.parentLayout.setClickable(true);
        // The handler captures the TransferInfo itself rather than the position, so a click
        // reports the item that was bound even if the list changes later.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.accept(info);
                }
            }
        });
        // code must be non-null. When it equals "yjb" and checked is set, the bundled logo
        // drawable is shown. Otherwise code itself is passed to Glide as the image source, with a
        // default transfer icon as the placeholder.
        if(info.code.equals("yjb") && info.checked) {
            Glide.with(context)
                    .load(R.drawable.logo_icon)
                    .into(holder.headImage);
        }else{
            Glide.with(context)
                    .load(info.code)
                    .placeholder(R.drawable.head_def_transfer_icon)
                    .into(holder.headImage);
        }
    }

    @Override
    public int getItemCount() {
        if(transfers != null){
            return transfers.size();
        }
        return 0;
    }

    public void setClickListener(ItemClickListener clickListener){
        this.clickListener = clickListener;
    }
}
