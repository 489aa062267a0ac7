/*
 * Lets the user pick a city within the province passed in by the previous screen. onCreate reads
 * provinceId and provinceName from the intent and asks a GetCityListPresenter for that province's
 * cities, and onSuccess parses the response's data.city_list array into City rows. Tapping a city
 * stores its id, province id and name in fields and starts a RegionListPresenter for it. The
 * region callbacks then either open GetRegionListPersonalAc or, for error code "500", go straight
 * to PersonalDataEdit. Both paths copy the chosen province and city names into fields on the
 * YjbApplication instance and finish this screen.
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
import com.syvevel.adapter.CityListAdapter;
import com.syvevel.im.Presenter.Im.GetCityListPresenter;
import com.syvevel.im.Presenter.Im.RegionListPresenter;
import com.syvevel.im.Presenter.Im.view.GetCityListView;
import com.syvevel.im.Presenter.Im.view.RegionCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.City;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityListPersonalAc extends Activity implements RegionCallback,GetCityListView{

	private ImageView backButton;
	private ListView cityListView; 
	private List<City> cities;
	private CityListAdapter cityAdapter;
	private SharePreferenceUtil spUtil;
	/**
	 * Scratch fields overwritten for each array element in onSuccess; after the loop they hold
	 * only the last city's values.
	 */
	private String itemId;
	private String parentId;
	private String itemName;
	private GetCityListPresenter cityPresenter;
	/**
	 * Set on each city tap and read later by the region callbacks, so those callbacks use whatever
	 * city was tapped last.
	 */
	private String selectedCityId;
	private String selectedProvinceId;
	private String selectedCityName;
	//传给region，再到基本资料
	private String provinceId;
	private String provinceName;
	//------网络状态
	private String responseMessage,unusedText;
	private String TAG = "GetCityListPersonalAc";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_city_list);
		backButton = (ImageView)findViewById(R.id.get_city_list_back);
		cityListView = (ListView)findViewById(R.id.get_city_list_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		cities = new ArrayList<City>();
		// The adapter wraps the same list that onSuccess fills, so parsed cities appear once the
		// adapter is attached at the end of a successful parse.
		cityAdapter = new CityListAdapter(GetCityListPersonalAc.this, cities);
		
		Intent intent = getIntent();
		provinceId  = intent.getStringExtra("provinceId");
		provinceName = intent.getStringExtra("provinceName");
		
		// The activity passes itself as the callback; the province id comes straight from the
		// intent and is null if that extra was absent.
		cityPresenter = new GetCityListPresenter(GetCityListPersonalAc.this, provinceId, spUtil.getUserId(), "Android", "api/location.php");
		cityPresenter.fetch();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetCityListPersonalAc.this, GetProvinceListPersonalAc.class);
				GetCityListPersonalAc.this.finish();
			}
		});
		
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = null;
				// Rows that are not City objects are ignored, so no region lookup starts for them
				// and the selected fields keep their earlier values.
				Object getItem = cityListView.getItemAtPosition(position);
				if(getItem instanceof City){
					city = (City)getItem;
					selectedCityId = city.getCityId();
					selectedProvinceId = city.getProvinceId();
					selectedCityName = city.getCityName();
					// A new presenter is created on every tap and replaces any earlier one held in
					// the field.
					regionPresenter = new RegionListPresenter(GetCityListPersonalAc.this, selectedCityId, spUtil.getUserId(), "Android", "api/location.php");
					regionPresenter.loadRegionList();
					Logger.log(TAG, "===========message=" + responseMessage);
				}
			}
		});
		
	}
	private RegionListPresenter regionPresenter;
	@Override
	public void onSuccess(String message) {
		try{
			Logger.log(TAG, "showGetCityListSuccess message=" + JsonHelper.getString2(TAG, "message"));
			// The response is read as nested JSON: the data value, then its city_list as an array
			// string, then id, pid and city_name from each element.
			String dataObj = JsonHelper.getString2(message, "data");
			String cityList = JsonHelper.getString2(dataObj, "city_list");
			JSONArray cityListObjs = new JSONArray(cityList);
			for(int index=0; index<cityListObjs.length(); index++){
				JSONObject tmpObj = (JSONObject)cityListObjs.get(index);
				itemId = JsonHelper.getString2(tmpObj.toString(), "id");
				Logger.log(TAG, "id=" + itemId);
				parentId = JsonHelper.getString2(tmpObj.toString(), "pid");
				Logger.log(TAG, "pid=" + parentId);
				itemName = JsonHelper.getString2(tmpObj.toString(), "city_name");
				Logger.log(TAG, "city_name=" + itemName);
				City city = new City();
				city.setCityId(itemId);
				city.setProvinceId(parentId);
				city.setCityName(itemName);
				cities.add(city);
			}
		}catch(Exception e){
			Logger.log(TAG, "showGetCityListSuccess parse error=" + e);
			if(cityPresenter != null){
				cityPresenter = null;
			}
			return;
		}
		cityListView.setAdapter(cityAdapter);
	}
	@Override
	public void onFailure(String message) {
		try{
			Logger.log(TAG, "showGetCityListError message=" + JsonHelper.getString2(message, "message"));
		}catch(Exception e){
			if(cityPresenter != null){
				cityPresenter = null;
			}
		}
	}
	@Override
	public void onRegionListSuccess(String message) {
		try{
			Logger.log(TAG, "showGetRegionListSuccess message" + JsonHelper.getString2(message, "message"));
			// The region list is not parsed here. A successful response only leads on to
			// GetRegionListPersonalAc, which requests the list again from cityId.
			responseMessage = JsonHelper.getString2(message, "message");
			Intent intent = new Intent(GetCityListPersonalAc.this, GetRegionListPersonalAc.class);
			intent.putExtra("procinceId", selectedProvinceId);
			intent.putExtra("pNameStr", provinceName);
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("cityName", selectedCityName);
			// These application-wide fields carry the names to later screens alongside the intent
			// extras.
			YjbApplication.getInstance().province_name2= provinceName;
			YjbApplication.getInstance().city_name2 = selectedCityName;
			startActivity(intent);
			// Finishing here means the region screen's back button does not return to this list.
			this.finish();
			if(regionPresenter != null){
				regionPresenter = null;
			}
		}catch(Exception e){
			if(regionPresenter != null){
				regionPresenter = null;
			}
		}
	}
	@Override
	public void onRegionListError(String message) {
		try{
			Logger.log(TAG, "showGetRegionListError message" + JsonHelper.getString2(message, "message"));
			responseMessage = JsonHelper.getString2(message, "message");
			// Only an error whose code is the string "500" leads to PersonalDataEdit, with the
			// region name set to an empty string. Any other code leaves the user on this list.
			if("500".equals(JsonHelper.getString2(message, "code"))){
				Intent intent = new Intent(GetCityListPersonalAc.this, PersonalDataEdit.class);
				intent.putExtra("pNameStr", provinceName);
				intent.putExtra("cityName", selectedCityName);
				YjbApplication.getInstance().province_name2= provinceName;
				YjbApplication.getInstance().city_name2 = selectedCityName;
				YjbApplication.getInstance().region_name2 = "";
				startActivity(intent);
				this.finish();
			}
			// The presenter reference is dropped after every region error, whether or not the
			// screen changed.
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
