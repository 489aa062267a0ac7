/*
 * Shows the regions of the city chosen on the previous screen and hands the pick to the bank card
 * form. The city id, bank number, and province and city names arrive as extras, and onCreate
 * requests the regions for that city. onRegionListSuccess turns data.region_list into
 * RegionListInfo items before attaching the adapter. A tap stores the region name, writes the
 * province, city and region names into the application object and opens AddBankCardInfoAc.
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
import com.syvevel.adapter.RegionListAdapter;
import com.syvevel.im.Presenter.Im.RegionListPresenter;
import com.syvevel.im.Presenter.Im.view.RegionCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.RegionListInfo;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRegionListAc extends Activity implements RegionCallback {

	private SharePreferenceUtil spUtil;
	private ImageView backView;
	private ListView regionListView;
	private List<RegionListInfo> regionList;
	private RegionListAdapter regionAdapter;
	private RegionListPresenter regionListPresenter;
	private String tag = "GetRegionListAc";
	private String parsedId, parsedRegionName, parsedParentCid;
	/**
	 * Filled from the extras in onCreate; cityId keys the request, and the bank number and the two
	 * names are forwarded unchanged on a pick.
	 */
	private String cityId, bankNum, provinceId, provinceName, cityName;
	/**
	 * Holds the last tapped region's name; it stays null if the first tapped row is not a
	 * RegionListInfo.
	 */
	protected String selectedRegionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_region_list);
		backView = (ImageView) findViewById(R.id.get_region_list_back);
		regionListView = (ListView) findViewById(R.id.get_region_list_listview);
		spUtil = YjbApplication.getInstance().getSpUtil();
		regionList = new ArrayList<RegionListInfo>();
		regionAdapter = new RegionListAdapter(this, regionList);
		Intent intent = getIntent();
		cityId = intent.getStringExtra("cityId");
		bankNum = intent.getStringExtra("bank_num");
		provinceId = intent.getStringExtra("provinceId");
		provinceName = intent.getStringExtra("pNameStr");
		cityName = intent.getStringExtra("cityName");
		regionListPresenter = new RegionListPresenter(this, cityId,spUtil.getUserId(), "Android", "api/location.php");
		// GetCityListAc already ran this request to decide whether this screen is needed; it runs
		// again here with the cityId extra to fill the list.
		regionListPresenter.loadRegionList();
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Object obj = regionListView.getItemAtPosition(position);
				if (obj instanceof RegionListInfo) {
					RegionListInfo regionListInfo = (RegionListInfo) obj;
					selectedRegionName = regionListInfo.getRegionName();
				}
				Intent intent = new Intent(GetRegionListAc.this,AddBankCardInfoAc.class);
				// Only the bank number, province name and city name travel as extras; the region
				// name reaches the form through the application object below.
				intent.putExtra("bank_num", bankNum);
				intent.putExtra("pNameStr", provinceName);
				intent.putExtra("cityName", cityName);
				YjbApplication.getInstance().province_name = provinceName;
				YjbApplication.getInstance().city_name = cityName;
				YjbApplication.getInstance().region_name = selectedRegionName;
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onRegionListSuccess(String json) {
		try {
			Logger.log(tag,"showGetRegionListSuccess message"+ JsonHelper.getString2(json, "message"));
			String data = JsonHelper.getString2(json, "data");
			String region_list = JsonHelper.getString2(data, "region_list");
			JSONArray array = new JSONArray(region_list);
			for (int i = 0; i < array.length(); i++) {
				JSONObject regionJObject = (JSONObject) array.get(i);
				parsedId = JsonHelper.getString2(regionJObject.toString(), "id");
				Logger.log(tag, "id=" + parsedId);
				parsedRegionName = JsonHelper.getString2(regionJObject.toString(), "region_name");
				Logger.log(tag, "region_name=" + parsedRegionName);
				// Each element is expected to carry id, region_name and cid; the item keeps id and
				// region_name.
				parsedParentCid = JsonHelper.getString2(regionJObject.toString(), "cid");
				Logger.log(tag, "cid=" + parsedParentCid);
				RegionListInfo regionListInfo = new RegionListInfo();
				regionListInfo.setId(parsedId);
				regionListInfo.setRegionName(parsedRegionName);
				regionList.add(regionListInfo);
			}
			if (null != regionListPresenter) {
				regionListPresenter = null;
			}
		} catch (Exception e) {
			if (null != regionListPresenter) {
				regionListPresenter = null;
			}
			// On a parse error the adapter is never attached, so the list shows nothing and the
			// failure is not logged.
			return;
		}

		regionListView.setAdapter(regionAdapter);
	}

	@Override
	public void onRegionListError(String json) {
		try {
			// An error reply is only logged; unlike the city screen, no error code sends the user
			// onward.
			Logger.log(tag,"showGetRegionListError message"+ JsonHelper.getString2(json, "message"));
			if (null != regionListPresenter) {
				regionListPresenter = null;
			}
		} catch (Exception e) {
			if (null != regionListPresenter) {
				regionListPresenter = null;
			}
		}
	}

}
