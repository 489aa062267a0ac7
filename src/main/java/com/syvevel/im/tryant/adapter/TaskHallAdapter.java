/*
 * Fills the task hall list with PublisherInfo entries. Each row shows the site icon, the site
 * name, the completed and limit counts, and the userGoldOne and vipGoldOne reward values. setTasks
 * installs the list and asks for a redraw, and counting and binding both read from it. A click or
 * long click on a row hands that position's entry to the optional listener set through the
 * matching setter. Rows reuse a holder kept in the view tag.
 */
package com.syvevel.im.tryant.adapter;

import android.content.Context;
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
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.trafic.PublisherInfo;

import java.util.List;

/**
 * 任务大厅适配器
 */
public class TaskHallAdapter extends BaseAdapter {

    private static final String LOG_TAG = TaskHallAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;
    private String label;
    private List<PublisherInfo> tasks;


    /**
     * May stay null, in which case clicks are ignored.
     */
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private ItemLongClickListener longClickListener;

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public TaskHallAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Must run before the adapter is attached, because getCount dereferences this list.
     */
    public void setTasks(List<PublisherInfo> tasks) {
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

    public PublisherInfo getTask(int posi) {
        return tasks.get(posi);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskHallViewHolder viewHolder;
        // A fresh row is inflated and tagged with its holder only when there is no recycled view
        // to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_layout_taskhall_ht, null);
            viewHolder = new TaskHallViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TaskHallViewHolder) convertView.getTag();
        }
        Glide.with(YjbApplication.getInstance()).load("http://" + tasks.get(position).surfIcon)
                .placeholder(R.drawable.traffic).into(viewHolder.userImg);
        // Every field is rewritten on each bind, because a recycled row still shows the previous
        // entry's values.
        viewHolder.titleView.setText(tasks.get(position).siteName);
        viewHolder.doneAmountView.setText(tasks.get(position).completeNum);
        viewHolder.totalAmountView.setText(tasks.get(position).surfLimit);
        viewHolder.rewardMoneyView.setText(tasks.get(position).userGoldOne);
        viewHolder.vipGoldView.setText(tasks.get(position).vipGoldOne);

        // Handlers are rebuilt on each bind so they capture this call's position; the entry itself
        // is fetched from the list only when the event fires.
        viewHolder.parentLayout.setClickable(true);
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.accept(getTask(position));
                }
            }
        });
        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.accept(getTask(position));
                }
                // True consumes the long press, so no plain click follows it.
                return true;
            }
        });
        return convertView;


    }


    /**
     * Caches one row's child views; getView stores it in the row's tag.
     */
    static class TaskHallViewHolder {
        private ImageView userImg;
        private TextView titleView;
        private TextView doneAmountView;
        private TextView totalAmountView;
        private TextView rewardMoneyView;
        private TextView vipGoldView;

        private RelativeLayout parentLayout;


        public TaskHallViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            userImg = (ImageView) view.findViewById(R.id.user_img);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountView = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountView = (TextView) view.findViewById(R.id.total_amount_tv);
            rewardMoneyView = (TextView) view.findViewById(R.id.reward_money_putong);
            vipGoldView = (TextView) view.findViewById(R.id.vip_gold_num);


        }
    }
}
