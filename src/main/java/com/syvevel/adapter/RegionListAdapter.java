/*
 * Binds each RegionListInfo to a one-text row showing its region name, recycling row views through
 * a holder kept in the view tag.
 */
package com.syvevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.bean.RegionListInfo;

import java.util.List;

public class RegionListAdapter extends BaseAdapter{
	private Context context;
	private List<RegionListInfo> regions;

	public RegionListAdapter(Context context, List<RegionListInfo> regions) {
		super();
		this.context = context;
		this.regions = regions;
	}

	@Override
	public int getCount() {
		// Reads the live list each time, so changes to the caller's list need a following
		// notifyDataSetChanged.
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionViewHolder holder = null;
		// A fresh row gets its TextView looked up once and stored in the tag; a recycled row pulls
		// the same holder back from the tag.
		if (convertView == null) {
			holder = new RegionViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.get_region_list_item, null);
			holder.regionName = (TextView) convertView.findViewById(R.id.get_region_list_name);
			
			convertView.setTag(holder);
		} else {
			holder = (RegionViewHolder) convertView.getTag();
		}
		holder.regionName.setText(regions.get(position).getRegionName());
		
		return convertView;
	}

	static class RegionViewHolder {
		TextView regionName;
		
	}
}
