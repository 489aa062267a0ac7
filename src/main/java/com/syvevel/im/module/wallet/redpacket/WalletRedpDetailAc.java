/*
 * Shows paged red-packet history: loadPage requests 25 records of type "1" per page and appends
 * each page to records, which backs a newly built TradeAdapter. The page field and the load-more
 * button track paging together: a tap increments page before requesting it, and the error listener
 * rolls page back after failures other than code 500, so the same page is asked for again.
 */
package com.syvevel.im.module.wallet.redpacket;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.adapter.TradeAdapter;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.TradeRecord;
import com.syvevel.request.AccountHistoryRequest;

import java.util.ArrayList;

public class WalletRedpDetailAc extends Activity{

    private String logTag = "WalletRedpDetailAc";
    private ImageView backButton;
    private Button loadMoreButton;
    private YJBGridView recordList;

    private TradeAdapter adapter;
    private AccountHistoryRequest moneyRequest;
    private ArrayList<TradeRecord> records = new ArrayList<>();
    /**
     * Number of the last page requested; it starts at 1 and moves back by one when a later page
     * fails with a code other than 500.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.wallet_redp_detail);
        backButton = (ImageView) findViewById(R.id.wallet_redp_detail_back);
        loadMoreButton = (Button) findViewById(R.id.wallet_redp_detail_loadmore);
        recordList = (YJBGridView) findViewById(R.id.wallet_redp_detail_listview);
        // Stays hidden until the first response decides whether more pages may exist.
        loadMoreButton.setVisibility(View.GONE);
        loadPage("1", page);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.info(logTag, "mCount================" + page);
                // Advances before the request; if page 3 then fails with a code other than 500,
                // the error listener sets page back to 2, so the next tap asks for page 3 again.
                page = page + 1;
                loadPage("1", page);
                loadMoreButton.setText(getResources().getString(R.string.loading));
                // Disabled while loading so that taps cannot overlap requests; each listener then
                // either re-enables the button or hides it.
                loadMoreButton.setEnabled(false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * type and the page size "25" are passed to the request as strings; pageNumber is final so the
     * listeners can tell the first page from later ones.
     */
    private void loadPage(final String type, final int pageNumber) {

        try {
            moneyRequest = new AccountHistoryRequest(type,YjbApplication.getInstance().getSpUtil().getUserIdentifier(),String.valueOf(pageNumber),"25", YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android","api/money.php");

            moneyRequest.setSuccessListener(new AccountHistoryRequest.AccountHistoryListener() {
                @Override
                public void onLoaded(ArrayList<TradeRecord> beans) {
                    if(pageNumber == 1 ){

                        // Page 1 replaces the list rather than adding to it, so reloading it does
                        // not duplicate records.
                        records.clear();
                    }
                    records.addAll(beans);
                    loadMoreButton.setVisibility(View.VISIBLE);
                    // A new adapter is set for every page and the list jumps to the last record;
                    // for example, after page 2 the 50 records select index 49.
                    adapter = new TradeAdapter(WalletRedpDetailAc.this, records);
                    recordList.setAdapter(adapter);
                    recordList.setSelection(records.size() - 1);

                    // Checks the page just loaded: for example, a full page of 25 keeps
                    // load-more, while a page of 10 hides it.
                    if(beans.size()> 24){
                        loadMoreButton.setText(getResources().getString(R.string.load_more));
                        loadMoreButton.setEnabled(true);
                    }else{

                        loadMoreButton.setVisibility(View.GONE);
                    }
                }
            });

            moneyRequest.setErrorListener(new AccountHistoryRequest.AccountHistoryErrorListener() {
                @Override
                public void onError(String msg) {
                    // Code 500 on page 1 is treated as no data: a toast is shown and the list is
                    // emptied; on later pages a 500 leaves page unchanged.
                    String code = JsonHelper.getString2(msg,"code");
                    if(code.equals("500")){

                        if(pageNumber == 1 ){

                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.data_of), Toast.LENGTH_SHORT).show();
                            loadMoreButton.setVisibility(View.GONE);
                            if(!records.isEmpty()){
                                records.clear();
                            }

                            if(adapter!=null){

                                adapter.notifyDataSetChanged();
                            }
                        }

                    }else{

                        // Other errors undo the increment from the load-more tap; page 1 is never
                        // decremented.
                        if(pageNumber > 1){
                            page = pageNumber - 1;
                        }
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }
                    // On error, load-more stays only while more than 24 records are
                    // held.
                    if(records.size()> 24){
                        loadMoreButton.setText(getResources().getString(R.string.load_more));
                        loadMoreButton.setEnabled(true);
                    }else{

                        loadMoreButton.setVisibility(View.GONE);
                    }
                }
            });
            moneyRequest.load();

        }catch (Exception err){

            // Exceptions thrown while building or starting the request are only logged.
            Logger.info(logTag, err.toString());
        }
    }

}
