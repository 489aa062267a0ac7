/*
 * Shows ReviewTaskInfo entries as SwipeReviewItemView rows built from the
 * richman_task_check_list_item layout. Each row shows a title, the submitter, a formatted submit
 * time and a colored status, with one action label and the right action hidden. The rows share
 * selectedSlideView only to collapse the previously slid row. There is no delete-mode locking.
 * setItems swaps the list and must run before the list view asks for a count.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.OnSlideListener;
import com.tools.SwipeListView;
import com.tools.SwipeReviewItemView;
import com.syvevel.im.R;
import com.syvevel.request.ReviewTaskInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RichmanReviewTaskListAdapter extends BaseAdapter {
	private final static String LOG_TAG = "RichmanReviewTaskListAdapter";
	private List<ReviewTaskInfo> items;
	private Context context;
	private final LayoutInflater inflater;
	/**
	 * Last row that reported a slide, kept so a slide on another row can shrink it.
	 */
	private SwipeReviewItemView selectedSlideView;

	public RichmanReviewTaskListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<ReviewTaskInfo> items) {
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

	public ReviewTaskInfo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeReviewItemView tskView = (SwipeReviewItemView) convertView;
		RichmanReviewTaskViewHolder viewHolder;
		final ReviewTaskInfo info = getItemAt(position);
		if (tskView == null) {
			View contentView = inflater.inflate(R.layout.richman_task_check_list_item, null);
			tskView = new SwipeReviewItemView(context);
			tskView.setContentItemView(contentView);
			viewHolder = new RichmanReviewTaskViewHolder(tskView);
			tskView.setOnSlideListener(new OnSlideListener() {
				@Override
				public void onSlide(View view, int slideStatus) {
					// Any slide status makes this row the selected one, after shrinking a
					// different previous selection.
					if (selectedSlideView != null && selectedSlideView != view) {
						selectedSlideView.shrink();
					}
					if (slideStatus == 2) {
						selectedSlideView = (SwipeReviewItemView) view;
					}

					if (slideStatus == 1) { // 开始滑动
						selectedSlideView = (SwipeReviewItemView) view;
					}

					if (slideStatus == 0) {
						selectedSlideView = (SwipeReviewItemView) view;
					}
				}
			});
			tskView.setTag(viewHolder);
		} else {
			viewHolder = (RichmanReviewTaskViewHolder) tskView.getTag();
		}
		// The static openedItem from SwipeListView is shrunk on each bind, so no row stays open
		// while rows are rebound.
		if (SwipeListView.openedItem != null) {
			SwipeListView.openedItem.shrink();

		}
		if (info != null) {
			viewHolder.titleView.setText(info.title);
			// A new formatter is built per bind and uses the device's default time zone, so the
			// same createTime can show different clock times on different devices.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			viewHolder.userNameView.setText(info.submitName);
			// The time is cleared first, so a recycled row does not keep the previous row's time
			// when the conversion below fails.
			viewHolder.timeView.setText("");
			// Parsing the formatted text gives back the same second, so the outer format returns
			// the same string as the inner one.
			try {
				// createTime holds seconds, and the formatter takes milliseconds, so "1500000000"
				// becomes 1500000000000. If the text is not numeric, the exception is caught and
				// the row's time text is left empty.
				viewHolder.timeView.setText(formatter.format(formatter.parse(formatter.format(Long.parseLong(info.createTime) * 1000))));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// status must be non-null, since equals is called on it. Only a status equal to the
			// localized pending text gets the highlight color; every other status gets the default
			// text color.
			if (info.status.equals(context.getResources().getString(R.string.task_pending_check))) {
				viewHolder.statusView.setTextColor(Color.parseColor("#ff783a"));
			} else {
				viewHolder.statusView.setTextColor(Color.parseColor("#333333"));
			}
			viewHolder.statusView.setText(info.status);
			viewHolder.leftView.setText("审核");
			// Only the left action is labeled. The right action is hidden on every row of this
			// list.
			viewHolder.rightView.setVisibility(View.GONE);
		}
		return tskView;
	}

	/**
	 * Caches the child views of one row and is stored as the row's tag, so recycled rows skip the
	 * lookups.
	 */
	static class RichmanReviewTaskViewHolder {
		private TextView titleView;
		private TextView userNameView;
		private TextView statusView;
		private TextView timeView;
		private TextView firstView;
		private ImageView checkedView;
		private ImageView delListView;
		private LinearLayout checkLayout;
		private TextView leftView;
		private TextView rightView;

		RichmanReviewTaskViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.richman_task_check_list_title);
			userNameView = (TextView) view.findViewById(R.id.richman_task_check_list_username);
			statusView = (TextView) view.findViewById(R.id.richman_task_check_list_staus);
			timeView = (TextView) view.findViewById(R.id.richman_task_check_list_time);
			checkedView = (ImageView) view.findViewById(R.id.iv_richman_checked);
			delListView = (ImageView) view.findViewById(R.id.richman_del_list);
			checkLayout = (LinearLayout) view.findViewById(R.id.lin_richman_check);
			leftView = (TextView) view.findViewById(R.id.tv_left);
			rightView = (TextView) view.findViewById(R.id.tv_right);

		}
	}
}
