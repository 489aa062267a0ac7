/*
 * Lists AddressInfo entries with one text per row, and that text is the entry's province; each
 * bind also writes two log lines.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.bean.AddressInfo;

import java.util.List;

public class TaskAllAdapter extends BaseAdapter{
	private String TAG = "GetTaskAllAdapter";

	private Context context;
	private List<AddressInfo> taskList;

	public TaskAllAdapter(Context context, List<AddressInfo> taskList) {
		super();
		this.context = context;
		this.taskList = taskList;
	}

	@Override
	public int getCount() {
		return taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs at error level on every bind, which runs for each row scrolled into view.
		Log.e(TAG,"getView: ~~~~~~~~~~~");
		TaskViewHolder holder = null;
		if (convertView == null) {
			holder = new TaskViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.get_task_all_item, null);
			holder.taskName = (TextView) convertView.findViewById(R.id.get_task_all_item_apkname);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}
		// The province goes into the view held as taskName; no other AddressInfo field is shown.
		holder.taskName.setText(taskList.get(position).getProvince());
		// The log text names a task-name getter but prints the same province value set just above.
		Logger.log(TAG,"list.get(arg0).getTask_name()="+taskList.get(position).getProvince());
		
		return convertView;
	}

	/**
	 * Holds the single TextView found when the row was first inflated.
	 */
	static class TaskViewHolder {
		TextView taskName;
		
	}
}
