/*
 * Shows the user's published tasks as rows with an icon, site name, done and limit counts, and a
 * detail link. setTasks installs the list and requests a redraw, and getView then reads each row's
 * task from that list. Clicking the detail link opens HtDoneDetailActivity with the task id. A
 * click or long click on the rest of the row passes the task to whichever ItemClickListener or
 * ItemLongClickListener was set, if any. Rows are recycled through a holder kept in the view's
 * tag, so every binding step overwrites whatever the previous task left.
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.HtMyPublishTaskInfo;
import com.syvevel.im.tryant.module.traffictask.hand.HtDoneDetailActivity;

import java.util.List;

/**
 * 我发布的任务列表适配器
 */
public class PublishedTaskAdapter extends BaseAdapter {

    private static final String LOG_TAG = "tryant_" + PublishedTaskAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private String label;
    private List<HtMyPublishTaskInfo> tasks;


    /**
     * Optional; while null, row clicks do nothing.
     */
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Optional; while null, long presses are still consumed but nothing is called.
     */
    private ItemLongClickListener longClickListener;

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public PublishedTaskAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * getCount reads this list directly, so it must be set before the adapter is attached to a
     * list view.
     */
    public void setTasks(List<HtMyPublishTaskInfo> tasks) {
        this.tasks = tasks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return getTask(position);
    }

    public HtMyPublishTaskInfo getTask(int posi) {
        return tasks.get(posi);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int posi, View convertView, ViewGroup parent) {
        PublishedTaskViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_layout_mypub_ht, null);
            viewHolder = new PublishedTaskViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PublishedTaskViewHolder) convertView.getTag();
        }
        Glide.with(YjbApplication.getInstance()).load("http://" + tasks.get(posi).surfIcon)
                .placeholder(R.drawable.traffic).into(viewHolder.icon);

        // A frozen value of exactly "0" gets the first text color and any other value gets the
        // grey one. Both branches set a color because a recycled row keeps the previous task's
        // color. frozen must not be null, or equals throws.
        if (tasks.get(posi).frozen.equals("0")) {
            viewHolder.doneDetailView.setTextColor(Color.parseColor("#ff783c"));
        } else {
            viewHolder.doneDetailView.setTextColor(Color.parseColor("#666666"));
        }

        viewHolder.titleView.setText(tasks.get(posi).siteName);
        viewHolder.doneAmountView.setText(tasks.get(posi).surfedCount);
        viewHolder.totalAmountView.setText(tasks.get(posi).surfLimit);
        // The detail link is hidden while no visits are counted: surfedCount "0" hides it and "3"
        // shows it. The comparison is textual, so "00" would still show the link. The else branch
        // restores visibility on recycled rows.
        if (tasks.get(posi).surfedCount.equals("0")) {
            viewHolder.doneDetailView.setVisibility(View.GONE);
        } else {
            viewHolder.doneDetailView.setVisibility(View.VISIBLE);
        }
        viewHolder.doneDetailView.setClickable(true);
        // Copied into a final local so the detail handler captures this row's id rather than
        // reading the list again later.
        final String taskId = tasks.get(posi).id;
        viewHolder.doneDetailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(LOG_TAG, "click  doneDetail ");
                Intent intent = new Intent(context, HtDoneDetailActivity.class);
                intent.putExtra("task_id", taskId);
                context.startActivity(intent);

            }
        });
        viewHolder.parentLayout.setClickable(true);
        // Handlers are reattached on every bind, so a recycled row reports its current position.
        // getTask runs at click time, so it reads whichever list is installed at that moment.
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.accept(getTask(posi));
                }
            }
        });
        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.accept(getTask(posi));
                }
                // Returning true marks the long press as handled, so the row's ordinary click does
                // not also fire.
                return true;
            }
        });
        return convertView;

    }

    /**
     * Caches the child view lookups for one inflated row; getView stores it in the row's tag.
     */
    static class PublishedTaskViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView doneAmountView;
        private TextView totalAmountView;
        private TextView doneDetailView;
        private RelativeLayout parentLayout;


        public PublishedTaskViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            icon = (ImageView) view.findViewById(R.id.task_icon);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountView = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountView = (TextView) view.findViewById(R.id.total_amount_tv);
            doneDetailView = (TextView) view.findViewById(R.id.done_detail_tv);


        }
    }
}
