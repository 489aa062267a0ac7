/*
 * Binds MyInvolveTaskInfo items to swipeable SwipeReviewItemView rows. The rows wrap the
 * richman_task_part_item2 layout and show a shortened title, a type badge, the unit price in gold
 * and the publisher's name. Each row's holder in the tag keeps its views and one BadgeView made on
 * first bind. The slide listener only tracks currentSwipeView, shared by all rows, so sliding one
 * row shrinks the one slid before. setTasks must supply the list before the adapter is asked for
 * rows.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.tools.OnSlideListener;
import com.tools.SwipeListView;
import com.tools.SwipeReviewItemView;
import com.syvevel.im.R;
import com.syvevel.im.bean.MyInvolveTaskInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 土豪版本，任务列表适配器
 */
public class RichmanInvolveTaskListAdapter extends BaseAdapter {
    private static final String TAG = "RichmanInvolveTaskListAdapter";

    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The row from the latest slide event; null until the first slide.
     */
    private SwipeReviewItemView currentSwipeView;
    private final LayoutInflater inflater;
    private List<MyInvolveTaskInfo> tasks;

    public RichmanInvolveTaskListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and redraws; tasks stays null until then, so getCount would throw before
     * the first call.
     */
    public void setTasks(List<MyInvolveTaskInfo> tasks) {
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

    public MyInvolveTaskInfo getTask(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is only ever a row built here, so the cast holds.
        SwipeReviewItemView swipeReviewView = (SwipeReviewItemView) convertView;
        RichmanInvolveTaskViewHolder holder;
        final MyInvolveTaskInfo task = getTask(position);

        if (swipeReviewView == null) {
            View contentView = inflater.inflate(R.layout.richman_task_part_item2, null);
            swipeReviewView = new SwipeReviewItemView(context);
            swipeReviewView.setContentItemView(contentView);
            // The holder is built after setContentItemView and looks its views up through the
            // wrapper.
            holder = new RichmanInvolveTaskViewHolder(swipeReviewView);

            // 设置侧滑监听
            swipeReviewView.setOnSlideListener(new OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    // A status of 0, 1 or 2 makes the sliding row current; any other status only
                    // shrinks the previous row.
                    if (currentSwipeView != null && currentSwipeView != view) {
                        currentSwipeView.shrink();
                    }
                    if (status == 2) {
                        currentSwipeView = (SwipeReviewItemView) view;
                    } else if (status == 1) {
                        currentSwipeView = (SwipeReviewItemView) view;
                    } else if (status == 0) {
                        currentSwipeView = (SwipeReviewItemView) view;
                    }
                }
            });

            swipeReviewView.setTag(holder);
        } else {
            holder = (RichmanInvolveTaskViewHolder) swipeReviewView.getTag();
        }

        // Every bind collapses the row in SwipeListView's static currentItem, so scrolling or a
        // data change closes any open menu.
        if (SwipeListView.currentItem != null) {
            SwipeListView.currentItem.shrink();
        }

        // 填充数据
        if (task != null) {
            // Titles under 8 characters are shown whole; longer ones keep the first 7 and add
            // "...", e.g. "ABCDEFGHIJ" becomes "ABCDEFG...". A null title throws here.
            holder.titleView.setText(task.title.length() < 8 ? task.title : task.title.subSequence(0, 7)+"...");
            // One BadgeView is built per row, aimed at the row's tv_badge view, and shows
            // task.type.
            if (holder.badge == null) {
                BadgeView badgeView = new BadgeView(context);
                badgeView.setTextSize(10);
                badgeView.setTextColor(Color.parseColor("#ffffff"));
                badgeView.setBackgroundResource(R.drawable.richman_cpc_regi);
                badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
                badgeView.setTargetView(holder.badgeView);
                holder.badge = badgeView;
            }
            // The badge lives as long as the recycled row, so only its text is refreshed on each
            // bind.
            holder.badge.setText(task.type);

            holder.goldView.setText(task.uprice + "金币");
            holder.usernameView.setText(task.publishName);

            // The left menu label is reset on each bind, and the right entry, labelled delete,
            // stays hidden.
            holder.leftView.setText(context.getResources().getString(R.string.yjq_detail));
            holder.rightView.setText(context.getResources().getString(R.string.delete));
            holder.rightView.setVisibility(View.GONE);
        }
        return swipeReviewView;
    }

    static class RichmanInvolveTaskViewHolder {
        private TextView titleView, badgeView, goldView, usernameView;
        private ImageView iconView;
        private LinearLayout checkLayout;
        private ImageView deleteView;
        private BadgeView badge;

        private TextView leftView, rightView;

        RichmanInvolveTaskViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.richman_task_part_title);
            badgeView = (TextView) view.findViewById(R.id.tv_badge);
            usernameView = (TextView) view.findViewById(R.id.richman_task_part_username);
            goldView = (TextView) view.findViewById(R.id.richman_task_part_gold);

            leftView = (TextView) view.findViewById(R.id.tv_left);
            rightView = (TextView) view.findViewById(R.id.tv_right);
        }
    }
}
