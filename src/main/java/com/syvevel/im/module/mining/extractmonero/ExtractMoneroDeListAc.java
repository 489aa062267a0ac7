/*
 * Pages through the user's withdrawal records 25 at a time into a grid, and opens the record
 * detail screen with the record's id when a row is tapped. The field page holds the last requested
 * page: initViews loads page 1, and each load-more tap increments page before requesting it. A
 * successful load appends to items, or replaces them for page 1, and rebuilds the adapter. A
 * failed load rolls page back unless the code is "500", which hides load-more and, on page 1,
 * clears the list.
 */
package com.syvevel.im.module.mining.extractmonero;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.mining.extractmonero.adapter.ExtractMoneroDeListAdapter;
import com.syvevel.im.module.mining.extractmonero.model.ExtractMoneroDeListInfo;
import com.syvevel.net.GetWithdrawnAccountListRequest;

import java.util.ArrayList;

/**
 * 门罗币提取列表界面
 */

public class ExtractMoneroDeListAc extends Activity implements View.OnClickListener{
    private String tag = ExtractMoneroDeListAc.class.getSimpleName();

    private ImageView backButton;
    private YJBGridView listView;
    private Button loadMoreButton;
    /**
     * 1-based number of the last requested page; the error callback may move it back by one.
     */
    private int page = 1;

    private GetWithdrawnAccountListRequest listRequest;
    private Dialog dialog;
    /**
     * Holds every page loaded so far and is handed to each new adapter.
     */
    private ArrayList<ExtractMoneroDeListInfo> items = new ArrayList<>();
    private ExtractMoneroDeListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ExtractMoneroDeListAc.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ExtractMoneroDeListAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero_delist);
        initViews();
    }

    private void initViews(){
        backButton = findViewById(R.id.extract_monero_delist_return);
        listView = findViewById(R.id.extract_monero_delist_listview);
        loadMoreButton = findViewById(R.id.extract_monero_delist_loadmore);

        // Hidden until the first page arrives; the success callback then decides whether to show
        // it.
        loadMoreButton.setVisibility(View.GONE);

        loadList(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The instanceof check skips any position whose item is not a record.
                Object object = listView.getItemAtPosition(position);

                if(object instanceof ExtractMoneroDeListInfo){
                    String s = ((ExtractMoneroDeListInfo) object).getId();

                    Intent intent = new Intent(ExtractMoneroDeListAc.this, ExtractMoneroDelistDetailAc.class);
                    intent.putExtra("id",s);
                    startActivity(intent);
                }
            }
        });

        backButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.extract_monero_delist_return:
                finish();
                break;

            case R.id.extract_monero_delist_loadmore:
                // Incremented before the request. For example, if page 2 fails with a code other
                // than "500", page returns to 1 and the next tap asks for page 2 again.
                page++;
                loadList(page);
                // Disabled with loading text so only one load-more request runs at a time; both
                // callbacks reset the button.
                loadMoreButton.setText(getResources().getString(R.string.loading));
                loadMoreButton.setEnabled(false);
                break;
        }
    }

    /**
     * The parameter shadows the field, so the callbacks see the page that was requested; the field
     * is written through ExtractMoneroDeListAc.this.page.
     */
    private void loadList(final int page){
        try {
            // "25" is the page size; the checks for more than 24 below test for a full page.
            listRequest = new GetWithdrawnAccountListRequest(YjbApplication.getInstance().getSpUtil().getUserId(),String.valueOf(page),"25",
                    YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/coinhive.php"
            );

            listRequest.setSuccessListener(new GetWithdrawnAccountListRequest.SuccessListener() {
                @Override
                public void onSuccess(ArrayList<ExtractMoneroDeListInfo> list) {
                    try {
                        // Page 1 replaces the list instead of appending to it.
                        if(page==1){
                            items.clear();
                        }
                        items.addAll(list);
                        loadMoreButton.setVisibility(View.VISIBLE);
                        // A new adapter is built on every load, and setSelection scrolls the grid
                        // to the last row.
                        adapter = new ExtractMoneroDeListAdapter(ExtractMoneroDeListAc.this,items);
                        listView.setAdapter(adapter);
                        listView.setSelection(items.size()-1);

                        // This compares the size of the last page, so a page with fewer than 25
                        // rows hides the button.
                        if (list.size() > 24) {
                            loadMoreButton.setText(getResources().getString(R.string.load_more));
                            loadMoreButton.setEnabled(true);
                        } else {
                            loadMoreButton.setVisibility(View.GONE);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.log(tag,"onSuccess Exception="+e.toString());
                    }
                }
            });

            listRequest.setErrorListener(new GetWithdrawnAccountListRequest.ErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        // The code is compared as a string; if it is absent, equals throws and the
                        // catch only logs.
                        String code = JsonHelper.getString2(result,"code");
                        if(code.equals("500")){
                            loadMoreButton.setVisibility(View.GONE);
                            if(page==1){
                                Toast.makeText(getApplicationContext(),getResources().getString(R.string.data_of), Toast.LENGTH_SHORT).show();
                                loadMoreButton.setVisibility(View.GONE);

                                if (!items.isEmpty()) {
                                    items.clear();
                                }
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }else{
                            // Rolls the page counter back, so the failed page is requested again
                            // on the next tap.
                            ExtractMoneroDeListAc.this.page = page - 1;
                            loadMoreButton.setVisibility(View.VISIBLE);
                        }
                        // After an error, the button depends on the total row count rather than
                        // the last page. With 50 rows loaded it stays with the load-more text;
                        // with 10 rows it is hidden, overriding the VISIBLE set just above.
                        if (items.size() > 24) {
                            loadMoreButton.setText(getResources().getString(R.string.load_more));
                            loadMoreButton.setEnabled(true);
                        } else {
                            loadMoreButton.setVisibility(View.GONE);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                        Logger.log(tag,"onError Exception="+e.toString());
                    }
                }
            });

            listRequest.startRequest();

        }catch (Exception e){
            Logger.log(tag,"doTask Exception="+e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Cancels the pending page request, if any, and drops the reference.
            if(listRequest != null){
                listRequest.cancelRequest();
                listRequest = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(tag,"onDestroy Exception="+e.toString());
        }
    }
}
