/*
 * First step of the location picker. onCreate asks a ProvinceListPresenter for the province list,
 * and onProvinceListSuccess parses data.province_list into Province rows backing the ListView.
 * Tapping a row starts GetCityListPersonalAc with the chosen id and name as the "provinceId" and
 * "provinceName" extras, which that screen reads, and finishes this screen. The presenter
 * reference is dropped after every response, success or error, and after a parse failure.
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
import com.syvevel.adapter.ProvinceListAdapter;
import com.syvevel.im.Presenter.Im.ProvinceListPresenter;
import com.syvevel.im.Presenter.Im.view.ProvinceCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.Province;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProvinceListPersonalAc extends Activity implements ProvinceCallback{

	private ImageView backButton;
	private ListView provinceListView;
	private List<Province> provinces;
	private ProvinceListAdapter provinceAdapter;
	private SharePreferenceUtil spUtil;
	/**
	 * Scratch fields overwritten for each element while parsing; afterwards they hold only the
	 * last province's values.
	 */
	private String itemId;
	private String itemName;
	private ProvinceListPresenter provincePresenter;
	/**
	 * Kept across taps; if a tapped row is not a Province, the extras below carry the previous
	 * selection, or null before any valid tap.
	 */
	protected String selectedProvinceId;
	protected String selectedProvinceName;
	private String tag = "GetProvinceListPers";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_province_list);
		backButton = (ImageView)findViewById(R.id.get_province_list_back);
		provinceListView = (ListView)findViewById(R.id.get_province_list_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		provinces = new ArrayList<Province>();
		// The adapter wraps the same list that onProvinceListSuccess fills, so rows appear once
		// the adapter is attached.
		provinceAdapter = new ProvinceListAdapter(GetProvinceListPersonalAc.this, provinces);
		Intent intent = getIntent();
		// Unlike the city and region lookups, this request takes no parent id, only the user id
		// and the two fixed strings.
		provincePresenter = new ProvinceListPresenter(GetProvinceListPersonalAc.this, spUtil.getUserId(), "Android", "api/location.php");
		provincePresenter.loadProvinceList();
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetProvinceListPersonalAc.this, GetCityListPersonalAc.class);
				GetProvinceListPersonalAc.this.finish();
			}
		});
		
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object getItem = provinceListView.getItemAtPosition(position);
				if(getItem instanceof Province){
					Province province = (Province)getItem;
					selectedProvinceId = province.getProvinceId();
					selectedProvinceName = province.getProvinceName();
				}
				// The city screen is started on every tap, including taps on rows that were not
				// Province objects.
				Intent intent = new Intent(GetProvinceListPersonalAc.this, GetCityListPersonalAc.class);
				intent.putExtra("provinceId", selectedProvinceId);
				intent.putExtra("provinceName", selectedProvinceName);
				startActivity(intent);
				// Finishing here leaves the city screen without this list beneath it on the back
				// stack.
				GetProvinceListPersonalAc.this.finish();
			}
		});
	}

	@Override
	public void onProvinceListSuccess(String message) {
		try{
			Logger.log(tag, "showGetProvinceListSuccess message=" + JsonHelper.getString2(tag, "message"));
			// The response is read as nested JSON: the data value, then its province_list as an
			// array string, then id and province_name from each element.
			String dataObj = JsonHelper.getString2(message, "data");
			String provinceList = JsonHelper.getString2(dataObj, "province_list");
			JSONArray provinceListObjs = new JSONArray(provinceList);
			for(int index=0; index<provinceListObjs.length(); index++){
				JSONObject tmpObj = (JSONObject)provinceListObjs.get(index);
				itemId = JsonHelper.getString2(tmpObj.toString(), "id");
				Logger.log(tag, "id=" + itemId);
				itemName = JsonHelper.getString2(tmpObj.toString(), "province_name");
				Logger.log(tag, "province_name=" + itemName);
				Province province = new Province();
				province.setProvinceId(itemId);
				province.setProvinceName(itemName);
				provinces.add(province);
			}
			// The presenter is released once the whole array has parsed; the adapter is attached
			// only after that.
			if(provincePresenter != null){
				provincePresenter = null;
			}
		}catch(Exception e){
			Logger.log(tag, "showGetProvinceListSuccess parse error=" + e);
			if(provincePresenter != null){
				provincePresenter = null;
			}
			return;
		}
		provinceListView.setAdapter(provinceAdapter);
	}

	@Override
	public void onProvinceListError(String message) {
		try{
			Logger.log(tag, "showGetProvinceListError message=" + JsonHelper.getString2(tag, "message"));
			if(provincePresenter != null){
				provincePresenter = null;
			}
		}catch(Exception e){
			if(provincePresenter != null){
				provincePresenter = null;
			}
		}
	}

}
