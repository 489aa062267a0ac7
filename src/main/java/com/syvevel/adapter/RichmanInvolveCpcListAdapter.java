/*
 * Binds InvolveCpcInfo items to swipeable SwipeReviewItemView rows that wrap the item layout and
 * show a title, a gold amount, a formatted time and a selection check box. Each row's holder,
 * stored in the tag, keeps its views and the item last bound. The slide listener reads that item
 * to lock sliding for items in delete mode (showDelete). currentSwipeView is shared across rows,
 * so sliding one row shrinks the one slid before. setItems must supply the list before the adapter
 * is asked for rows.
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
import com.tools.SwipeListView;
import com.tools.SwipeReviewItemView;
import com.syvevel.im.R;
import com.syvevel.im.bean.InvolveCpcInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Cpc参与列表适配器
 */
public class RichmanInvolveCpcListAdapter extends BaseAdapter {
    private static final String TAG = "RichmanInvolveCPCListAdapter";
    private Context context;
    /**
     * One formatter is shared by every bind of this adapter, so binds have to stay on one thread,
     * as getView on the UI thread does.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The row from the latest slide event; null until the first slide.
     */
    private SwipeReviewItemView currentSwipeView;
    private final LayoutInflater inflater;
    private List<InvolveCpcInfo> items;

    public RichmanInvolveCpcListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and redraws; items stays null until this first runs, so getCount would
     * throw before then.
     */
    public void setItems(List<InvolveCpcInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getInvolveItem(position);
    }

    public InvolveCpcInfo getInvolveItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeReviewItemView swipeReviewView = (SwipeReviewItemView) convertView;

        RichmanInvolveCpcViewHolder holder;
        final InvolveCpcInfo item = getInvolveItem(position);

        if (swipeReviewView == null) {
            View contentView = inflater.inflate(R.layout.richman_cpc_list_item_involve, null);
            swipeReviewView = new SwipeReviewItemView(context);
            swipeReviewView.setContentItemView(contentView);
            holder = new RichmanInvolveCpcViewHolder(swipeReviewView);
            // The listener captures this holder rather than the item, and holder.item is
            // reassigned on every bind, so a slide sees the item the row currently shows.
            final RichmanInvolveCpcViewHolder rowHolder = holder;

            // 设置侧滑监听
            swipeReviewView.setOnSlideListener(new OnSlideListener() {

                @Override
                public void onSlide(View view, int status) {
                    final InvolveCpcInfo item = rowHolder.item;
                    // Sliding a different row shrinks the previous one; the check box shown again
                    // on it depends on this row's item, not the previous row's.
                    if (currentSwipeView != null && currentSwipeView != view) {
                        currentSwipeView.shrink();
                        if (item != null) {
                            if (item.showDelete) {
                                currentSwipeView.findViewById(R.id.lin_richman_check).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Each status branch makes the sliding row current; for a delete-mode item the
                    // row is scrolled back and locked so its menu can't open. Status 1 is the one
                    // logged as the start of a scroll.
                    if (status == 2) {
                        currentSwipeView = (SwipeReviewItemView) view;
                        if (item != null) {
                            if (item.showDelete) {
                                Logger.log(TAG, "选中删除状态，禁止滑动");
                                currentSwipeView.setSlideLocked(true);
                                currentSwipeView.resetScroll();
                                currentSwipeView.setSlideLocked(true);
                                return;
                            }
                        }

                    } else if (status == 1) {
                        currentSwipeView = (SwipeReviewItemView) view;
                        if (item != null) {
                            if (item.showDelete) {
                                currentSwipeView.setSlideLocked(true);
                                currentSwipeView.resetScroll();
                                Logger.log(TAG, "选中删除状态，禁止滑动SLIDE_STATUS_START_SCROLL");
                                return;
                            }
                        }
                    } else if (status == 0) {
                        // Status 0 also shows the row's own check box again and, unlike the
                        // others, does not return early.
                        currentSwipeView = (SwipeReviewItemView) view;
                        if (item != null) {
                            if (item.showDelete) {
                                Logger.log(TAG, "选中删除状态，禁止滑动");
                                currentSwipeView.resetScroll();
                                currentSwipeView.setSlideLocked(true);
                                currentSwipeView.findViewById(R.id.lin_richman_check).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            swipeReviewView.setTag(holder);
        } else {
            holder = (RichmanInvolveCpcViewHolder) swipeReviewView.getTag();
        }
        // Set before filling so the slide listener sees this position's item.
        holder.item = item;

        // Every bind collapses the row held in SwipeListView's static currentItem, so scrolling or
        // a data change closes any open menu.
        if (SwipeListView.currentItem != null) {
            SwipeListView.currentItem.shrink();
        }

        // 填充数据
        if (item != null) {
            // A null or empty title shows as a single space, the literal text "null" as an empty
            // string, and anything else as is.
            holder.titleView.setText(!TextUtils.isEmpty(item.title) ? (!item.title.equals("null") ? item.title : "") : " ");
            holder.numView.setText(item.gold + context.getResources().getString(R.string.gold_det));
            try {
                // An empty timestamp gives an empty field; otherwise it is taken as seconds, times
                // 1000 to milliseconds, formatted, parsed back and formatted again in the device
                // time zone, e.g. "1700000000" becomes 1700000000000 ms. A non-numeric timestamp
                // throws NumberFormatException and empties the field.
                holder.subNumView.setText(!TextUtils.isEmpty(item.timestamp) ? dateFormat.format(dateFormat.parse(dateFormat.format(Long.parseLong(item.timestamp) * 1000))) : "");
            } catch (NumberFormatException e) {
                e.printStackTrace();
                holder.subNumView.setText("");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Delete mode only reveals the check box; locking is left to the listener. Otherwise
            // the row is unlocked, since a recycled row may still be locked from a delete-mode
            // item.
            if (item.showDelete) {
                holder.checkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.checkLayout.setVisibility(View.GONE);
                swipeReviewView.setSlideLocked(false);
            }
            if (item.checked) {
                holder.checkedView.setImageResource(R.drawable.richman_checked_pressed);
            } else {
                holder.checkedView.setImageResource(R.drawable.richman_checked_normal);
            }
            // The left menu label is reset on each bind, and the right entry, labelled delete, is
            // hidden.
            holder.leftView.setText(context.getResources().getString(R.string.yjq_detail));
            holder.rightView.setText(context.getResources().getString(R.string.delete));
            holder.rightView.setVisibility(View.GONE);
        }
        return swipeReviewView;
    }

    static class RichmanInvolveCpcViewHolder {
        private TextView titleView, numView, subNumView;
        private LinearLayout checkLayout;
        private ImageView checkedView;
        private ImageView deleteView;
        private InvolveCpcInfo item;

        //侧滑菜单
        private TextView leftView, rightView;


        RichmanInvolveCpcViewHolder(View view) {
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
