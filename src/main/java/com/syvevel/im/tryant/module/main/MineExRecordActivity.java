/*
 * Shows the signed-in user's bill records as a paged pull-to-refresh list, grouped under month
 * headings. onCreate builds the views, shows the loading dialog and calls refreshData, which
 * resets the paging state and requests page 0. Pulling down repeats that reset, and pulling up
 * calls loadNextPage. loadRecords sends a GoldBillRequest. Its success callback parses the JSON
 * list into HomeItem rows and adds a month header row whenever the month changes; its error
 * callback shows a tip dialog or, on code "500", stops pull-up paging. records, pageIndex and
 * lastMonth are shared by these callbacks, and tapping a row opens TransferDetailActivity with
 * that row's id.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.main.ExRecordAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.HomeItem;
import com.syvevel.im.tryant.request.GoldBillRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineExRecordActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = MineExRecordActivity.class.getSimpleName();

    private ImageView backButton;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private LinearLayout footerView;
    private LinearLayout emptyView;

    private ExRecordAdapter adapter;
    /**
     * Backing list for the adapter once setRecords has been called, holding month header rows
     * interleaved with record rows, so its size counts both kinds.
     */
    private ArrayList<HomeItem> records;
    /**
     * Zero-based page number sent with each request; when it is 0, the next success hands the list
     * to the adapter and attaches it, and for any other value it only notifies.
     */
    private int pageIndex;
    private QMUITipDialog loadingDialog;
    /**
     * The "yyyy-MM" text of the most recent month header; null forces a header before the first
     * row of a fresh load, and it carries across pages so a month that continues onto the next
     * page gets no second header.
     */
    private String lastMonth;
    /**
     * Created while the activity is built and used only to dismiss tip dialogs after a delay.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set screen orientation
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){//引入沉浸式状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main_mine_exrecord);

        initViews();
        createLoadingDialog();
        // The dialog is dismissed either in the success callback's finally block or in the error
        // listener.
        loadingDialog.show();

        // records and adapter must exist before setupListeners, which sets the adapter's click
        // listener, and before refreshData.
        records = new ArrayList<>();
        adapter = new ExRecordAdapter(this);

        setupListeners();
        refreshData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // Inflated without a parent; it is added to the list only in the error branch for code
        // "500" and removed again by refreshData.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_view, null);
        if(emptyView == null) {
            emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        }
        listView = refreshListView.getRefreshableView();

        backButton.setClickable(true);
        backButton.setOnClickListener(this);
    }

    private void createLoadingDialog() {
        if(loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载中...")
                    .create();
        }
    }

    /**
     * Each call builds a new failure-icon dialog and schedules its own dismissal on handler 1500
     * ms later.
     */
    private void showTipDialog(String tip) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tip)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_mine:
                finish();
                break;

            // Retry path: shows the loading dialog again and reloads from page 0.
            case R.id.load_fail_btn:
                if(loadingDialog != null)
                    loadingDialog.show();
                refreshData();
                break;
        }
    }

    /**
     * Restoring Mode.BOTH turns pull-up loading back on after the "500" error branch limited the
     * list to pull-down only.
     */
    private void refreshData() {
        // clear the listview
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.removeFooterView(footerView);

        // Clearing and notifying first keeps stale rows from showing while the new first page
        // loads.
        if(records != null && records.size() > 0) {
            records.clear();
            adapter.notifyDataSetChanged();
        }

        // Resetting lastMonth makes the first row of the new load get a month header again.
        lastMonth = null;
        pageIndex = 0;
        loadRecords("0", "20");
    }

    /**
     * With no records there is nothing to page past, so only the refresh animation is ended;
     * otherwise the page index is advanced before the request.
     */
    private void loadNextPage() {
        if (records != null && records.size() == 0) {
            refreshListView.onRefreshComplete();
        } else {
            pageIndex += 1;
            loadRecords(String.valueOf(pageIndex), "20");
        }
    }

    private void setupListeners() {
        setupRefreshLabels();

        refreshListView.setShowViewWhileRefreshing(true);
        //设置刷新监听事件
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline: no request is sent; the spinner is stopped and a toast is shown.
                if(!NetworkUtils.isNetworkAvailable(MineExRecordActivity.this)) {
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }

                    if(records != null || records.size() == 0)
                        ToastUtils2.showToast(MineExRecordActivity.this, "网络出错啦");
                }else {
                    refreshData();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(!NetworkUtils.isNetworkAvailable(MineExRecordActivity.this)) {
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }

                    if(records != null || records.size() == 0)
                        ToastUtils2.showToast(MineExRecordActivity.this, "网络出错啦");
                }else {
                    loadNextPage();
                }
            }
        });

        // Rows arrive as Object and are cast to HomeItem; the record's id is passed as the
        // "record_id" extra.
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object object) {
                HomeItem record = (HomeItem) object;
                Intent intent = new Intent(MineExRecordActivity.this, TransferDetailActivity.class);
                intent.putExtra("record_id", record.id);
                startActivity(intent);
            }
        });
    }

    private void setupRefreshLabels() {
        // The (true, false) proxy sets the pull-down header labels, and the (false, true) proxy
        // sets the pull-up footer labels.
        ILoadingLayout label = refreshListView.getLoadingLayoutProxy(true, false);
        //加载UI 各个状态
        label.setRefreshingLabel("正在刷新....");
        label.setReleaseLabel("释放立即刷新");
        label.setPullLabel("下拉刷新");

        ILoadingLayout footerLabel = refreshListView.getLoadingLayoutProxy(false, true);
        footerLabel.setReleaseLabel("释放立即加载");
        footerLabel.setRefreshingLabel("正在加载...");
        footerLabel.setPullLabel("上拉加载");
    }

    /**
     * page and limit are sent as strings, and the stored user name fills two of the request's
     * arguments.
     */
    private void loadRecords(String page, String limit) {
        GoldBillRequest goldBillRequest = new GoldBillRequest(YjbApplication.getInstance().getSpUtil().getUserName(), page, limit, YjbApplication.getInstance().getSpUtil().getUserName(),
                "Android", "https://api.server.example/api/user.php");
        goldBillRequest.setSuccessListener(new GoldBillRequest.GoldBillSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Expects the response to be shaped as data.list, a JSON array of objects with
                    // id, gold_amt, direction, introduct, status and create_time; a missing key
                    // throws and ends parsing.
                    String sub = JsonHelper.getStringField(result, "data");
                    sub = JsonHelper.getStringField(sub, "list");

                    JSONArray infoList = new JSONArray(sub);
                    for(int i = 0; i < infoList.length(); i++){
                        HomeItem justSee = new HomeItem();
                        JSONObject info = (JSONObject)infoList.get(i);
                        justSee.id = info.getString("id");
                        // HomeItem fields are reused: the title shows the amount with a unit
                        // suffix, and subtitle, link and extra carry direction, introduct and
                        // status.
                        justSee.title = info.getString("gold_amt") + "金豆";
                        justSee.subtitle = info.getString("direction");
                        justSee.link = info.getString("introduct");
                        justSee.extra = info.getString("status");
                        String time = formatCreateTime(info.getString("create_time"));
                        // time has the form "yyyy-MM-dd HH:mm", so substring(5) leaves "MM-dd
                        // HH:mm" for the row and substring(0,7) below gives "yyyy-MM".
                        justSee.imageUrl = time.substring(5, time.length());

                        // add month title
                        String monthTitle = time.substring(0,7);
                        // Both strings are seven characters long, so contains here behaves as an
                        // equality test.
                        if(lastMonth == null || !lastMonth.contains(monthTitle)) {
                            lastMonth = monthTitle;
                            HomeItem monthItem = new HomeItem();
                            // The month header is a HomeItem with selected set to true and only
                            // imageUrl filled, holding the year-month label; a leading zero is
                            // dropped, so a month of "03" becomes "3".
                            monthItem.selected = true;
                            String year = time.substring(0, 4);
                            String month = time.substring(5, 7);
                            if(month.startsWith("0"))
                                month = month.substring(1, month.length());
                            monthItem.imageUrl = year + "年" + month + "月";
                            records.add(monthItem);
                        }
                        records.add(justSee);
                    }

                    // Later pages append to the same list the adapter already holds, so notifying
                    // is enough; the first page attaches the adapter.
                    if(pageIndex != 0){
                        adapter.notifyDataSetChanged();
                    }else{
                        adapter.setRecords(records);
                        refreshListView.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }finally {
                    // Whether parsing succeeds or fails, the refresh animation is ended, the
                    // pull-down header gets a last-updated timestamp, and the initial loading
                    // dialog is closed.
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(MineExRecordActivity.this,
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                    if(loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }
            }
        });

        goldBillRequest.setErrorListener(new GoldBillRequest.GoldBillErrorListener() {
            @Override
            public void onError(String error) {
                // The error values empty, "noNetwork" and "sendError" are checked before any JSON
                // parsing; any other value is read as JSON with message and code fields.
                String msg = null;
                try {
                    loadingDialog.dismiss();
                    if(TextUtils.isEmpty(error)) {
                        showTipDialog("系统出错");
                        return;
                    }
                    if("noNetwork".equals(error)) {
                        showTipDialog("网络出错");
                        return;
                    }
                    if("sendError".equals(error)) {
                        showTipDialog("请求失败");
                        return;
                    }

                    msg = JsonHelper.getStringField(error, "message");
                    String code = JsonHelper.getStringField(error, "code");

                    // Code "500" shows the empty view when nothing is loaded, or the footer
                    // otherwise, and limits the list to pull-down until refreshData restores BOTH.
                    if("500".equals(code)) {
                        if(records.isEmpty())
                            refreshListView.setEmptyView(emptyView);
                        else
                            listView.addFooterView(footerView);

                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        return;
                    }

                    // Shows the server message, or the raw error text if there is no message.
                    if(!TextUtils.isEmpty(msg))
                        showTipDialog(msg);
                    else
                        showTipDialog(error);

                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }finally {
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }

                    // Runs on every error path, including the early returns, so the next pull-up
                    // asks for the same page again; for example, a failed page 2 leaves pageIndex
                    // at 1, and loadNextPage raises it back to 2.
                    pageIndex--;
                }
            }
        });
        goldBillRequest.send();
    }

    /**
     * time is read as seconds: it is multiplied by 1000 to get milliseconds, offset by 5000 ms,
     * and formatted in the default time zone. A parse failure returns null.
     */
    private String formatCreateTime(String time) {
        String ret = null;
        try {
            Long createTime = Long.parseLong(time)*1000+5000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            ret = sdf.format(new Date(createTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
