/*
 * Shows the user's credits-exchange history as a pull-to-refresh list, fetched 20 records per
 * request. onCreate wires up the views and calls reloadFirstPage, which resets the shared record
 * list, page counter and month tracker before loadRecords asks for page 0; a pull-up calls
 * loadNextPage, which advances the page and appends the results. loadRecords turns each response
 * into CreditsRecord rows and inserts a month header row whenever the month changes. Both of its
 * callbacks finish by stopping the refresh spinner and closing the loading dialog. While the list
 * is empty, a start, failure or empty placeholder is shown by swapping the list's empty view.
 */
package com.syvevel.im.module.wallet.creditsexchange;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.creditsexchange.adapter.CreditsHistoryAdapter;
import com.syvevel.im.module.wallet.creditsexchange.model.CreditsRecord;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.mall.TransferHistoryRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：积分兑换记录
 */
public class CreditsExchangeDetailAc extends Activity implements View.OnClickListener{

    /**
     * Log tag passed to Logger.error when parsing or error handling throws.
     */
    private static final String tag = CreditsExchangeDetailAc.class.getSimpleName();

    private ImageView backButton;
    private PullToRefreshListView listView;
    private LinearLayout startLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadFailLayout;
    private Button loadMoreButton;

    /**
     * Given the records list on page 0; later pages only notify it, so records must keep being the
     * same list object.
     */
    private CreditsHistoryAdapter adapter;
    private ArrayList<CreditsRecord> records;
    private LoadingDialog2 loadingDialog;
    /**
     * Zero-based index of the last requested page; loadNextPage increments it before sending, and
     * the failure callback steps it back by one.
     */
    private int page;
    /**
     * "yyyy-MM" key of the month last given a header row; null makes the next record start a new
     * header, as happens after a reset.
     */
    private String lastMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.credits_exchange_detail);

        initViews();
        loadingDialog = new LoadingDialog2(this);
        // Shown before the first load and dismissed in the finally block of whichever loadRecords
        // callback runs.
        loadingDialog.show();
        records = new ArrayList<>();
        adapter = new CreditsHistoryAdapter(this);

        setupPullToRefresh();
        reloadFirstPage();
    }

    private void initViews(){
        backButton = (ImageView) findViewById(R.id.credit_exdetail_back);
        listView = (PullToRefreshListView) findViewById(R.id.credit_exdetail_listv);
        startLayout = (LinearLayout) findViewById(R.id.credit_exdetail_start_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.credit_exdetail_empty_layout);
        loadFailLayout = (LinearLayout) findViewById(R.id.credit_exdetail_load_fail_layout);
        loadMoreButton = (Button) findViewById(R.id.credit_exdetail_loadmore);

        backButton.setClickable(true);
        backButton.setOnClickListener(this);

        loadMoreButton.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending toast so that it does not appear after the user has left this
        // screen.
        ToastUtils2.cancelToast();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_exdetail_back:
                finish();
                break;
            // The load-more button does not append; it shows the dialog and the start placeholder,
            // then reloads from page 0.
            case R.id.credit_exdetail_loadmore:
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                if (listView != null) {
                    listView.setEmptyView(startLayout);
                }
                reloadFirstPage();
                break;
        }
    }

    /**
     * Resets paging state and requests page 0; used on first open, on pull-down and on the
     * load-more button.
     */
    private void reloadFirstPage() {
        if (listView != null) {
            listView.setEmptyView(startLayout);
        }
        // Clearing before the request keeps the previous rows from staying on screen while page 0
        // loads.
        if (records != null && records.size() > 0) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        // the list is rebuilt, so month headers must be added again
        lastMonth = null;
        page = 0;
        loadRecords("20", "0");
    }

    private void loadNextPage() {
        // With no rows loaded there is nothing to continue from, so only the pull-up spinner is
        // stopped and page stays unchanged.
        if (records != null && records.size() == 0) {
            listView.onRefreshComplete();
        } else {
            page++;
            loadRecords("20", String.valueOf(page));
        }
    }

    private void setupPullToRefresh() {
        setupRefreshLabels();
        listView.setShowViewWhileRefreshing(true);
        // OnRefreshListener2 reports the header (pull-down) and the footer (pull-up) gestures
        // separately.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network the spinner is stopped and the failure layout becomes the empty
                // view; the toast only appears when rows exist, because an empty list already
                // shows that layout.
                if (!NetworkUtils.isNetworkAvailable(CreditsExchangeDetailAc.this)) {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.setEmptyView(loadFailLayout);
                    }
                    if (records != null && records.size() > 0) {
                        ToastUtils2.showToast(CreditsExchangeDetailAc.this, "网络出错啦");
                    }
                } else {
                    reloadFirstPage();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtils.isNetworkAvailable(CreditsExchangeDetailAc.this)) {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        listView.setEmptyView(loadFailLayout);
                    }
                    if (records != null && records.size() > 0) {
                        ToastUtils2.showToast(CreditsExchangeDetailAc.this, "网络出错啦");
                    }
                } else {
                    loadNextPage();
                }
            }
        });
    }

    private void setupRefreshLabels() {
        // (true, false) selects the header's labels; (false, true) on the footer proxy below
        // selects the footer's labels.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");

    }
    private void loadRecords(String pageSize, String pageIndex){
        // Uses the user identifier and user id from the app's stored preferences; page size and
        // index are passed as strings, and the other arguments are fixed values.
        TransferHistoryRequest request = new TransferHistoryRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "1", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/mall_score.php",pageSize,pageIndex);
        request.setSuccessListener(new TransferHistoryRequest.SuccessCallback() {
            @Override
            public void onSuccess(String jsonRoot) {
                try {
                    // The "data" field holds a JSON array of records, each read for money_amt and
                    // create_time.
                    String json = JsonHelper.getString2(jsonRoot, "data");
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CreditsRecord record = new CreditsRecord();
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        record.amount = jsonObject.getString("money_amt");
                        String timeStr = formatTime(jsonObject.getString("create_time"));
                        // formatTime yields "yyyy-MM-dd HH:mm", so substring(5) keeps "MM-dd
                        // HH:mm" as the row title and substring(0, 7) keeps "yyyy-MM" as the month
                        // key.
                        record.title = timeStr.substring(5, timeStr.length());
                        String thisMonth = timeStr.substring(0, 7);
                        if (lastMonth == null || !lastMonth.contains(thisMonth)) {
                            lastMonth = thisMonth;
                            CreditsRecord timeBar = new CreditsRecord();
                            timeBar.isTimeBar = true;
                            String y = timeStr.substring(0, 4);
                            String m = timeStr.substring(5, 7);
                            // Drops a leading zero, so month "03" gives a header titled "yyyy年3月".
                            if (m.startsWith("0")) {
                                m = m.substring(1, m.length());
                            }
                            timeBar.title = y + "年" + m + "月";
                            records.add(timeBar);
                        }
                        records.add(record);
                    }
                    // Page 0 hands the list to the adapter and attaches it; later pages only
                    // notify, because the adapter already holds the same list.
                    if(page != 0){
                        adapter.notifyDataSetChanged();
                    }else {
                        adapter.setItems(records);
                        listView.setAdapter(adapter);
                    }
                    // All three placeholders are hidden once a response has been parsed, even when
                    // the data array is empty.
                    startLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);

                } catch (Exception e) {
                    Logger.error(tag, e.toString());
                } finally {
                    // isRefreshing is true only when a pull gesture started the load; in that case
                    // the header also gets the current date and time as its last-updated label.
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                        String updatedLabel = DateUtils.formatDateTime(CreditsExchangeDetailAc.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + updatedLabel);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        request.setFailureListener(new TransferHistoryRequest.FailureCallback() {
            @Override
            public void onFailure(String errMsg) {
                try {
                    // The error string is "noNetwork", "sendError", or otherwise a JSON body
                    // carrying code and message fields.
                    if (errMsg.equals("noNetwork")) {
                        if (listView != null) {
                            listView.setEmptyView(loadFailLayout);
                        }
                        if (records != null && records.size() > 0) {
                            ToastUtils2.showToast(CreditsExchangeDetailAc.this, "网络出错啦！");
                        }
                    } else if (errMsg.equals("sendError")) {
                        if (listView != null) {
                            listView.setEmptyView(loadFailLayout);
                        }
                        ToastUtils2.showToast(CreditsExchangeDetailAc.this, "网络无响应！");
                    } else {
                        String jsonResult = JsonHelper.getString2(errMsg, "code");
                        // Server code "500" switches to the empty layout; the server's message is
                        // shown as a toast for every code.
                        if (jsonResult.equals("500")) {
                            listView.setEmptyView(emptyLayout);
                        }
                        ToastUtils2.showToast(CreditsExchangeDetailAc.this, JsonHelper.getString2(errMsg, "message"));
                    }
                } catch (Exception e) {
                    Logger.error(tag, e.toString());
                } finally {
                    if (listView != null && listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Undoes the increment from loadNextPage, so the next pull-up asks again for
                    // the index that failed.
                    page--;
                }
            }
        });
        request.start();
    }
    /**
     * Parses a seconds count and formats it as "yyyy-MM-dd HH:mm"; a value that is not a number is
     * printed as a stack trace and gives null.
     */
    private String formatTime(String timeStamp) {
        String reTime = null;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            long t = Long.parseLong(timeStamp);
            // The input is taken as seconds, e.g. "100" becomes 100000 ms after the epoch;
            // formatting uses the device's default time zone.
            t = 1000 * t;

            Date d = new Date(t);
            reTime = format.format(d);
        } catch (Exception e) {
            e.printStackTrace();
            reTime = null;
        }

        return reTime;
    }
}
