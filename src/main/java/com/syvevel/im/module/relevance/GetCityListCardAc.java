/*
 * Shows the cities of one province and decides which screen comes next. onCreate reads the
 * province along with the carried bank_num, real_name and bank_branch extras and fetches the city
 * list; onSuccess parses it into cityList before attaching the adapter. Tapping a city starts a
 * RegionListPresenter lookup for that city. If onRegionListSuccess answers, GetRegionListCardAc
 * opens with the province and city. If onRegionListError answers with code "500", the region step
 * is skipped and SetCardBankAc opens with an empty region name. Both paths write province_name1
 * and city_name1 on the YjbApplication singleton and finish this screen.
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

/**
 * Two callback sets arrive here: onSuccess and onFailure answer the city request, while the
 * onRegionList methods answer the lookup started by each tap.
 */
public class GetCityListCardAc extends Activity implements RegionCallback,GetCityListView{

    private ListView listView;
    private ImageView backButton;
    private GetCityListPresenter presenter;
    private CityListAdapter cityAdapter;
    private List<City> cityList;
    /**
     * Replaced on each tap, so only the newest lookup stays referenced; it is set to null once a
     * region reply is handled.
     */
    private RegionListPresenter regionPresenter;
    private SharePreferenceUtil spUtil;

    /**
     * listItemId, parentId and cityName are scratch values overwritten for each parsed row. The
     * selected* fields hold the last tapped city and feed the extras in the region callbacks.
     */
    private String message,provinceId,provinceName,selectedCityName,cityName,parentId,selectedProvinceId,selectedCityId,listItemId,bankNum,realName,bankBranch;
    private String tag = "GetCityListCardAc";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_city_list);
        backButton= (ImageView) findViewById(R.id.get_city_list_back);
        listView= (ListView) findViewById(R.id.get_city_list_listview);
        spUtil= YjbApplication.getInstance().getSpUtil();
        cityList = new ArrayList<City>();
        cityAdapter = new CityListAdapter(this, cityList);
        Intent intent = getIntent();
        provinceId = intent.getStringExtra("provinceId");
        provinceName = intent.getStringExtra("provinceName");
        bankNum = intent.getStringExtra("bank_num");
        realName = intent.getStringExtra("real_name");
        bankBranch = intent.getStringExtra("bank_branch");
        // The province id from the previous screen selects which cities the server returns.
        presenter = new GetCityListPresenter(this, provinceId, spUtil.getUserId(), "Android", "api/location.php");
        presenter.fetch();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetCityListCardAc.this,GetProvinceListCardAc.class);
                // Only finishes and starts no other screen, so the user returns to whatever
                // activity lies beneath.
                GetCityListCardAc.this.finish();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = listView.getItemAtPosition(position);
                if (object instanceof City) {
                    City city = (City) object;
                    selectedCityId = city.getCityId();
                    // A city's pid is its province id, and it is forwarded to the region screen as
                    // the province id.
                    selectedProvinceId = city.getParentId();
                    selectedCityName = city.getCityName();
                    // The tap itself does not navigate. The next screen is chosen in
                    // onRegionListSuccess or onRegionListError once this lookup answers.
                    regionPresenter = new RegionListPresenter(GetCityListCardAc.this, selectedCityId, spUtil.getUserId(), "Android", "api/location.php");
                    regionPresenter.loadRegionList();
                    Logger.print(tag,"===========message="+message);

                }
            }
        });





    }

    @Override
    public void onSuccess(String result) {
        try {
            Logger.print(tag,"showGetCityListSuccess message=" + JsonHelper.getString2(tag,"message"));
            // Expects {"data":{"city_list":[{"id":..,"pid":..,"city_name":..},...]}}. A missing
            // key or bad JSON falls into the catch and leaves the list unattached.
            String response = JsonHelper.getString2(result,"data");
            String cityArrayJson = JsonHelper.getString2(response,"city_list");
            JSONArray jsonArray = new JSONArray(cityArrayJson);
            for(int i=0; i < jsonArray.length();i++){
                JSONObject jsonObject= (JSONObject) jsonArray.get(i);
                listItemId = JsonHelper.getString2(jsonObject.toString(),"id");
                Logger.print(tag, "id=" + listItemId);
                parentId = JsonHelper.getString2(jsonObject.toString(),"pid");
                Logger.print(tag,"pid="+parentId);
                cityName = JsonHelper.getString2(jsonObject.toString(),"city_name");
                Logger.print(tag,"city_name="+cityName);
                City city = new City();
                city.setCityId(listItemId);
                city.setParentId(parentId);
                city.setCityName(cityName);
                cityList.add(city);

            }
        }catch (Exception e) {
            Logger.print(tag, "showGetCityListSuccess parse error=" + e);
            if(null != presenter) {
                presenter = null;
            }
            return;
        }
        // Attached only after a full parse, so a failure partway through leaves the parsed cities
        // in cityList but none on screen.
        listView.setAdapter(cityAdapter);

    }

    @Override
    public void onFailure(String result) {
        try {
            // Only logs the message. The presenter is released only if reading the message throws,
            // and the screen stays with an empty list.
            Logger.print(tag, "showGetCityListError message=" + JsonHelper.getString2(result,"message"));
        } catch (Exception e) {
            if (null != presenter) {
                presenter = null;
            }

        }

    }

    @Override
    public void onRegionListSuccess(String result) {
        try {
            Logger.print(tag, "showGetRegionListSuccess message" + JsonHelper.getString2(result,"message"));
            // Stored in the message field; the navigation below does not depend on it.
            message = JsonHelper.getString2(result,"message");
            Intent regionIntent = new Intent(this, GetRegionListCardAc.class);
            regionIntent.putExtra("real_name",realName);
            regionIntent.putExtra("bank_num",bankNum);
            regionIntent.putExtra("procinceId", selectedProvinceId);
            regionIntent.putExtra("pNameStr", provinceName);
            regionIntent.putExtra("cityId", selectedCityId);
            regionIntent.putExtra("cityName", selectedCityName);
        regionIntent.putExtra("bank_branch",bankBranch);
        // These singleton fields carry the chosen province and city names forward alongside the
        // intent extras.
        YjbApplication.getInstance().province_name1 = provinceName;
        YjbApplication.getInstance().city_name1 = selectedCityName;
        startActivity(regionIntent);
        // Finishing removes the city list from the back stack, so backing out of the region screen
        // does not return here.
        this.finish();
        if(null != regionPresenter){
            regionPresenter = null;
        }
        } catch (Exception e) {
            if (null != regionPresenter) {
                regionPresenter = null;
            }

        }


    }

    @Override
    public void onRegionListError(String result) {
        try {
            Logger.print(tag, "showGetRegionListError message" + JsonHelper.getString2(result, "message"));
            message = JsonHelper.getString2(result,"message");
            // Only code "500" navigates. The region screen is skipped, and region_name1 is set to
            // an empty string so a region left from an earlier pick is not carried over. Any other
            // code leaves the user on this list.
            if ("500".equals(JsonHelper.getString2(result,"code"))) {
                Intent bankIntent = new Intent(this,SetCardBankAc.class);
                bankIntent.putExtra("real_name",realName);
                bankIntent.putExtra("bank_num",bankNum);
                bankIntent.putExtra("pNameStr",provinceName);
                bankIntent.putExtra("cityName", selectedCityName);
                bankIntent.putExtra("bank_branch",bankBranch);
                YjbApplication.getInstance().province_name1 = provinceName;
                YjbApplication.getInstance().city_name1 = selectedCityName;
                YjbApplication.getInstance().region_name1 = "";
                startActivity(bankIntent);
                GetCityListCardAc.this.finish();
            }
            // Runs for every error code, after the navigation when there is one.
            if (null != regionPresenter) {
                regionPresenter = null;
            }

        } catch (Exception e) {
            if (null != regionPresenter) {
                regionPresenter = null;
            }

        }

    }
}
