/*
 * Binds CpcTaskInfo items to swipeable rows: each row is a SwipeItemView wrapping the inflated
 * item layout, with side-menu labels from R.string.do_task and R.string.report_ht. A holder stored
 * in each row's tag carries its views and the task last bound there. The slide listener reads that
 * task to lock sliding for tasks in delete mode (showDelete), where a check box is shown instead.
 * currentSwipeView is shared by all rows, so sliding one row shrinks the row slid before. setTasks
 * must supply the list before the adapter is asked for rows.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.log.Logger;
import com.tools.OnSlideListener;
import com.tools.SwipeItemView;
import com.tools.SwipeListView;
import com.syvevel.im.R;
import com.syvevel.im.bean.CpcTaskInfo;

import java.util.List;

/**
 * 土豪CPC任务列表适配器
 */
public class RichmanCpcListAdapter extends BaseAdapter {
    private static final String TAG = "RichmanCPCListAdapter";

    private Context context;
    /**
     * The row from the latest slide event, shared by all rows; null until the first slide.
     */
    private SwipeItemView currentSwipeView;
    private final LayoutInflater inflater;
    private List<CpcTaskInfo> tasks;

    public RichmanCpcListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and redraws at once; tasks stays null until this first runs, and getCount
     * would throw before then.
     */
    public void setTasks(List<CpcTaskInfo> tasks) {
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

    public CpcTaskInfo getTask(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the id, so ids do not follow a task when setTasks reorders the
        // list.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is only ever a row this adapter built, so the cast to SwipeItemView holds.
        SwipeItemView swipeView = (SwipeItemView) convertView;
        RichmanCpcViewHolder holder;
        final CpcTaskInfo task = getTask(position);

        if (swipeView == null) {
            View contentView = inflater.inflate(R.layout.richman_cpc_list_item, null);
            // The content goes into a SwipeItemView that carries the side menu, and the holder is
            // built only afterwards, looking its views up through the wrapper.
            swipeView = new SwipeItemView(context);
            swipeView.setContentItemView(contentView);
            holder = new RichmanCpcViewHolder(swipeView);

            // 设置侧滑监听
            swipeView.setOnSlideListener(new OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    // Opening a different row closes the previous one. If the swiped row's task is
                    // in delete mode, the previous row's check box is shown again.
                    CpcTaskInfo task = ((RichmanCpcViewHolder) view.getTag()).task;
                    if (currentSwipeView != null && currentSwipeView != view) {
                        currentSwipeView.shrink();
                        if (task != null) {
                            if (task.showDelete) {
                                currentSwipeView.findViewById(R.id.lin_richman_check).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Every status branch makes the sliding row the current one; for a delete-mode
                    // task the row is scrolled back and locked, so its menu can't open while check
                    // boxes are shown.
                    if (status == 2) {
                        currentSwipeView = (SwipeItemView) view;
                        if (task != null) {
                            if (task.showDelete) {
                                Logger.log(TAG, "选中删除状态，禁止滑动");
                                currentSwipeView.setSlideLocked(true);
                                currentSwipeView.resetScroll();
                                currentSwipeView.setSlideLocked(true);
                                return;
                            }
                        }

                    } else if (status == 1) {
                        currentSwipeView = (SwipeItemView) view;
                        if (task != null) {
                            if (task.showDelete) {
                                currentSwipeView.setSlideLocked(true);
                                currentSwipeView.resetScroll();
                                Logger.log(TAG, "选中删除状态，禁止滑动SLIDE_STATUS_START_SCROLL");
                                return;
                            }
                        }
                    } else if (status == 0) {
                        currentSwipeView = (SwipeItemView) view;
                        if (task != null) {
                            if (task.showDelete) {
                                Logger.log(TAG, "选中删除状态，禁止滑动");
                                currentSwipeView.resetScroll();
                                currentSwipeView.setSlideLocked(true);
                                currentSwipeView.findViewById(R.id.lin_richman_check).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            swipeView.setTag(holder);
        } else {
            holder = (RichmanCpcViewHolder) swipeView.getTag();
        }

        // Any bind collapses the row held in SwipeListView's static currentItem, so scrolling or a
        // data change closes an open menu.
        if (SwipeListView.currentItem != null) {
            SwipeListView.currentItem.shrink();
        }

        // Stored before filling so the slide listener finds this position's task through the tag.
        holder.task = task;
        // 填充数据
        if (task != null) {
            holder.titleView.setText(task.siteName);
            // An empty or null gold value shows as 0, e.g. userGoldOne "5" and an empty vipGoldOne
            // give "5/0金币".
            String underGoldOne = TextUtils.isEmpty(task.userGoldOne) ? "0" : task.userGoldOne;
            String upperGoldOne = TextUtils.isEmpty(task.vipGoldOne) ? "0" : task.vipGoldOne;
            holder.numView.setText(underGoldOne + "/" + upperGoldOne + "金币");
            holder.subNumView.setText(task.surplusNum);
            // Delete mode only shows the check box here; the lock is applied by the listener.
            // Outside delete mode the row is unlocked, because a recycled row may still be locked
            // from a delete-mode task.
            if (task.showDelete) {
                holder.checkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.checkLayout.setVisibility(View.GONE);
                swipeView.setSlideLocked(false);
            }
            if (task.checked) {
                holder.checkedView.setImageResource(R.drawable.richman_checked_pressed);
            } else {
                holder.checkedView.setImageResource(R.drawable.richman_checked_normal);
            }
            // Menu labels are set again on each bind, along with the rest of the row.
            holder.leftView.setText(context.getResources().getString(R.string.do_task));
            holder.rightView.setText(context.getResources().getString(R.string.report_ht));
        }
        return swipeView;
    }

    static class RichmanCpcViewHolder {
        private TextView titleView, numView, subNumView;
        private LinearLayout checkLayout;
        private ImageView checkedView;
        private ImageView deleteView;
        private CpcTaskInfo task;

        //侧滑菜单
        private TextView leftView, rightView;


        RichmanCpcViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tuhao_traffic_send_title);
            numView = (TextView) view.findViewById(R.id.tuhao_traffic_send_num);
            subNumView = (TextView)view. findViewById(R.id.tuhao_traffic_send_num1);

            checkedView = (ImageView) view.findViewById(R.id.iv_richman_checked);
            deleteView = (ImageView) view.findViewById(R.id.richman_del_list);
            checkLayout = (LinearLayout) view.findViewById(R.id.lin_richman_check);

            leftView = (TextView) view.findViewById(R.id.tv_left);
            rightView = (TextView) view.findViewById(R.id.tv_right);
        }
    }
}
