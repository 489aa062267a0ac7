/*
 * Shows the cities of one province and sends the user onward once a city is picked. The province
 * id, province name and bank number arrive as Intent extras, and the city request starts in
 * onCreate. onSuccess fills cityList from the JSON reply and then attaches the adapter. A city tap
 * records the city's id, parent id and name, then requests that city's regions. The region
 * callbacks read those recorded fields to open either the region list or, when the reply has code
 * "500", the bank card form directly.
 */
package com.syvevel.im.module.wallet.bindaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.json.JsonHelper;
import com.syvevel.adapter.CityListAdapter;
import com.syvevel.im.Presenter.Im.GetCityListPresenter;
import com.syvevel.im.Presenter.Im.RegionListPresenter;
import com.syvevel.im.Presenter.Im.view.GetCityListView;
import com.syvevel.im.Presenter.Im.view.RegionCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.City;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCityListAc extends Activity implements RegionCallback,GetCityListView{

	private SharePreferenceUtil spUtil;
	private ImageView backView;
	private ListView cityListView;
	private List<City> cityList;
	private CityListAdapter cityAdapter;
	private GetCityListPresenter cityListPresenter;
	private RegionListPresenter regionPresenter;
	private String tag = "GetCityListAc";
	/**
	 * Scratch fields overwritten for each array element in onSuccess; after the loop they hold
	 * only the last element's values.
	 */
	private String parsedId,parsedParentId,parsedCityName;
	private String provinceId;
	private String provinceName;
	private String bankNum;
	private String message;
	/**
	 * Set by a city tap and read later by the region callbacks, so a callback reports the city
	 * tapped last before it runs.
	 */
	private String selectedProvinceId;
	private String selectedCityId;
	private String selectedCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_city_list);
		backView = (ImageView) findViewById(R.id.get_city_list_back);
		cityListView = (ListView) findViewById(R.id.get_city_list_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		cityList = new ArrayList<City>();
		// The adapter is built on the still-empty cityList; onSuccess fills that same list before
		// attaching the adapter.
		cityAdapter = new CityListAdapter(GetCityListAc.this, cityList);
		Intent intent = getIntent();
		provinceId = intent.getStringExtra("provinceId");
		provinceName = intent.getStringExtra("provinceName");
		bankNum = intent.getStringExtra("bank_num");
		// The province id from the extras selects which cities are requested, together with the
		// stored user id.
		cityListPresenter = new GetCityListPresenter(GetCityListAc.this,provinceId,spUtil.getUserId(), "Android","api/location.php");
		cityListPresenter.fetch();
		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GetCityListAc.this,GetProvinceListAc.class);
				finish();
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = cityListView.getItemAtPosition(position);
				if(obj instanceof City){
					City city = (City) obj;
					selectedCityId = city.getId();
					selectedProvinceId = city.getPid();
					selectedCityName = city.getCityName();
					// A new presenter is made on every tap, keyed by the tapped city's id, and
					// replaces the previous reference.
					regionPresenter = new RegionListPresenter(GetCityListAc.this,selectedCityId,spUtil.getUserId(), "Android","api/location.php");
					regionPresenter.loadRegionList();
					Logger.log(tag, "===========message="+message);
				}
			}
		});
	}
	@Override
	public void onSuccess(String json) {
		try{
			Logger.log(tag, "showGetCityListSuccess message="+JsonHelper.getString2(tag, "message"));
			// Expected shape: a top-level data object holding a city_list array whose elements
			// carry id, pid and city_name, read here one level at a time.
			String data = JsonHelper.getString2(json, "data");
			String city_list = JsonHelper.getString2(data, "city_list");
			//解析服务器的数据
			JSONArray array = new JSONArray(city_list);
			for(int i=0;i<array.length();i++){
				JSONObject cityJObject = (JSONObject)array.get(i);
				//城市序号
			    parsedId = JsonHelper.getString2(cityJObject.toString(),"id");
			    Logger.log(tag, "id="+parsedId);
			    //城市父节点pid
			    parsedParentId = JsonHelper.getString2(cityJObject.toString(),"pid");
			    Logger.log(tag, "pid="+parsedParentId);
			    //城市名称
			    parsedCityName = JsonHelper.getString2(cityJObject.toString(),"city_name");
			    Logger.log(tag, "city_name="+parsedCityName);
			    City city=new City();
				city.setId(parsedId);
				city.setPid(parsedParentId);
				city.setCityName(parsedCityName);
				cityList.add(city);
			}
		}catch(Exception e){
			// A parse failure returns before the adapter is attached, so the list stays blank even
			// if some cities were already added to cityList.
			Logger.log(tag, "showGetCityListSuccess parse error=" + e);
			if (null != cityListPresenter) {
				cityListPresenter = null;
			}
			return;

		}
		//数据解析完成后，把城市信息封装在列表中，把列表显示在oncreate()方法中创建的view视图列表中
		cityListView.setAdapter(cityAdapter);
	}

	@Override
	public void onFailure(String json) {
		try{
			// A failed city request is only logged; the screen stays empty, and the presenter is
			// dropped only if reading the message throws.
			Logger.log(tag, "showGetCityListError message="+JsonHelper.getString2(json, "message"));
		}catch(Exception e){
			if (null != cityListPresenter) {
				cityListPresenter = null;
			}
		}
	}

	@Override
	public void onRegionListSuccess(String json){
		try{
			Logger.log(tag, "showGetRegionListSuccess message"+JsonHelper.getString2(json,"message"));
			message = JsonHelper.getString2(json,"message");
			// Regions exist for the chosen city, so the flow continues to the region picker,
			// carrying the bank number and the chosen province and city along.
			Intent intent = new Intent(GetCityListAc.this,GetRegionListAc.class);
			intent.putExtra("bank_num", bankNum);
			intent.putExtra("procinceId", selectedProvinceId);
			intent.putExtra("pNameStr", provinceName);
			intent.putExtra("cityId", selectedCityId);
			intent.putExtra("cityName", selectedCityName);
			// The names also go into application-wide fields that the bank card flow shares across
			// screens.
			YjbApplication.getInstance().province_name = provinceName;
			YjbApplication.getInstance().city_name = selectedCityName;
			startActivity(intent);
			// Finishing after the start removes this list from the back stack, so Back from the
			// next screen skips it.
			finish();
			if (null != regionPresenter) {
				regionPresenter = null;
			}
		}catch(Exception e){
			if (null != regionPresenter) {
				regionPresenter = null;
			}
		}

	}

	@Override
	public void onRegionListError(String json) {
		try{
			Logger.log(tag, "showGetRegionListError message"+JsonHelper.getString2(json,"message"));
			message = JsonHelper.getString2(json,"message");
			String code = JsonHelper.getString2(json,"code");
			// Code "500" from the region request leads straight to the bank card form with an
			// empty region name; any other error code leaves the user on this list. Putting the
			// literal first also handles a null code without throwing.
			if("500".equals(code)){
				Intent intent = new Intent(GetCityListAc.this,AddBankCardInfoAc.class);
				intent.putExtra("bank_num", bankNum);
				intent.putExtra("pNameStr", provinceName);
				intent.putExtra("cityName", selectedCityName);
				YjbApplication.getInstance().province_name = provinceName;
				YjbApplication.getInstance().city_name = selectedCityName;
				YjbApplication.getInstance().region_name = "";
				startActivity(intent);
				finish();
			}
			if (null != regionPresenter) {
				regionPresenter = null;
			}
		}catch(Exception e){
			if (null != regionPresenter) {
				regionPresenter = null;
			}
		}

	}

}
