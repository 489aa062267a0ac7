/*
 * Binds task hall records to rows showing the icon, title, done and total counts, normal and VIP
 * rewards, and task type. Joined rows get grey text, a smaller "(已参与)" title suffix and a
 * different VIP badge; other rows get the accent colors. Views are recycled through a tag-stored
 * holder. A tap on the parent layout and a long press on the whole row pass the row's record to
 * the matching optional listener. setItems must run before the adapter is attached, since items
 * starts as null.
 */
package com.syvevel.im.tryant.adapter.task;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.task.TaskHallInfo;
import com.syvevel.im.utils.DensityUtil;
import com.syvevel.im.tryant.util.ImageLoaderHelper;

import java.util.List;

public class TaskHallAdapter extends BaseAdapter {

    private static final String TAG = TaskHallAdapter.class.getSimpleName();

    private Context context;
    private List<TaskHallInfo> items;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public TaskHallAdapter(Context context) {
        this.context = context;
        LayoutInflater.from(context);
    }

    public void setItems(List<TaskHallInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getTaskHallInfo(i);
    }

    public TaskHallInfo getTaskHallInfo(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskHallViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_task_hall, null);
            holder = new TaskHallViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskHallViewHolder) convertView.getTag();
        }

        Glide.with(YjbApplication.getInstance())
                .load("http://" + items.get(position).taskIcon)
                .placeholder(R.drawable.task_icon_85)
                .into(holder.iconView);
        // The plain title is set first; for joined rows it is replaced below by the version with
        // the suffix.
        holder.titleView.setText(items.get(position).title);
        // Counts and rewards arrive as strings and are shown as given, without number formatting.
        holder.doneAmountView.setText(items.get(position).completeNum);
        holder.totalAmountView.setText(items.get(position).totalNum);
        holder.rewardView.setText(items.get(position).userGoldOne);
        holder.vipGoldNumView.setText(items.get(position).vipGoldOne);
        holder.taskTypeView.setText(items.get(position).taskClass);

        // doneStatus "1" marks a joined task and greys the row. Both branches set every color and
        // the vip image, because recycled rows would otherwise keep the previous state.
        if ("1".equals(items.get(position).doneStatus)) {
            // 已参与
            (holder).titleView.setTextColor(Color.parseColor("#666666"));
            (holder).rewardView.setTextColor(Color.parseColor("#666666"));
            (holder).vipGoldNumView.setTextColor(Color.parseColor("#666666"));
            (holder).taskTypeView.setTextColor(Color.parseColor("#666666"));
            (holder).goldView.setTextColor(Color.parseColor("#666666"));
            (holder).vipGoldView.setTextColor(Color.parseColor("#666666"));

            // The badge goes through the Universal Image Loader singleton with plain display
            // options.
            ImageLoader.getInstance().displayImage("drawable://2130839878", holder.vipImageView, ImageLoaderHelper.buildPlainOptions());

            // The suffix "(已参与)" is five characters, so the span from length - 5 to length covers
            // exactly the suffix: for the title "ABC" the text has length 8 and the span runs from
            // 3 to 8.
            String titleTemp = items.get(position).title + "(已参与)";
            SpannableString spanContent = new SpannableString(titleTemp);
            // AbsoluteSizeSpan takes pixels here, so 14 sp is converted first and the suffix keeps
            // the same size whatever the font scale.
            spanContent.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(context, 14.0F)),
                    titleTemp.length() - 5, titleTemp.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            (holder).titleView.setText(spanContent);
        } else {
            // 未参与
            (holder).titleView.setTextColor(Color.parseColor("#333333"));
            (holder).rewardView.setTextColor(Color.parseColor("#ff783c"));
            (holder).vipGoldNumView.setTextColor(Color.parseColor("#ff783c"));
            (holder).taskTypeView.setTextColor(Color.parseColor("#ff9c31"));
            (holder).goldView.setTextColor(Color.parseColor("#ff783c"));
            (holder).vipGoldView.setTextColor(Color.parseColor("#ff783c"));

            // The other badge is loaded on this path, so a reused row never keeps the joined row's
            // image.
            ImageLoader.getInstance().displayImage("drawable://2130838679", holder.vipImageView, ImageLoaderHelper.buildPlainOptions());
        }

        holder.parentLayout.setClickable(true);
        // Set on every bind so a reused row reports the record it now shows.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.accept(getTaskHallInfo(position));
                }
            }
        });

        // The long press is attached to the whole row view and returns true, which consumes the
        // gesture so releasing does not also fire the tap.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.accept(getTaskHallInfo(position));
                }
                return true;
            }
        });

        return convertView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Keeps the row's child views looked up once when the row is inflated, so rebinding avoids
     * repeated findViewById calls.
     */
    static class TaskHallViewHolder {

        private RelativeLayout parentLayout;
        private ImageView iconView;
        private TextView titleView;
        private TextView doneAmountView;
        private TextView totalAmountView;
        private TextView rewardView;
        private TextView vipGoldNumView;
        private TextView taskTypeView;
        private TextView goldView;
        private TextView vipGoldView;
        private ImageView vipImageView;

        public TaskHallViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconView = (ImageView) view.findViewById(R.id.halluser_img);
            titleView = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountView = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountView = (TextView) view.findViewById(R.id.total_amount_tv);
            rewardView = (TextView) view.findViewById(R.id.reward_money_putong);
            vipGoldNumView = (TextView) view.findViewById(R.id.vip_gold_num);
            taskTypeView = (TextView) view.findViewById(R.id.task_type_tv);
            goldView = (TextView) view.findViewById(R.id.gold);
            vipGoldView = (TextView) view.findViewById(R.id.vip_gold_tv);
            vipImageView = (ImageView) view.findViewById(R.id.vip_img);
        }
    }
}
