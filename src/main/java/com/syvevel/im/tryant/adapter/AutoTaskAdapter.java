/*
 * Binds a list of AutoTaskItem records to list rows, one inflated row per item, reused through a
 * holder stored in the row's tag. The caller supplies the list with setItems and may register
 * click and long-click callbacks, which receive the item at the row's position. Each row shows an
 * image loaded by Glide, a name and two counts. It also shows a detail link that opens
 * HtDoneDetailActivity with the item's id under the "task_id" extra, and the link is hidden when
 * the done count is the string "0".
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.AutoTaskItem;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.module.traffictask.hand.HtDoneDetailActivity;

import java.util.List;

/**
 * 任务列表的适配器，可查看完成详情
 */
public class AutoTaskAdapter extends BaseAdapter {

    private static final String TAG = AutoTaskAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;

    /**
     * Held by reference and null until setItems is called; getCount and getView read it without a
     * check, so the list widget must not query the adapter before the first setItems.
     */
    private List<AutoTaskItem> items;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private String taskId;


    public AutoTaskAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list as given and asks the attached view to redraw, which makes it call
     * getCount and getView again.
     */
    public void setItems(List<AutoTaskItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public AutoTaskItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AutoTaskViewHolder viewHolder;
        // A null convertView means no row can be reused, so a new row is inflated and its holder
        // cached in the tag; otherwise the holder from an earlier bind is reused, which saves the
        // findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_layout_at, null);
            viewHolder = new AutoTaskViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AutoTaskViewHolder) convertView.getTag();
        }

        // Glide is bound to the application rather than to this adapter's context, and the
        // placeholder drawable shows while the image loads.
        Glide.with(YjbApplication.getInstance())
                .load(items.get(position).imageUrl)
                .placeholder(R.drawable.traffic)
                .into(viewHolder.userImage);
        viewHolder.titleText.setText(items.get(position).siteName);
        viewHolder.doneAmountText.setText(items.get(position).surfedCount);
        viewHolder.totalAmountText.setText(items.get(position).surfLimit);
        viewHolder.parentLayout.setClickable(true);
        // Listeners are set on every bind, not once per holder, so a recycled row always reports
        // the item at its current position rather than the one it last showed.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.accept(getItemAt(position));
            }
        });
        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.accept(getItemAt(position));
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        // Both branches set visibility because a recycled row keeps whatever state its last item
        // left; only the exact string "0" hides the link, so a null or "00" count keeps it
        // visible.
        if ("0".equals(items.get(position).surfedCount)) {
            viewHolder.doneDetailText.setVisibility(View.GONE);
        } else {
            viewHolder.doneDetailText.setVisibility(View.VISIBLE);
        }
        viewHolder.doneDetailText.setClickable(true);
        viewHolder.doneDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtDoneDetailActivity.class);
                intent.putExtra("task_id", items.get(position).id);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    static class AutoTaskViewHolder {
        private RelativeLayout parentLayout;
        private ImageView userImage;
        private TextView titleText;
        private TextView doneAmountText;
        private TextView totalAmountText;
        private TextView doneDetailText;

        public AutoTaskViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            userImage = (ImageView) view.findViewById(R.id.user_img);
            titleText = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountText = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountText = (TextView) view.findViewById(R.id.total_amount_tv);
            doneDetailText = (TextView) view.findViewById(R.id.done_detail_tv);
        }
    }
}
