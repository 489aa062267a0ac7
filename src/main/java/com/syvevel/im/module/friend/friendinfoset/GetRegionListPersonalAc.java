/*
 * Last step of the location picker. It reads cityId and the province and city names from the
 * intent, asks a RegionListPresenter for that city's regions, and parses data.region_list into
 * RegionListInfo rows. Tapping a row writes the province, city and region names into the fields on
 * YjbApplication, opens PersonalDataEdit with the province and city names as extras too, and
 * finishes. The back button only finishes this screen; the city screen finished itself before
 * starting this one, so it is not returned to.
 */
package com.syvevel.im.module.friend.friendinfoset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.RegionListAdapter;
import com.syvevel.im.Presenter.Im.RegionListPresenter;
import com.syvevel.im.Presenter.Im.view.RegionCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.RegionListInfo;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRegionListPersonalAc extends Activity implements RegionCallback{

	private ImageView backButton;
	private ListView regionListView;
	private List<RegionListInfo> regions;
	private RegionListAdapter regionAdapter;
	private SharePreferenceUtil spUtil;
	/**
	 * Scratch fields, cid included, overwritten for each element while parsing; only id and name
	 * reach the RegionListInfo.
	 */
	private String itemId;
	private String itemName;
	private String cid;
	private String provinceId;
	private String cityId;
	private String cityName;
	private String provinceName;
	protected String selectedRegionName;
	private RegionListPresenter regionPresenter;
	private String tag = "GetRegionListPersonalAc";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_region_list);
		backButton = (ImageView)findViewById(R.id.get_region_list_back);
		regionListView = (ListView)findViewById(R.id.get_region_list_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		regions = new ArrayList<RegionListInfo>();
		// The adapter wraps the same list that onRegionListSuccess fills, so rows appear once the
		// adapter is attached.
		regionAdapter = new RegionListAdapter(GetRegionListPersonalAc.this, regions);
		
		Intent intent = getIntent();
		cityId = intent.getStringExtra("cityId");
		provinceId = intent.getStringExtra("provinceId");
		provinceName = intent.getStringExtra("pNameStr");
		cityName = intent.getStringExtra("cityName");
		
		// The city id from the intent drives this request, and this screen parses the region_list
		// that the city screen did not.
		regionPresenter = new RegionListPresenter(GetRegionListPersonalAc.this, cityId, spUtil.getUserId(), "Android", "api/location.php");
		regionPresenter.loadRegionList();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetRegionListPersonalAc.this.finish();
			}
		});
		
		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object getItem = regionListView.getItemAtPosition(position);
				// If the row is not a RegionListInfo, selectedRegionName keeps its previous value,
				// null before any valid tap, and that value is stored.
				if(getItem instanceof RegionListInfo){
					RegionListInfo regionInfo = (RegionListInfo)getItem;
					selectedRegionName = regionInfo.getRegionName();
				}
				
				Intent intent =new Intent(GetRegionListPersonalAc.this,PersonalDataEdit.class);
				intent.putExtra("pNameStr", provinceName);
				intent.putExtra("cityName", cityName);
				YjbApplication.getInstance().province_name2 = provinceName;
				YjbApplication.getInstance().city_name2 = cityName;
				// The region name reaches PersonalDataEdit only through this application field,
				// not as an intent extra.
				YjbApplication.getInstance().region_name2 = selectedRegionName;
				startActivity(intent);
				GetRegionListPersonalAc.this.finish();
			}
		});
	}

	@Override
	public void onRegionListSuccess(String message) {
		try{
			Logger.log(tag, "showGetRegionListSuccess message" + JsonHelper.getString2(message, "message"));
			// The response is read as nested JSON: the data value, then its region_list as an
			// array string, then id, region_name and cid from each element.
			String dataObj = JsonHelper.getString2(message, "data");
			String regionList = JsonHelper.getString2(dataObj, "region_list");
			JSONArray regionListObjs = new JSONArray(regionList);
			for(int index = 0; index<regionListObjs.length(); index++){
				JSONObject tmpObj = (JSONObject)regionListObjs.get(index);
				itemId = JsonHelper.getString2(tmpObj.toString(), "id");
				Logger.log(tag, "id=" + itemId);
				itemName = JsonHelper.getString2(tmpObj.toString(), "region_name");
				Logger.log(tag , "region_name=" + itemName);
				cid = JsonHelper.getString2(tmpObj.toString(), "cid");
				Logger.log(tag, "cid=" + cid);
				RegionListInfo regionListInfo = new RegionListInfo();
				regionListInfo.setRegionId(itemId);
				regionListInfo.setRegionName(itemName);
				regions.add(regionListInfo);
			}
			if(regionPresenter != null){
				regionPresenter = null;
			}
		}catch(Exception e){
			if(regionPresenter != null){
				regionPresenter = null;
			}
			return;
		}
		regionListView.setAdapter(regionAdapter);
	}

	@Override
	public void onRegionListError(String message) {
		try{
			Logger.log(tag, "showGetRegionListError message" + JsonHelper.getString2(message, "message"));
			if(regionPresenter != null){
				regionPresenter = null;
			}
		}catch(Exception e){
			if(regionPresenter != null){
				regionPresenter = null;
			}
		}
		
	}

}
