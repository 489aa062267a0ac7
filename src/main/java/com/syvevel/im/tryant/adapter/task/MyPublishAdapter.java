/*
 * Feeds a list view with one row per MyPublishInfo, showing the task icon, title, completed count
 * and total count. The caller hands over the data through setItems, which also asks the list to
 * redraw. getCount, getItem and getView all read that same list, so setItems has to run before the
 * adapter is attached. getView reuses row views through a holder kept in the view tag and sets
 * every listener again on each call. Taps on the check area and on the share icon open other
 * screens directly, while taps and long presses on the whole row go to the optional callbacks set
 * by the two setters.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.task.MyPublishInfo;
import com.syvevel.im.tryant.module.task.ShareToYjqActivity;
import com.syvevel.im.tryant.module.task.TaskCheckListActivity;

import java.util.List;

/**
 * Desc: 我发布的任务列表适配器
 */

public class MyPublishAdapter extends BaseAdapter {

    private final static String TAG = MyPublishAdapter.class.getSimpleName();

    private Context context;
    /**
     * Held by reference, not copied, and null until setItems is first called; later changes to the
     * caller's list only show after another notifyDataSetChanged.
     */
    private List<MyPublishInfo> items;
    /**
     * May stay null; the row tap handler checks for that before calling it.
     */
    private ItemClickListener itemClickListener;  // 列表项点击事件
    private ItemLongClickListener itemLongClickListener; // 列表项长按事件

    public MyPublishAdapter(Context context) {
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and requests a redraw, so visible rows are rebound from the new
     * data.
     */
    public void setItems(List<MyPublishInfo> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads the list stored by setItems.
        return items.size();
    }

    public MyPublishInfo getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so a row's id shifts when items are inserted or removed
        // ahead of it.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        MyPublishViewHolder holder = null;
        // A null view means there is no row to recycle, so a fresh row is inflated and its holder
        // stored in the tag. Later reuse then skips the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_task_mypublish, null);
            holder = new MyPublishViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MyPublishViewHolder) view.getTag();
        }


        // 图片
        Glide.with(YjbApplication.getInstance()).load("http://" + items.get(position).taskIcon).placeholder(R.drawable.task_icon_85).into(holder.iconView);

        // 任务名称
        holder.titleView.setText(items.get(position).title);

        // 已完成数量
        holder.doneAmountView.setText(items.get(position).completeNum);

        // 总量
        holder.totalAmountView.setText(items.get(position).totalNum);

        // 查看执行结果
        final MyPublishInfo info = items.get(position);
        holder.checkLayout.setClickable(true);
        // Listeners are set on every call, not only at inflation, because a recycled row must act
        // on the item now at this position rather than the one it showed before.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TaskCheckListActivity.class);
                // Only the task id goes to the check list screen.
                intent.putExtra("task_id", info.id);
                context.startActivity(intent);
            }
        });

        // 转发任务
        holder.shareImageView.setClickable(true);
        holder.shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareToYjqActivity.class);
                // Passes the whole info object; this putExtra overload compiles only because
                // MyPublishInfo is Serializable or Parcelable.
                intent.putExtra("mybpulishinfo", info);
                context.startActivity(intent);
            }
        });

        // 列表项点击事件
        holder.parentLayout.setClickable(true);
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    // The item is looked up again by the captured position at tap time and handed
                    // to the callback.
                    itemClickListener.accept(getItemAt(position));
                }
            }
        });

        // 列表项长按事件
        holder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.accept(getItemAt(position));
                }
                // Returning true marks the long press as handled, so the ordinary click listener
                // does not also fire when the finger lifts.
                return true;
            }
        });

        return view;
    }

    /**
     * Caches a row's child views once per inflated row, so rebinding a recycled row needs no new
     * lookups.
     */
    static class MyPublishViewHolder {

        private RelativeLayout parentLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView doneAmountView;
        private TextView totalAmountView;
        private TextView checkView;
        private LinearLayout checkLayout;
        private ImageView shareImageView;

        public MyPublishViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconView = (ImageView) view.findViewById(R.id.task_icon);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountView = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountView = (TextView) view.findViewById(R.id.total_amount_tv);
            checkView = (TextView) view.findViewById(R.id.check_tv);
            checkLayout = (LinearLayout) view.findViewById(R.id.check_layout);
            shareImageView = (ImageView) view.findViewById(R.id.share_img);
        }
    }

    /**
     * 设置适配器项点击监听.
     *
     * @param listener 回调监听接口
     */
    public void setItemClickListener(ItemClickListener listener) {
        // Passing null turns row taps into no-ops, since the tap handler checks for null.
        this.itemClickListener = listener;
    }

    /**
     * 设置适配器项长按监听.
     *
     * @param listener 回调监听接口
     */
    public void setItemLongClickListener(ItemLongClickListener listener) {
        // Passing null turns row long presses into no-ops, although the press is still consumed.
        this.itemLongClickListener = listener;
    }

}
