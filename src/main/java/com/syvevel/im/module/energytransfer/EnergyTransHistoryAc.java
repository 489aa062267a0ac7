/*
 * Pages the user's energy transfer history from the server, 25 records at a time, into a grid with
 * a load-more button. Each loadPage call builds a new EnergyHistoryRequest and attaches a success
 * callback and an error callback. On success, page 1 replaces the shared records list and later
 * pages append to it, and the callback then rebuilds the adapter. The page field holds the last
 * page requested. A click advances it, and a non-500 error steps it back so the next click retries
 * the same page.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.energy.EnergyHistoryRequest;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.energytransfer.adapter.HistoryAdapter;
import com.syvevel.im.module.energytransfer.bean.HistoryRecord;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.json.JsonHelper;

import java.util.ArrayList;

/**
 * 能量转帐历史记录
 */

public class EnergyTransHistoryAc extends Activity {
    private String logTag = "EnergyTransHistoryAc";
    private ImageView backButton;
    private YJBGridView gridView;
    private EnergyHistoryRequest request;
    private SharePreferenceUtil spUtil;
    private HistoryAdapter adapter;
    private Button loadMoreButton;
    /**
     * Starts at 1 to match the first loadPage call in onCreate.
     */
    private int page = 1;

    private ArrayList<HistoryRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.energy_transfer_history);
        backButton = (ImageView) findViewById(R.id.energy_trans_history_back);
        loadMoreButton = (Button) findViewById(R.id.energy_trans_history_loadmore);

        gridView = (YJBGridView) findViewById(R.id.energy_trans_history_listv);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Kept hidden until a callback decides whether more pages exist.
        loadMoreButton.setVisibility(View.GONE);

        loadPage("0", 1);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.log(logTag, "mCount================" + page);

                // Incremented before the request is sent. The error callback resets it to pageNo -
                // 1 when the failure is not code "500".
                page++;
                loadPage("0", page);
                loadMoreButton.setText("正在加载...");
                // The button stays disabled until a callback either re-enables it or hides it.
                loadMoreButton.setEnabled(false);

            }
        });


        //返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPage(String totalCount, final int pageNo) {
        // Each call replaces the request field. The page number goes out as a string, together
        // with the fixed page size "25".
        request = new EnergyHistoryRequest(spUtil.getUserIdentifier(), String.valueOf(pageNo), "25", spUtil
                .getUserId(), "Android", "api/property.php");

        request.setHistoryCallback(new EnergyHistoryRequest.HistoryCallback() {
            @Override
            public void onHistoryLoaded(ArrayList<HistoryRecord> rs) {
                if (pageNo == 1) {
                    records.clear();
                }


                records.addAll(rs);
                loadMoreButton.setVisibility(View.VISIBLE);
                // A new adapter is built over the whole list on each page. The grid is then moved
                // to the last record, for example index 49 after two full pages.
                adapter = new HistoryAdapter(EnergyTransHistoryAc.this, records);
                gridView.setAdapter(adapter);
                gridView.setSelection(records.size()-1);
                // A page of at least 25 records, a full page, keeps load more available, and fewer hides it.
                // For example, 25 records show the button and 10 hide it.
                if (rs.size() > 24) {
                    loadMoreButton.setText("加载更多");
                    loadMoreButton.setEnabled(true);
                } else {
                    loadMoreButton.setVisibility(View.GONE);
                }


            }
        });

        request.setErrorCallback(new EnergyHistoryRequest.HistoryErrorCallback() {
            @Override
            public void onResult(String errorResult) {
                String error_code = JsonHelper.getString2(errorResult, "code");
                // Code "500" on page 1 counts as no data. It shows a toast, empties the list and
                // refreshes the adapter if one exists. On a later page it hides load more.
                if (error_code.equals("500")) {
                    if (pageNo == 1) {
                        Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                        loadMoreButton.setVisibility(View.GONE);
                        if (!records.isEmpty()) {
                            records.clear();
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                } else {
                    // Stepping back lets the next click request the same page. A failed page 3,
                    // for example, sets page to 2, and the next click asks for 3 again.
                    page = pageNo - 1;
                    loadMoreButton.setVisibility(View.VISIBLE);
                }

                // This check uses the total in records, not the failed page. With 50 records and a
                // non-500 error, the button is shown and enabled. After a page-1 "500", records is
                // empty, so the button is hidden.
                if (records.size() > 24) {
                    loadMoreButton.setText("加载更多");
                    loadMoreButton.setEnabled(true);
                } else {
                    loadMoreButton.setVisibility(View.GONE);
                }
            }
        });

        request.startRequest();
    }


}
