/*
 * First step in picking a card's location: loads the province list and, on a tap, opens
 * GetCityListCardAc for the chosen province. onCreate keeps the bank_num, real_name and
 * bank_branch extras and starts ProvinceListPresenter. onProvinceListSuccess parses the reply into
 * provinceList and then attaches the adapter. The tap handler forwards the selection plus the
 * carried extras and finishes this screen, so the city screen replaces it instead of stacking over
 * it.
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

public class GetProvinceListCardAc extends Activity implements ProvinceCallback {

    private ListView listView;
    private ImageView backButton;
    private ProvinceListPresenter presenter;
    private ProvinceListAdapter provinceAdapter;
    private List<Province> provinceList;
    private SharePreferenceUtil spUtil;

    /**
     * Null until a row is tapped; these are what the city screen receives as provinceId and
     * provinceName.
     */
    protected String selectedProvinceId,selectedProvinceName;
    /**
     * provinceId and provinceName are overwritten for each parsed row and end up holding the last
     * province. The tap handler sends the selected* fields, not these.
     */
    private String provinceId,provinceName,bankNum,realName,bankBranch;
    private String tag = "GetProvinceListCardAc";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_province_list);
        backButton= (ImageView) findViewById(R.id.get_province_list_back);
        listView= (ListView) findViewById(R.id.get_province_list_listview);
        spUtil= YjbApplication.getInstance().getSpUtil();
        provinceList = new ArrayList<Province>();
        provinceAdapter = new ProvinceListAdapter(this, provinceList);
        Intent intent = getIntent();
        // These three extras are not used here; they are only handed on to the city screen.
        bankNum = intent.getStringExtra("bank_num");
        realName = intent.getStringExtra("real_name");
        bankBranch = intent.getStringExtra("bank_branch");
        presenter = new ProvinceListPresenter(this, spUtil.getUserId(), "Android", "api/location.php");
        presenter.loadProvinceList();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GetProvinceListCardAc.this,GetCityListCardAc.class);
                // Only finishes and starts no other screen.
                GetProvinceListCardAc.this.finish();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = listView.getItemAtPosition(position);
                if (object instanceof Province) {
                    Province province = (Province) object;
                    selectedProvinceId = province.getProvinceId();
                    selectedProvinceName = province.getProvinceName();
                    Logger.print(tag,"provinceId="+selectedProvinceId);
                    Logger.print(tag,"provinceName="+selectedProvinceName);
                }
                // If the tapped item is not a Province, the previous selection, or null, is sent.
                Intent ait =  new Intent(GetProvinceListCardAc.this,GetCityListCardAc.class);
                ait.putExtra("provinceId",selectedProvinceId);
                ait.putExtra("provinceName",selectedProvinceName);
                ait.putExtra("bank_num",bankNum);
                ait.putExtra("real_name",realName);
                ait.putExtra("bank_branch",bankBranch);
                startActivity(ait);
                // Because this screen finishes, the back button on the city screen does not lead
                // back to this list.
                GetProvinceListCardAc.this.finish();

            }

        });
    }



    @Override
    public void onProvinceListSuccess(String result) {
        try {
            Logger.print(tag,"showGetProvinceListSuccess message=" + JsonHelper.getString2(tag,"message"));
            String response = JsonHelper.getString2(result,"data");
            // Expects {"data":{"province_list":[{"id":..,"province_name":..},...]}}. A missing key
            // or malformed JSON goes to the catch.
            String provinceArrayJson = JsonHelper.getString2(response,"province_list");
            JSONArray jsonArray = new JSONArray(provinceArrayJson);
            for (int i=0; i< jsonArray.length();i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                provinceId = JsonHelper.getString2(jsonObject.toString(),"id");
                Logger.print(tag,"id="+provinceId);
                provinceName = JsonHelper.getString2(jsonObject.toString(),"province_name");
                Logger.print(tag,"province_name="+provinceName);
                Province province = new Province();
                province.setProvinceId(provinceId);
                province.setProvinceName(provinceName);
                provinceList.add(province);

            }
            // Released only after the whole array has parsed; the catch releases it on failure.
            if(null != presenter){
                presenter = null;
            }
        } catch (Exception e) {
            Logger.print(tag, "showGetProvinceListSuccess parse error=" + e);
            if (null != presenter) {
                presenter = null;
            }
            // Returning skips setAdapter, so nothing is shown even if some provinces were parsed.
            return;
        }

        listView.setAdapter(provinceAdapter);

    }

    @Override
    public void onProvinceListError(String result) {
        try {
            // Only logs and releases the presenter; the list stays empty, and nothing here
            // retries.
            Logger.print(tag, "showGetProvinceListError message=" + JsonHelper.getString2(tag, "message"));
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
