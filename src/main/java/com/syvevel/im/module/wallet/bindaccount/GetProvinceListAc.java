/*
 * Shows the province list for choosing where a bank card is held. onCreate starts the province
 * request. onProvinceListSuccess turns the data.province_list array into Province items in
 * provinceList and only then attaches the adapter. Tapping a row opens GetCityListAc with the
 * province id, province name and bank number under the extra keys that screen reads, then finishes
 * this screen.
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
import com.syvevel.adapter.ProvinceListAdapter;
import com.syvevel.im.Presenter.Im.ProvinceListPresenter;
import com.syvevel.im.Presenter.Im.view.ProvinceCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.Province;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetProvinceListAc extends Activity implements ProvinceCallback{

	private SharePreferenceUtil spUtil;
	private ImageView backView;
	private ListView provinceListView;
	private List<Province> provinceList;
	private ProvinceListAdapter provinceAdapter;
	private ProvinceListPresenter provinceListPresenter;
	private String tag = "GetProvinceListAc";
	private String parsedId,parsedProvinceName;
	private String bankNum;
	/**
	 * Kept across taps: if a tapped row is not a Province, the values from the earlier tap, or
	 * null before any tap, are passed on.
	 */
	protected String selectedProvinceId;
	protected String selectedProvinceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_province_list);
		backView = (ImageView) findViewById(R.id.get_province_list_back);
		provinceListView = (ListView) findViewById(R.id.get_province_list_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		provinceList = new ArrayList<Province>();
		provinceAdapter = new ProvinceListAdapter(this, provinceList);
		Intent intent=getIntent();
		// The bank number is not used on this screen; it is only handed on to the city screen.
		bankNum = intent.getStringExtra("bank_num");
		provinceListPresenter = new ProvinceListPresenter(this,spUtil.getUserId(), "Android","api/location.php");
		provinceListPresenter.loadProvinceList();
		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GetProvinceListAc.this,GetCityListAc.class);
				finish();
			}
		});
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = provinceListView.getItemAtPosition(position);
				if(obj instanceof Province){
					Province province = (Province) obj;
					selectedProvinceId=province.getId();
					selectedProvinceName=province.getProvinceName();
					Logger.log(tag, "provinceId="+selectedProvinceId);
					Logger.log(tag, "provinceName="+selectedProvinceName);
				}
				Intent mIntent = new Intent(GetProvinceListAc.this,GetCityListAc.class);
				// Key names must match what GetCityListAc reads in its onCreate: provinceId,
				// provinceName and bank_num.
				mIntent.putExtra("provinceId",selectedProvinceId);
				mIntent.putExtra("provinceName",selectedProvinceName);
				mIntent.putExtra("bank_num", bankNum);
                startActivity(mIntent);
                // Finishing here means Back on the city screen does not return to this list.
                finish();
			}
		});
	}

	@Override
	public void onProvinceListSuccess(String json) {
		try{
			Logger.log(tag, "showGetProvinceListSuccess message="+JsonHelper.getString2(tag,"message"));
			String data = JsonHelper.getString2(json, "data");
			// The response is unwrapped in two steps, data and then province_list, before each
			// element's id and province_name are read.
			String province_list = JsonHelper.getString2(data, "province_list");
			JSONArray array = new JSONArray(province_list);
			for(int i=0;i<array.length();i++){
				JSONObject provinceJObject = (JSONObject)array.get(i);
			    parsedId = JsonHelper.getString2(provinceJObject.toString(),"id");
			    Logger.log(tag, "id="+parsedId);
			    parsedProvinceName = JsonHelper.getString2(provinceJObject.toString(),"province_name");
			    Logger.log(tag, "province_name="+parsedProvinceName);
			    Province province=new Province();
				province.setId(parsedId);
				province.setProvinceName(parsedProvinceName);
				provinceList.add(province);

			}
			// The presenter reference is released once the list is built, and also in the catch
			// block below.
			if (null != provinceListPresenter) {
				provinceListPresenter = null;
			}
		}catch(Exception e){
			Logger.log(tag, "showGetProvinceListSuccess parse error=" + e);
			if (null != provinceListPresenter) {
				provinceListPresenter = null;
			}
			return;

		}

		// Reached only when every element parsed; a failure returns earlier and leaves an empty
		// screen.
		provinceListView.setAdapter(provinceAdapter);
	}

	@Override
	public void onProvinceListError(String json){
		try{
			Logger.log(tag, "showGetProvinceListError message="+JsonHelper.getString2(tag,"message"));
			// An error reply is not shown to the user; the list simply stays empty.
			if (null != provinceListPresenter) {
				provinceListPresenter = null;
			}
		}catch(Exception e){
			if (null != provinceListPresenter) {
				provinceListPresenter = null;
			}
		}
	}

}
