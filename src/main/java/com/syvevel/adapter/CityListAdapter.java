/*
 * Feeds a list view one row per City, showing only the city name, and reads the caller's list
 * directly on each call rather than copying it.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter{
	private Context context;
	private List<City> cities;

	public CityListAdapter(Context context, List<City> cities) {
		super();
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder = null;
		// Inflation and the TextView lookup happen only for a new row; recycled rows reuse the
		// holder stored in their tag.
		if (convertView == null) {
			holder = new CityViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.get_city_list_item, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.get_city_list_name);
			
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		holder.cityName.setText(cities.get(position).getCityName());
		
		return convertView;
	}

	static class CityViewHolder {
		TextView cityName;
		
	}
}
