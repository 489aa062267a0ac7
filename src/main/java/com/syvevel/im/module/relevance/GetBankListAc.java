/*
 * Lets the user pick a bank from a server list and hands the choice back to the screen that
 * started it. onCreate binds an empty list to the adapter, then starts GetBankListPresenter, which
 * answers through onSuccess or onError. onSuccess fills the list from the reply and only then
 * attaches the adapter. A row tap, the back button and the back key each do the same four things:
 * put the bank number, real name and chosen bank name on the launching intent, return it with
 * result code 0, copy the id and name into bank_id1 and bank_name1 on the YjbApplication
 * singleton, and finish.
 */
package com.syvevel.im.module.relevance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.json.JsonHelper;
import com.syvevel.adapter.BankCardAdapter;
import com.syvevel.im.Presenter.GetBankListPresenter;
import com.syvevel.im.Presenter.view.GetBankListCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.AddBankCardListInfo;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBankListAc extends Activity implements GetBankListCallback{

    private ListView listView;
    private ImageView backButton;
    private GetBankListPresenter presenter;
    private BankCardAdapter bankAdapter;
    private List<AddBankCardListInfo> bankList;
    private SharePreferenceUtil spUtil;
    /**
     * bankId, bankName, bankLogo and remark are scratch values that onSuccess overwrites for each
     * element, so after parsing they hold the last bank. The selected* fields stay null until a
     * row is tapped.
     */
    private String bankId,bankName,bankLogo,remark,bankListJson,selectedBankId,selectedBankName,bankNum,realName;
    private String tag="AddBankCardListAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_card_list);
        backButton= (ImageView) findViewById(R.id.add_bank_card_back);
        listView= (ListView) findViewById(R.id.add_bank_card_listview);
        spUtil= YjbApplication.getInstance().getSpUtil();
        bankList = new ArrayList<AddBankCardListInfo>();
        bankAdapter = new BankCardAdapter(this, bankList);
        Intent intent = getIntent();
        // bank_num and real_name are not used here; they are only carried through and come back
        // unchanged as the param and real_name extras.
        bankNum = intent.getStringExtra("bank_num");
        realName = intent.getStringExtra("real_name");
        // The request is started before the listeners are set, and the reply comes back to this
        // activity through the GetBankListCallback methods.
        presenter = new GetBankListPresenter(this, spUtil.getUserId(), "Android", "api/unionpay.php");
        presenter.execute();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("param",bankNum);
                intent.putExtra("bankName",selectedBankName);
                intent.putExtra("real_name",realName);
                // Result code 0 equals Activity.RESULT_CANCELED, and each of the three exit paths
                // uses it, so the code alone does not tell a pick from backing out. The bankName
                // extra is null if no row was tapped.
                setResult(0,intent);
                YjbApplication.getInstance().bank_id1 = selectedBankId;
                YjbApplication.getInstance().bank_name1 = selectedBankName;
                GetBankListAc.this.finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object object = listView.getItemAtPosition(position);
                if (object instanceof AddBankCardListInfo) {
                    AddBankCardListInfo bankCardListInfo = (AddBankCardListInfo) object;
                    // The bank id is kept in the title field because onSuccess stores it with
                    // setTitle. For example, a row built from {"id":"3",...} yields a
                    // selectedBankId of "3".
                    selectedBankId = bankCardListInfo.getTitle();
                    selectedBankName = bankCardListInfo.getBankName();
                     Logger.print(tag,"bankId="+selectedBankId);
                     Logger.print(tag,"bankName="+selectedBankName);
                }
                // If the item is not an AddBankCardListInfo, the previous selection is returned,
                // or null if there was none.
                Intent ait = getIntent();
                ait.putExtra("param",bankNum);
                ait.putExtra("real_name",realName);
                ait.putExtra("bankName",selectedBankName);
                setResult(0,ait);
                YjbApplication.getInstance().bank_id1 = selectedBankId;
                YjbApplication.getInstance().bank_name1 = selectedBankName;
                GetBankListAc.this.finish();

            }
        });

    }

    @Override
    public void onSuccess(String result) {
        try {
            Logger.print(tag, "message=" + JsonHelper.getString2(result, "message"));

            // Expects a reply shaped like {"message":..,"data":{"bank_list":[...]}}. bank_list is
            // read as a string and then parsed again as an array, so a missing key or bad JSON
            // lands in the catch.
            String response = JsonHelper.getString2(result, "data");
            bankListJson = JsonHelper.getString2(response, "bank_list");
            Logger.print(tag,"bank_list="+bankListJson);
            Logger.print(tag,"bank_list.length()="+bankListJson.length());
            JSONArray jsonArray = new JSONArray(bankListJson);
            Logger.print(tag,"jsonArray.length()="+jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                // Each element is turned back into text so that JsonHelper can read its id,
                // bank_name, bank_logo and remark fields.
                bankId = JsonHelper.getString2(object.toString(), "id");
                bankName = JsonHelper.getString2(object.toString(), "bank_name");
                bankLogo = JsonHelper.getString2(object.toString(), "bank_logo");
                remark = JsonHelper.getString2(object.toString(), "remark");
                Logger.print(tag, "bank_name=" + bankName);
                Logger.print(tag, "bank_id=" + bankId);
                AddBankCardListInfo bankListInfo = new AddBankCardListInfo();
                /**
                 * 数据的保存
                 */
                bankListInfo.setBankIcon(bankLogo);
                bankListInfo.setBankName(bankName);
                bankListInfo.setBankTip(remark);
                bankListInfo.setTitle(bankId);
                bankList.add(bankListInfo);
                // This sits inside the loop, so it drops the presenter reference while handling
                // the first row; later rows find it already null.
                if (null != presenter) {
                    presenter = null;
                }

            }
        }catch (Exception e){
            if(null != presenter) {
                presenter = null;
            }
            // Returning here skips setAdapter, so rows parsed before the failure stay in bankList
            // but are never shown.
            return;
        }
        // The adapter is attached only after every row is in bankList, so the list appears once,
        // fully filled.
        listView.setAdapter(bankAdapter);

    }

    @Override
    public void onError(String result) {
        try {
            // Only logs the server message. The list stays empty, and the user can still leave
            // through the back paths.
            Logger.print(tag,"showGetBankListError message" + JsonHelper.getString2(result,"message"));
            if(null != presenter) {
                presenter = null;
            }
        }catch (Exception e){
            if(null != presenter) {
                presenter = null;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled; auto-repeated back events and all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = getIntent();
            intent.putExtra("param",bankNum);
            intent.putExtra("real_name",realName);
            intent.putExtra("bankName",selectedBankName);
            setResult(0, intent);
            YjbApplication.getInstance().bank_id1 = selectedBankId;
            YjbApplication.getInstance().bank_name1 = selectedBankName;
            finish();
            // Returning true consumes the event, so the default back handling does not also run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
