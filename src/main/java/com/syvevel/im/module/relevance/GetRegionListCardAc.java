/*
 * Last list step before SetCardBankAc: shows the regions of the city chosen earlier and records
 * the pick. onCreate reads the city id, the province and city names and the carried bank extras,
 * then starts RegionListPresenter. onRegionListSuccess fills regionList from the reply and only
 * then attaches the adapter. A tap stores the region name in region_name1 on the YjbApplication
 * singleton and sets province_name1 and city_name1 from the extras. It then opens SetCardBankAc
 * with the names and bank extras and finishes.
 */
package com.syvevel.im.module.relevance;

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

public class GetRegionListCardAc extends Activity implements RegionCallback {

    private ListView listView;
    private ImageView backButton;
    private RegionListPresenter presenter;
    private RegionListAdapter regionAdapter;
    private List<RegionListInfo> regionList;
    private SharePreferenceUtil spUtil;
    /**
     * Null until a row is tapped.
     */
    protected String selectedRegionName;
    /**
     * regionId, regionName and cityIdParent are per-row scratch values from parsing. The other
     * strings come from the launching intent and are passed on unchanged.
     */
    private String cityId, cityIdParent, regionId, regionName,bankNum,provinceId,provinceName,cityName,realName,bankBranch;
    private String tag = "GetRegionListCardAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_region_list);
        backButton = (ImageView) findViewById(R.id.get_region_list_back);
        listView = (ListView) findViewById(R.id.get_region_list_listview);
        spUtil = YjbApplication.getInstance().getSpUtil();
        regionList = new ArrayList<RegionListInfo>();
        regionAdapter = new RegionListAdapter(this, regionList);
        Intent intent = getIntent();
        cityId = intent.getStringExtra("cityId");
        bankNum = intent.getStringExtra("bank_num");
        provinceId = intent.getStringExtra("provinceId");
        // pNameStr is the key under which GetCityListCardAc sends the province name.
        provinceName = intent.getStringExtra("pNameStr");
        cityName = intent.getStringExtra("cityName");
        realName = intent.getStringExtra("real_name");
        bankBranch = intent.getStringExtra("bank_branch");
        // The city id from the previous screen selects which regions the server returns. The city
        // screen already ran this same request type before opening this one.
        presenter = new RegionListPresenter(this, cityId, spUtil.getUserId(), "Android", "api/location.php");
        presenter.loadRegionList();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes. The city list finished itself before opening this screen, so the
                // user does not return to it.
                GetRegionListCardAc.this.finish();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = listView.getItemAtPosition(position);
                if (object instanceof RegionListInfo) {
                    RegionListInfo regionListInfo = (RegionListInfo) object;
                    selectedRegionName = regionListInfo.getRegionName();
                }
                // The region name is not put on the intent; SetCardBankAc gets it only through
                // region_name1 below.
                Intent ait = new Intent(GetRegionListCardAc.this, SetCardBankAc.class);
                ait.putExtra("real_name",realName);
                ait.putExtra("bank_num",bankNum);
                ait.putExtra("pNameStr",provinceName);
                ait.putExtra("cityName", cityName);
                ait.putExtra("bank_branch",bankBranch);
                YjbApplication.getInstance().province_name1 = provinceName;
                YjbApplication.getInstance().city_name1 = cityName;
                // Null if the tapped item was not a RegionListInfo and nothing was picked before.
                YjbApplication.getInstance().region_name1 = selectedRegionName;
                startActivity(ait);
                GetRegionListCardAc.this.finish();
            }
        });

    }

    @Override
    public void onRegionListSuccess(String result) {
        try {
            Logger.print(tag, "showGetRegionListSuccess message" + JsonHelper.getString2(result, "message"));
            String response = JsonHelper.getString2(result,"data");
            // Expects {"data":{"region_list":[{"id":..,"region_name":..,"cid":..},...]}}. A
            // missing key or bad JSON goes to the catch.
            String regionArrayJson = JsonHelper.getString2(response,"region_list");
            JSONArray jsonArray = new JSONArray(regionArrayJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                regionId = JsonHelper.getString2(jsonObject.toString(), "id");
                Logger.print(tag, "id=" + regionId);
                regionName = JsonHelper.getString2(jsonObject.toString(), "region_name");
                Logger.print(tag, "region_name=" + regionName);
                cityIdParent = JsonHelper.getString2(jsonObject.toString(), "cid");
                Logger.print(tag, "cid=" + cityIdParent);
                // Each row keeps only its id and name.
                RegionListInfo region = new RegionListInfo();
                region.setRegionId(regionId);
                region.setRegionName(regionName);
                regionList.add(region);

            }
            if (null != presenter) {
                presenter = null;
            }
        } catch (Exception e) {
            if (null != presenter) {
                presenter = null;
            }
            // Returning skips setAdapter, so a parse failure leaves the screen empty even if some
            // regions were read.
            return;
        }

        listView.setAdapter(regionAdapter);
    }

    @Override
    public void onRegionListError(String result) {
        try {
            // Only logs and releases the presenter. Unlike the city screen, no error code triggers
            // navigation here.
            Logger.print(tag, "showGetRegionListError message" + JsonHelper.getString2(result, "message"));
            if (null != presenter) {
                presenter = null;
            }
        } catch (Exception e) {
            if (null != presenter) {
                presenter = null;
            }

        }

    }
}
