/*
 * Shows TaskInfo items as SwipeItemView rows around the richman_cpc_list_item layout. Each row
 * shows a title, a regular-user coin amount and a VIP coin amount, with two fixed action labels.
 * setItems swaps the backing list and must run before the list view asks for a count. Rows share
 * selectedSlideView, so sliding one row collapses the previous one. There is no delete mode.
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

import com.tools.OnSlideListener;
import com.tools.SwipeItemView;
import com.tools.SwipeListView;
import com.syvevel.im.R;
import com.syvevel.im.bean.TaskInfo;

import java.util.List;

public class RichmanTaskListAdapter extends BaseAdapter {
	private final static String LOG_TAG = "RichmanTaskListAdapter";
	private List<TaskInfo> items;
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Last row that reported a slide, shared by all rows so a later slide on another row can
	 * shrink it.
	 */
	private SwipeItemView selectedSlideView;

	public RichmanTaskListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<TaskInfo> items) {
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

	public TaskInfo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeItemView tskView = (SwipeItemView) convertView;
		RichmanTaskViewHolder viewHolder;
		final TaskInfo info = getItemAt(position);
		if (tskView == null) {
			View contentView = inflater.inflate(R.layout.richman_cpc_list_item, null);
			tskView = new SwipeItemView(context);
			tskView.setContentItemView(contentView);
			viewHolder = new RichmanTaskViewHolder(tskView);
			tskView.setOnSlideListener(new OnSlideListener() {
				@Override
				public void onSlide(View view, int slideStatus) {
					// Each status only shrinks a different previous selection and records this row
					// as selected.
					if (selectedSlideView != null && selectedSlideView != view) {
						selectedSlideView.shrink();
					}
					if (slideStatus == 2) {
						selectedSlideView = (SwipeItemView) view;
					}

					if (slideStatus == 1) { // 开始滑动
						selectedSlideView = (SwipeItemView) view;
					}

					if (slideStatus == 0) {
						selectedSlideView = (SwipeItemView) view;
					}
				}
			});
			tskView.setTag(viewHolder);
		} else {
			viewHolder = (RichmanTaskViewHolder) tskView.getTag();
		}
		// openedItem is static in SwipeListView. Shrinking it while binding closes any row left
		// open before rows are reused.
		if (SwipeListView.openedItem != null) {
			SwipeListView.openedItem.shrink();

		}
		if (info != null) {
			viewHolder.titleView.setText(info.title);
			// A null or empty amount shows as "0". For example, a null userGoldOne gives "0" plus
			// the coin suffix, and a vipGoldOne of "12" gives "12" plus the suffix.
			viewHolder.numView.setText((!TextUtils.isEmpty(info.userGoldOne) ? info.userGoldOne : "0") + context.getResources().getString(R.string.gold_det));
			viewHolder.goldView.setText((!TextUtils.isEmpty(info.vipGoldOne) ? info.vipGoldOne : "0") + context.getResources().getString(R.string.gold_det));
			viewHolder.leftView.setText(context.getResources().getString(R.string.do_task));
			viewHolder.rightView.setText(context.getResources().getString(R.string.report_ht));
		}
		return tskView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	static class RichmanTaskViewHolder {
		private TextView titleView;
		private TextView numView;
		private TextView goldView;
		private ImageView checkedView;
		private ImageView delListView;
		private LinearLayout checkLayout;
		private TextView leftView;
		private TextView rightView;

		RichmanTaskViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.tuhao_traffic_send_title);
			numView = (TextView) view.findViewById(R.id.tuhao_traffic_send_num);
			goldView = (TextView) view.findViewById(R.id.tuhao_traffic_send_num1);
			checkedView = (ImageView) view.findViewById(R.id.iv_richman_checked);
			delListView = (ImageView) view.findViewById(R.id.richman_del_list);
			checkLayout = (LinearLayout) view.findViewById(R.id.lin_richman_check);
			leftView = (TextView) view.findViewById(R.id.tv_left);
			rightView = (TextView) view.findViewById(R.id.tv_right);

		}
	}
}
