/*
 * Shows a paged list of pupil entries fetched from a remote list endpoint, where a pull-down
 * reloads from the first page and a pull-up fetches the next one. onCreate sets up the window,
 * builds the dialog, views and listeners, then calls refreshList, which clears dataList, resets
 * pageIndex and calls loadList. The success callback of loadList parses the "data"/"list" JSON
 * array into PupilInfo items appended to dataList. The error callback rolls pageIndex back and, on
 * code "500", turns off pull-up paging. pageIndex and dataList are shared by all of these steps,
 * and tapping a row opens a chat-info screen for that user name.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.tryant.adapter.main.PupilAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.PupilInfo;
import com.syvevel.im.tryant.request.ExpandTwoListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineTwoLevelPupilActivity extends Activity {
    private PullToRefreshListView pullRefreshListView;
    private PupilAdapter adapter;
    /**
     * Used only to dismiss failure tips after a delay; a Handler built this way is bound to the
     * creating thread's looper, so the dismiss runs there.
     */
    private Handler handler = new Handler();
    private ArrayList<PupilInfo> dataList;
    /**
     * Zero-based number of the page last requested; the success callback reads it to tell the
     * first page (attach adapter) from later pages (just notify).
     */
    private int pageIndex;
    /**
     * Inflated without a parent; added under the list when the server answers "500" and rows
     * already exist, and removed again on every refresh.
     */
    private LinearLayout footerView;
    private LinearLayout emptyView;
    private ListView listView;

    private ImageView backButton;
    private QMUITipDialog loadingDialog;

    private static final String logTag = "MineTwoLevelPupilActivi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_TRANSLUCENT_STATUS only exists from KitKat on, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            int flag = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(flag);
        }

        setContentView(R.layout.activity_mine_twopupil);

        dataList = new ArrayList<PupilInfo>();
        adapter = new PupilAdapter(this);

        // Order matters: refreshList shows loadingDialog and touches listView, and initListeners
        // uses pullRefreshListView, so both init calls must come first.
        initLoadingDialog();
        initViews();
        initListeners();
        refreshList();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        pullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_view,
                null);
        emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        // The plain ListView wrapped by the pull-to-refresh widget; footers are added to and
        // removed from this inner view, not the wrapper.
        listView = pullRefreshListView.getRefreshableView();

        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(MineTwoLevelPupilActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    /**
     * Each call builds its own failure-icon dialog and schedules its dismissal 1500 ms later, so
     * quick repeated failures can stack several tips.
     */
    private void showTipDialog(String tip) {
        final QMUITipDialog dialog = new QMUITipDialog.Builder(MineTwoLevelPupilActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(tip)
                .create();
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        },1500);
    }

    private void refreshList()
    {
        // Emptying the visible rows first keeps old entries from mixing with the fresh first page
        // once it arrives.
        if (dataList != null && dataList.size() > 0)
        {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }

        // Undoes what a previous "500" answer set up: the end-of-list footer goes away and
        // Mode.BOTH turns pull-up paging back on.
        listView.removeFooterView(footerView);

        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        loadingDialog.show();

        // Resetting to 0 makes the success callback treat the answer as the first page; the page
        // size is always "10".
        pageIndex = 0;
        loadList("0","10");
    }

    /**
     * The index is raised before the request, so pages go out as 0, 1, 2 and the third request
     * sends "2". A failed request lowers it again, so the same page is asked for next time.
     */
    private void loadNextPage() {
        pageIndex ++;
        loadList(Integer.toString(pageIndex), "10");
    }

    private void initListeners() {
        initPullLabels();

        // OnRefreshListener2 gives separate callbacks for each pull direction. When offline,
        // onRefreshComplete is called at once so the spinner stops; no request is sent and
        // pageIndex stays unchanged.
        pullRefreshListView.setShowViewWhileRefreshing(true);
        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(MineTwoLevelPupilActivity.this)) {
                    refreshList();
                } else {
                    pullRefreshListView.onRefreshComplete();
                    showTipDialog("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(MineTwoLevelPupilActivity.this)) {
                    loadNextPage();
                } else {
                    pullRefreshListView.onRefreshComplete();
                    showTipDialog("网络出错");
                }
            }
        });

        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object obj) {
                // The adapter hands back the clicked item as Object; a null item is ignored,
                // otherwise its name is passed on under the "user_name" extra.
                PupilInfo info = (PupilInfo)obj;
                if (info != null) {
                    Intent intent = new Intent(MineTwoLevelPupilActivity.this, ChattingOtherInfo.class);
                    intent.putExtra("user_name", info.name);
                    startActivity(intent);
                }
            }
        });
    }

    private void initPullLabels() {
        // The flags pick which end of the list to label: (true, false) is the pull-down header,
        // (false, true) the pull-up footer.
        ILoadingLayout startLabels = pullRefreshListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("加载中...");
        startLabels.setReleaseLabel("下拉刷新");
        startLabels.setPullLabel("下拉刷新");

        ILoadingLayout endLabels = pullRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setReleaseLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载更多");
        endLabels.setPullLabel("");
    }

    /**
     * Builds and sends one page request; both page and count go out as strings, and the stored
     * user id is passed as both the first and fourth argument.
     */
    private void loadList(String page, String count) {
        ExpandTwoListRequest request = new ExpandTwoListRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                page, count,YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://app.example/api/expand.php");
        request.setSuccessListener(new ExpandTwoListRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    // The response is read as {"data":{"list":[...]}}; org.json's getString throws
                    // when a key is missing, which ends the loop, and any items added before that
                    // stay in dataList.
                    String data = JsonHelper.getStringField(response, "data");
                    String list = JsonHelper.getStringField(data, "list");

                    JSONArray jsonArray = new JSONArray(list);
                    for (int i=0; i<jsonArray.length(); i++)
                    {
                        PupilInfo info = new PupilInfo();
                        JSONObject jsonObject;
                        jsonObject = (JSONObject)jsonArray.get(i);
                        info.id = jsonObject.getString("id");
                        info.name = jsonObject.getString("username");
                        info.todayGold = jsonObject.getString("rewardgold");
                        info.time = jsonObject.getString("create_time");
                        info.imageUrl = jsonObject.getString("image");

                        if(!info.imageUrl.isEmpty() && !info.imageUrl.startsWith("http://")
                                && !info.imageUrl.startsWith("https://")){
                            info.imageUrl = "http://" + info.imageUrl;
                        }

                        dataList.add(info);
                    }

                    // Page 0 hands dataList to the adapter and attaches it; later pages only
                    // append to that same list and ask the adapter to redraw.
                    if (pageIndex != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setPupils(dataList);
                        pullRefreshListView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error("MineTwoLevelPupilActivi", e.toString());
                } finally {
                    // Runs after success or a parse error alike: the dialog closes, a running pull
                    // animation is stopped, and the header gets a "last updated" stamp.
                    loadingDialog.dismiss();
                    if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(MineTwoLevelPupilActivity.this,
                                System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL
                                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                        pullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
                                "最后更新:" + label);
                    }
                }
            }
        });

        request.setErrorListener(new ExpandTwoListRequest.ErrorCallback() {
            @Override
            public void onFailure(String failure) {
                // Undoes the increment from loadNextPage so the next pull-up asks for the same
                // page again; at 0 it stays 0.
                if (pageIndex > 0) {
                    pageIndex --;
                }
                try {

                    loadingDialog.dismiss();

                    // Local failure markers (empty, "noNetwork", "sendError") are handled before
                    // any JSON parsing; these returns still run the finally block.
                    if (TextUtils.isEmpty(failure)) {
                        showTipDialog("系统出错");
                        return;
                    } else if (failure.equals("noNetwork")) {
                        showTipDialog("网络出错");
                        return;
                    } else if (failure.equals("sendError")) {
                        showTipDialog("请求失败");
                        return;
                    }

                    String code = JsonHelper.getStringField(failure,
                            "code");

                    // Code 500: stop loading more pages and show the empty view or the list footer
                    if ("500".equals(code)) {
                        pullRefreshListView
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        if (dataList.isEmpty()) {
                            pullRefreshListView.setEmptyView(emptyView);
                        } else {
                            listView.addFooterView(footerView);
                        }
                    } else {
                        // Any other code shows the server's "message" if there is one, otherwise
                        // the raw failure text.
                        String message = JsonHelper.getStringField(failure,
                                "message");
                        if (!TextUtils.isEmpty(message)) {
                            showTipDialog(message);
                        } else {
                            showTipDialog(failure);
                        }
                    }

                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    LogUtils.error("MineTwoLevelPupilActivi", e.toString());
                } finally {
                    if (pullRefreshListView != null && pullRefreshListView.isRefreshing()) {
                        pullRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

}
