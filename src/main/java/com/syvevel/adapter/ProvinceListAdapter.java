/*
 * Adapts a list of Province objects to rows that each show the province name, reading the caller's
 * list on every call rather than copying it.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.Province;

import java.util.List;

public class ProvinceListAdapter extends BaseAdapter{
	private Context context;
	private List<Province> provinces;

	public ProvinceListAdapter(Context context, List<Province> provinces) {
		super();
		this.context = context;
		this.provinces = provinces;
	}

	@Override
	public int getCount() {
		return provinces.size();
	}

	@Override
	public Object getItem(int position) {
		return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so it is not stable across insertions or removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceViewHolder holder = null;
		if (convertView == null) {
			holder = new ProvinceViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent drops the root layout parameters of the item layout;
			// the list view supplies its own when it attaches the row.
			convertView = inflater.inflate(R.layout.get_province_list_item, null);
			holder.provinceName = (TextView) convertView.findViewById(R.id.get_province_list_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ProvinceViewHolder) convertView.getTag();
		}
		holder.provinceName.setText(provinces.get(position).getProvinceName());
		
		return convertView;
	}

	static class ProvinceViewHolder {
		TextView provinceName;
		
	}
}
