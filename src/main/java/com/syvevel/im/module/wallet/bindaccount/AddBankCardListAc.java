/*
 * Fetches a bank list from api/unionpay.php and returns the user's pick to the screen that started
 * it. onCreate starts GetBankListPresenter. onSuccess turns each entry of data.bank_list into an
 * AddBankCardListInfo row and attaches the adapter only once all rows are added. A tap, the back
 * button or the Back key sets a result that echoes the received bank_num as "param". A pick is
 * also written to YjbApplication.bank_id and bank_name, where the caller reads it.
 */
package com.syvevel.im.module.wallet.bindaccount;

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

/**
 * 选择银行卡类型Activity
 */

public class AddBankCardListAc extends Activity implements GetBankListCallback{

    private String logTag = "AddBankCardListAc";

    // 返回按钮
    private ImageView backButton;

    // 银行卡类型列表
    private ListView bankListView;

    private SharePreferenceUtil spUtil;

    // 银行名称
    private String bankName, selectedBankId, selectedBankName, bankId, bankLogo, bankRemark, bankListJson, bankNum;

    private BankCardAdapter adapter;

    /**
     * The same list object the adapter wraps; onSuccess appends rows to it and nothing clears it.
     */
    private List<AddBankCardListInfo> bankList;

    private GetBankListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_bank_card_list);

        //初始化数据
        backButton = (ImageView) findViewById(R.id.add_bank_card_back);
        bankListView = (ListView) findViewById(R.id.add_bank_card_listview);

        spUtil = YjbApplication.getInstance().getSpUtil();
        bankList = new ArrayList<AddBankCardListInfo>();
        // The adapter wraps the still-empty list but is attached only in onSuccess, so after an
        // error reply the ListView never gets an adapter.
        adapter = new BankCardAdapter(this, bankList);

        // 获取上个页面跳转Intent中银行卡号数据
        bankNum = getIntent().getStringExtra("bank_num");

        presenter = new GetBankListPresenter(this, spUtil.getUserId(), "Android", "api/unionpay.php");
        // The reply arrives in onSuccess or onError.
        presenter.execute();

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The Intent that started this screen is reused as the result, so it still carries
                // "bank_num" besides the extras added here.
                Intent intent = getIntent();
                intent.putExtra("param",bankNum);
                intent.putExtra("bankName",selectedBankName);
                // 0 is Activity.RESULT_CANCELED, but the caller's onActivityResult does not check
                // the code, so the extras still reach it.
                setResult(0,intent);

                // With no pick these are null, so any bank chosen on an earlier visit is kept.
                if (selectedBankId != null) {
                    YjbApplication.getInstance().bank_id = selectedBankId;
                    YjbApplication.getInstance().bank_name = selectedBankName;
                }

                finish();
            }
        });

        // 选择银行类型
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // An item that is not an AddBankCardListInfo leaves the earlier pick in place, but
                // the result and the shared fields below are still written.
                Object object = bankListView.getItemAtPosition(position);
                if (object instanceof AddBankCardListInfo) {

                    AddBankCardListInfo tempInfo = (AddBankCardListInfo) object;
                    // The id comes from getTitle because onSuccess stores each bank's id with
                    // setTitle.
                    selectedBankId = tempInfo.getTitle();
                    selectedBankName = tempInfo.getBankName();

                    Logger.info(logTag,"bankId=" + selectedBankId);
                    Logger.info(logTag,"bankName=" + selectedBankName);
                }

                Intent intent = getIntent();
                intent.putExtra("param",bankNum);
                intent.putExtra("bankName",selectedBankName);
                intent.putExtra("bankId",selectedBankId);
                setResult(0,intent);

                // Unlike the two back paths, this runs without a null check, so a tap that
                // resolves no item before any pick sets both shared fields to null.
                YjbApplication.getInstance().bank_id = selectedBankId;
                YjbApplication.getInstance().bank_name = selectedBankName;

                finish();
            }
        });
    }

    /**
     * Expects data.bank_list to be the text of a JSON array. Each object's id, bank_name,
     * bank_logo and remark fill one row, e.g. an entry with id "3" gives a row whose title is "3".
     * Any exception drops the presenter and returns before the adapter is attached.
     */
    @Override
    public void onSuccess(String message) {
        try {

            Logger.info(logTag,"message=" + JsonHelper.getString2(message,"message"));
            bankListJson = JsonHelper.getString2(JsonHelper.getString2(message,"data"),"bank_list");
            Logger.info(logTag,"bank_list=" + bankListJson);
            Logger.info(logTag,"bank_list.length()=" + bankListJson.length());

            // org.json throws JSONException when the text is not an array, which ends in the catch
            // below with the list left empty.
            JSONArray jsonArray = new JSONArray(bankListJson);
            Logger.info(logTag,"jsonArray.length()=" + jsonArray.length());

            for (int ii = 0; ii < jsonArray.length(); ii++) {

                // A non-object element throws here; rows added before it stay in bankList, but the
                // catch returns before the adapter is set.
                JSONObject jsonObject = (JSONObject) jsonArray.get(ii);

                // The object is turned back into text because JsonHelper.getString2 reads fields
                // from a JSON string.
                bankId = JsonHelper.getString2(jsonObject.toString(),"id");
                bankName = JsonHelper.getString2(jsonObject.toString(),"bank_name");
                bankLogo = JsonHelper.getString2(jsonObject.toString(),"bank_logo");
                bankRemark = JsonHelper.getString2(jsonObject.toString(),"remark");

                Logger.info(logTag,"bank_name=" + bankName);
                Logger.info(logTag,"bank_id=" + bankId);

                AddBankCardListInfo info = new AddBankCardListInfo();
                info.setBankIcon(bankLogo);
                info.setBankName(bankName);
                info.setBankTip(bankRemark);
                info.setTitle(bankId);

                bankList.add(info);

                // This runs on every pass, and only the first pass finds the presenter non-null.
                // An empty array skips the loop, so the presenter stays held.
                if (null != presenter){
                    presenter = null;
                }
            }
        } catch (Exception e) {

            if (null != presenter){
                presenter = null;
            }
            return;
        }

        bankListView.setAdapter(adapter);
    }

    @Override
    public void onError(String error) {
        try {
            // Only logs the message; the list stays empty and no adapter is attached.
            Logger.info(logTag,"showGetBankListError message" + JsonHelper.getString2(error,"message"));

            if (null != presenter){
                presenter = null;
            }
        } catch (Exception e) {

            if (null != presenter){
                presenter = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // Same result as an item click, so AddBankCardInfoAc always gets a
            // non-null Intent.
            Intent intent = getIntent();
            intent.putExtra("param",bankNum);
            intent.putExtra("bankName",selectedBankName);
            intent.putExtra("bankId",selectedBankId);
            setResult(0,intent);

            if (selectedBankId != null) {
                YjbApplication.getInstance().bank_id = selectedBankId;
                YjbApplication.getInstance().bank_name = selectedBankName;
            }

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
