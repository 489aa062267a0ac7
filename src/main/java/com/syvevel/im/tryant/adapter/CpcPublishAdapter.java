/*
 * Binds the user's published CPC tasks to list rows, reusing each row's views through a holder
 * kept in its tag. setItems provides the list, and optional click and long-click callbacks get the
 * item at the tapped row. Each row shows an icon, a title and completed and total counts. It also
 * has a detail link that is visible only for items whose type is 2 and is orange when pendingFlag
 * is "0" and grey otherwise. Tapping the link starts CpcDoneDetailAcitivty with the item's id as
 * the "task_id" extra.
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
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.cpc.CpcPublishItem;
import com.syvevel.im.tryant.module.cpc.CpcDoneDetailAcitivty;

import java.util.List;

/**
 * CPC任务，我的发布的Adapter
 */
public class CpcPublishAdapter extends BaseAdapter {

    private static final String TAG = CpcPublishAdapter.class.getSimpleName();
    private Context context;
    private final LayoutInflater inflater;

    private List<CpcPublishItem> items;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Written only by the detail link's click handler, so it holds the id of the last item whose
     * detail was opened.
     */
    private String taskId;


    public CpcPublishAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CpcPublishItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reads items directly, so setItems must run before the list is attached or asks for its
        // size.
        return items.size();
    }

    public CpcPublishItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CpcPublishViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cpc_mypublish, null);
            viewHolder = new CpcPublishViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CpcPublishViewHolder) convertView.getTag();
        }

        Glide.with(YjbApplication.getInstance())
                .load("http://" + items.get(position).iconUrl)
                .placeholder(R.drawable.traffic)
                .into(viewHolder.iconImage);
        viewHolder.titleText.setText(items.get(position).title);
        viewHolder.doneAmountText.setText(items.get(position).completeNum);
        viewHolder.totalAmountText.setText(items.get(position).totalNum);
        //状态为2时显示详情的按钮
        if (items.get(position).type == 2) {
            // Setting visibility in both branches matters because a recycled row keeps the last
            // item's visibility.
            viewHolder.detailText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.detailText.setVisibility(View.GONE);
        }
        //标记为"0"时橙色，否则灰色
        if ("0".equals(items.get(position).pendingFlag)) {
            // parseColor reads the hex text as RGB with full alpha, so "#ff783c" becomes
            // 0xFFFF783C; a null pendingFlag falls to the grey branch because the constant is the
            // receiver of equals.
            viewHolder.detailText.setTextColor(Color.parseColor("#ff783c"));
        } else {
            viewHolder.detailText.setTextColor(Color.parseColor("#666666"));
        }

        viewHolder.detailText.setClickable(true);
        viewHolder.detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //把任务id传给详情页
                taskId = items.get(position).id;
                Intent intent = new Intent(context, CpcDoneDetailAcitivty.class);
                intent.putExtra("task_id", taskId);
                context.startActivity(intent);
            }
        });


        viewHolder.parentLayout.setClickable(true);
        // Rebinding the listeners on each getView keeps the captured position in step with the
        // recycled row.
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
                // True consumes the long press, so no click follows it.
                return true;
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

    static class CpcPublishViewHolder {
        private RelativeLayout parentLayout;
        private ImageView iconImage;
        private TextView titleText;
        private TextView doneAmountText;
        private TextView totalAmountText;
        private TextView detailText;

        public CpcPublishViewHolder(View view) {
            parentLayout = (RelativeLayout) view.findViewById(R.id.parent_layout);
            iconImage = (ImageView) view.findViewById(R.id.task_icon);
            titleText = (TextView) view.findViewById(R.id.task_title_tv);
            doneAmountText = (TextView) view.findViewById(R.id.done_amount_tv);
            totalAmountText = (TextView) view.findViewById(R.id.total_amount_tv);
            detailText = (TextView) view.findViewById(R.id.done_detail_tv);

        }
    }
}
