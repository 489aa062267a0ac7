/*
 * Shows a paged history of gold withdrawal records for the current user, 25 records per request,
 * with a load-more button in the list footer. onCreate requests page 1, and each load-more click
 * increments page and requests the next page. Successful pages are appended to historyList and
 * shown through a new adapter. On failure the page number is rolled back so the same page is
 * retried on the next click, and onDestroy cancels any pending request and dismisses the loading
 * dialog.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.log.Logger;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.adapter.TradeRecordAdapter;
import com.syvevel.request.CardHistoryRequest;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.GoldRecord2;
import com.syvevel.im.utils.LoadingDialog2;

import java.util.ArrayList;

/**
 * 经纪人端提取金币历史记录
 */
public class GetCardMineHistoryAc extends Activity {
    private String TAG = "GetCardMineHistoryAc";
    private ImageView backButton;
    private ListView listView;
    private View footerView;
    private Button loadMoreButton;
    /**
     * Accumulates every page loaded so far; the adapter always receives this whole list.
     */
    protected ArrayList<GoldRecord2> historyList = new ArrayList<GoldRecord2>();
    private TradeRecordAdapter adapter;
    private CardHistoryRequest historyRequest;
    /**
     * Number of the last requested page; incremented before a load-more request and decremented
     * again if that request fails.
     */
    protected int page = 1;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.get_card_mine_history);
            listView = (ListView) findViewById(R.id.get_card_history_listv);
            backButton = (ImageView) findViewById(R.id.get_card_history_back);
            footerView = View.inflate(this, R.layout.yjc_load_more, null);
            loadMoreButton = (Button) footerView.findViewById(R.id.loadmore);
            listView.addFooterView(footerView);
            // The loading dialog is shown only with a network, but the first page is requested
            // either way.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                loadingDialog = new LoadingDialog2(this);
                loadingDialog.setMessage(getResources().getString(R.string.data_loading));
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }
            loadHistory(1);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled and relabelled while loading, so a second tap cannot
                    // start another request before this one returns.
                    page++;
                    // 更新页码
                    loadMoreButton.setText(getResources().getString(R.string.loading));
                    loadMoreButton.setEnabled(false);
                    loadHistory(page);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, "xxx=" + e.toString());
        }

    }

    /**
     * 加载提金历史记录
     *
     * @param newPage
     */
    private void loadHistory(final int newPage) {
        // Requests the given page with a page size of "25".
        historyRequest = new CardHistoryRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                String.valueOf(newPage), "25", YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "api/coin.php");
        historyRequest.setSuccessCallback(new CardHistoryRequest.CardHistorySuccessCallback() {
            @Override
            public void onSuccess(ArrayList<GoldRecord2> goldRecord2s) {
                try {
                    // 恢复文字
                    loadMoreButton.setText(getResources().getString(R.string.load_more));
                    loadMoreButton.setEnabled(true);
                    historyList.addAll(goldRecord2s);
                    loadMoreButton.setVisibility(View.VISIBLE);
                    // A full page of 25 records means more may exist, so the button stays; a
                    // shorter page, for example 10 records, is treated as the last one and hides
                    // it.
                    if (goldRecord2s.size() > 24) {
                        loadMoreButton.setText(getResources().getString(R.string.load_more));
                        loadMoreButton.setEnabled(true);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                    // A fresh adapter over the whole list replaces the old one, and setSelection
                    // scrolls to the last record so the newly appended rows are in view.
                    adapter = new TradeRecordAdapter(GetCardMineHistoryAc.this, historyList);
                    listView.setAdapter(adapter);
                    listView.setSelection(historyList.size() - 1);
                } catch (Exception e) {
                    Logger.log(TAG, "setSuccess Exception=" + e.toString());
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

            }
        });
        historyRequest.setFailureCallback(new CardHistoryRequest.CardHistoryFailureCallback() {
            @Override
            public void onFailure(String s) {
                try {
                    // Code "500" on the first page shows the data_of toast and clears any records
                    // before refreshing the list.
                    if (JsonHelper.getString2(s, "code").equals("500")) {
                        if (page == 1) {
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.data_of), Toast.LENGTH_SHORT).show();
                            loadMoreButton.setVisibility(View.GONE);
                            if (!historyList.isEmpty()) {
                                historyList.clear();
                            }
                            // 恢复文字
                            loadMoreButton.setText(getResources().getString(R.string.load_more));
                            loadMoreButton.setEnabled(true);
                            if (historyList.size() > 24) {
                                loadMoreButton.setText(getResources().getString(R.string.load_more));
                                loadMoreButton.setEnabled(true);
                            } else {
                                loadMoreButton.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }
                    // 恢复文字
                    loadMoreButton.setText(getResources().getString(R.string.load_more));
                    loadMoreButton.setEnabled(true);
                    if (historyList.size() > 24) {
                        loadMoreButton.setText(getResources().getString(R.string.load_more));
                        loadMoreButton.setEnabled(true);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.log(TAG, "setError Exception=" + e.toString());
                } finally {
                    // Rolls back a failed load-more so page matches the last page that loaded; if
                    // page 3 fails, page returns to 2 and the next click asks for 3 again.
                    if (newPage > 1) {
                        page = newPage - 1;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });
        historyRequest.startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callbacks do not update views of a destroyed
        // activity.
        if (historyRequest != null) {
            historyRequest.cancelRequest();
            historyRequest = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
