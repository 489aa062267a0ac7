/*
 * Shows RichmanTrafficListInfo items as SwipeItemView rows around the richman_traffic_list_item
 * layout. Each row shows a title, a task count, a finished count and a link, plus a check mark and
 * two action labels. The rows share selectedSlideView, so sliding one row collapses the previous
 * selection. Rows whose item is in delete mode are reset, locked against sliding and keep their
 * check area visible. Each holder stores its current item for the slide listener.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.OnSlideListener;
import com.tools.SwipeItemView;
import com.tools.SwipeListView;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.bean.RichmanTrafficListInfo;

import java.util.List;

/** 土豪任务流量发布 列表 **/
public class RichmanTrafficListAdapter extends BaseAdapter {

	private String LOG_TAG = "RichmanTrafficListAdapter";
	private List<RichmanTrafficListInfo> items;
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Last row that reported a slide. It is shared by all rows so a slide on one row can shrink
	 * another.
	 */
	private SwipeItemView selectedSlideView;
	public RichmanTrafficListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	

	/**
	 * Stores the list and refreshes the view. It must be called before the list view first calls
	 * getCount, since items starts null.
	 */
	public void setItems(List<RichmanTrafficListInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public RichmanTrafficListInfo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeItemView tskView = (SwipeItemView) convertView;
		RichmanTrafficViewHolder viewHolder;
		final RichmanTrafficListInfo info = getItemAt(position);
		if (tskView == null) {
			View contentView = inflater.inflate(R.layout.richman_traffic_list_item, null);
			tskView = new SwipeItemView(context);
			tskView.setContentItemView(contentView);
			viewHolder = new RichmanTrafficViewHolder(tskView);
			// Captured so the listener reads holder.info. That field is rewritten on every bind,
			// so a recycled row's listener sees its current item.
			final RichmanTrafficViewHolder holder = viewHolder;
			tskView.setOnSlideListener(new OnSlideListener() {
				@Override
				public void onSlide(View view, int slideStatus) {
					RichmanTrafficListInfo info = holder.info;
					// When another row slides, the earlier selection is shrunk. If the current
					// row's item is in delete mode, the earlier row's check area is shown again.
					if (selectedSlideView != null && selectedSlideView != view) {
						selectedSlideView.shrink();
						if(info != null && info.showDelete){
							((SwipeItemView)selectedSlideView).findViewById(R.id.lin_richman_check).setVisibility(View.VISIBLE);
						}
					}
					// In delete mode, each status branch marks this row selected, resets it,
					// disables sliding, and returns so no later branch runs. Status 0 also shows
					// the check area.
					if (slideStatus == 2) {
						selectedSlideView = (SwipeItemView) view;
						if(info != null && info.showDelete){
							Logger.log(LOG_TAG, "选中删除状态，禁止滑动");
							((SwipeItemView)selectedSlideView).setSlideDisabled(true);
							((SwipeItemView)selectedSlideView).reset();
							((SwipeItemView)selectedSlideView).setSlideDisabled(true);
							return;
						}
					}

					if (slideStatus == 1) { // 开始滑动
						selectedSlideView = (SwipeItemView) view;
						if(info != null && info.showDelete){
							((SwipeItemView)selectedSlideView).setSlideDisabled(true);
							((SwipeItemView)selectedSlideView).reset();
							Logger.log(LOG_TAG, "选中删除状态，禁止滑动SLIDE_STATUS_START_SCROLL");
							return;
						}
					}

					if (slideStatus == 0) {
						selectedSlideView = (SwipeItemView) view;
						if(info != null && info.showDelete){
							Logger.log(LOG_TAG, "选中删除状态，禁止滑动");
							((SwipeItemView)selectedSlideView).reset();
							((SwipeItemView)selectedSlideView).setSlideDisabled(true);
							((SwipeItemView)selectedSlideView).findViewById(R.id.lin_richman_check).setVisibility(View.VISIBLE);
							return;
						}
					}
				}
			});
			tskView.setTag(viewHolder);
		} else {
			viewHolder = (RichmanTrafficViewHolder) tskView.getTag();
		}
		viewHolder.info = info;
		// Shrinks whichever row SwipeListView recorded as open in its static field, so binding
		// never leaves a row open.
		if (SwipeListView.openedItem != null) {
			SwipeListView.openedItem.shrink();

		}
		if (info != null) {
			viewHolder.titleView.setText(info.getTitle());
			// The count, finished count and link are shown as the getters return them, with no
			// conversion.
			viewHolder.numView.setText(info.getTaskNum());
			viewHolder.goldView.setText(info.getFinishNum());
			viewHolder.linkView.setText(info.getTaskLink());
			if(info.showDelete){
				viewHolder.checkLayout.setVisibility(View.VISIBLE);
			}else{
				// Sliding is re-enabled here, because a recycled row may have been locked while it
				// showed a delete-mode item.
				viewHolder.checkLayout.setVisibility(View.GONE);
				tskView.setSlideDisabled(false);
			}
			if(info.checked){
				viewHolder.checkedView.setImageResource(R.drawable.richman_checked_pressed);
			}else{
				viewHolder.checkedView.setImageResource(R.drawable.richman_checked_normal);
			}
			viewHolder.leftView.setText(context.getResources().getString(R.string.yjq_detail));
			viewHolder.rightView.setText(context.getResources().getString(R.string.delete));
		}
		return tskView;
	}

	/**
	 * Caches the child views of one row and the item currently bound to it, and is stored as the
	 * row's tag.
	 */
	static class RichmanTrafficViewHolder {
		private TextView titleView;
		private TextView numView;
		private TextView goldView;
		private TextView linkView;
		private ImageView checkedView;
		private ImageView delListView;
		private LinearLayout checkLayout;
		private TextView leftView;
		private TextView rightView;
		private RichmanTrafficListInfo info;
		
		RichmanTrafficViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.tuhao_traffic_send_title);
			numView = (TextView) view.findViewById(R.id.tuhao_traffic_send_num);
			goldView = (TextView) view.findViewById(R.id.tuhao_traffic_send_num1);
			linkView = (TextView) view.findViewById(R.id.tuhao_traffic_send_link);
			checkedView = (ImageView) view.findViewById(R.id.iv_richman_checked);
			delListView = (ImageView) view.findViewById(R.id.richman_del_list);
			checkLayout = (LinearLayout) view.findViewById(R.id.lin_richman_check);
			leftView = (TextView) view.findViewById(R.id.tv_left);
			rightView = (TextView) view.findViewById(R.id.tv_right);
		}
	}

}
