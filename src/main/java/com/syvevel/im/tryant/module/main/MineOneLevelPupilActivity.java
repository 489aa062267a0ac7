/*
 * Lists the signed-in user's first-level pupils page by page in a pull-to-refresh list, and opens
 * ChattingOtherInfo for a tapped pupil. onCreate builds the views, the dialogs, the shared pupils
 * list and the adapter, then calls reload, which resets paging and fetches page 0. Pulling down
 * calls reload again, and pulling up calls loadNextPage. Both reach loadPupils: its success
 * callback appends parsed rows, and its failure callback shows a tip, treats code 500 as the end
 * of data and steps pageIndex back.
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
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.friendinfoset.ChattingOtherInfo;
import com.syvevel.im.tryant.adapter.main.PupilAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.PupilInfo;
import com.syvevel.im.tryant.request.ExpandListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineOneLevelPupilActivity extends Activity {
    private static final String TAG = "MineOneLevelPupilActivi";
    private ImageView backButton;
    /**
     * Zero-based page last requested. loadNextPage raises it before sending, and the failure
     * callback lowers it again when it is non-zero.
     */
    private int pageIndex;
    private PullToRefreshListView pullListView;
    private static final int PAGE_SIZE = 10;
    private ListView listView;
    private QMUITipDialog loadingDialog;
    private Handler handler;
    private PupilAdapter adapter;

    /**
     * 空布局
     */
    private LinearLayout emptyView;
    /**
     * 无更多数据提示
     */
    private LinearLayout footerView;

    /**
     * Shared row list. reload clears it and each successful reply appends to it. The failure
     * callback checks whether it is empty to choose between the empty view and the footer.
     */
    private ArrayList<PupilInfo> pupils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置成竖屏显示
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Android 4.4 及以上使用半透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The window feature and flags above must come before this, because requestWindowFeature
        // fails once content has been added.
        setContentView(R.layout.activity_mine_onepupil);

        initViews();

        // The handler, the loading dialog, the list and the adapter must exist before reload shows
        // the dialog and before initListeners attaches the item click listener, so this order
        // matters.
        handler = new Handler();

        initLoadingDialog();

        pupils = new ArrayList<>();
        adapter = new PupilAdapter(this);

        initListeners();

        reload();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_mine);
        pullListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);

        // Both views are inflated without a parent and attached only on a 500 reply: the empty
        // view when no rows are loaded, the footer when rows are already loaded.
        emptyView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer_view, null);
        listView = pullListView.getRefreshableView();

        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    /**
     * Shows a failure-style dialog and dismisses it 1500 ms later through the shared handler.
     */
    private void showTip(String tip) {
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

    /**
     * Starts over from page 0. It shows the loading dialog, empties the list, removes the
     * end-of-data footer and re-enables both pull directions, which a 500 reply may have narrowed
     * to pull-down only.
     */
    private void reload() {
        loadingDialog.show();
        if (pupils != null && pupils.size() > 0) {
            pupils.clear();
            adapter.notifyDataSetChanged();
        }
        listView.removeFooterView(footerView);
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pageIndex = 0;
        loadPupils(String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
    }

    /**
     * 加载更多数据
     */
    private void loadNextPage() {
        // The pre-increment stores the new page before sending, so from pageIndex 0 the request
        // asks for page "1". Unlike reload, this shows no loading dialog.
        loadPupils(Integer.toString(++pageIndex), String.valueOf(PAGE_SIZE));
    }

    private void initListeners() {
        initPullLabels();

        pullListView.setShowViewWhileRefreshing(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            /**
             * 下拉刷新数据
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network no request is sent, so onRefreshComplete is called here to end
                // the pull, since no callback will end it.
                if (NetworkUtils.isNetworkAvailable(MineOneLevelPupilActivity.this)) {
                    reload();
                } else {
                    pullListView.onRefreshComplete();
                    showTip("网络出错");
                }
            }

            /**
             * 上拉加载更多
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(MineOneLevelPupilActivity.this)) {
                    loadNextPage();
                } else {
                    pullListView.onRefreshComplete();
                    showTip("网络出错");
                }
            }
        });


        // A null item is ignored. Otherwise the pupil's name is passed to ChattingOtherInfo under
        // the key "user_name".
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object obj) {
                PupilInfo pupil = (PupilInfo) obj;
                if (pupil != null) {
                    Intent intent = new Intent(MineOneLevelPupilActivity.this, ChattingOtherInfo.class);
                    intent.putExtra("user_name", pupil.name);
                    startActivity(intent);
                }
            }
        });
    }

    private void initPullLabels() {
        // The (true, false) proxy holds the pull-down header labels and the (false, true) proxy
        // holds the pull-up footer labels. The footer's pull label is empty.
        ILoadingLayout refreshLabels = pullListView.getLoadingLayoutProxy(true, false);
        refreshLabels.setRefreshingLabel("加载中...");
        refreshLabels.setReleaseLabel("下拉刷新");
        refreshLabels.setPullLabel("下拉刷新");

        ILoadingLayout loadMoreLabels = pullListView.getLoadingLayoutProxy(false, true);
        loadMoreLabels.setReleaseLabel("上拉加载更多");
        loadMoreLabels.setRefreshingLabel("正在加载更多");
        loadMoreLabels.setPullLabel("");
    }

    /**
     * 加载一级徒弟
     */
    private void loadPupils(String pageIndex, String pageSize) {
        // The parameters shadow the field of the same name, so the callbacks use
        // MineOneLevelPupilActivity.this.pageIndex for the activity's page.
        ExpandListRequest request = new ExpandListRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(), pageIndex, pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "http://service.example/api/expand.php");
        request.setSuccessListener(new ExpandListRequest.SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Expects {"data":{"list":[{...}]}}. getString throws on any missing key,
                    // which ends parsing at that element.
                    String jsonStr = JsonHelper.getStringField(data, "data");
                    jsonStr = JsonHelper.getStringField(jsonStr, "list");
                    JSONArray array = new JSONArray(jsonStr);
                    for (int i = 0; i < array.length(); i++) {
                        PupilInfo pupil = new PupilInfo();
                        JSONObject object = (JSONObject) array.get(i);
                        pupil.id = object.getString("id");
                        pupil.name = object.getString("username");
                        pupil.todayGold = object.getString("rewardgold");
                        pupil.totalGold = object.getString("sumgold");
                        pupil.time = object.getString("invite_time");
                        pupil.userId = object.getString("user_id");
                        pupil.imageUrl = object.getString("image");
                        if (pupil.imageUrl != null && !pupil.imageUrl.isEmpty() && !pupil.imageUrl.startsWith("http://")
                                && !pupil.imageUrl.startsWith("https://")) {
                            pupil.imageUrl = "http://" + pupil.imageUrl;
                        }
                        pupils.add(pupil);
                    }

                    // Page 0 binds the rows to the adapter and attaches it. Later pages only
                    // append to pupils and notify the adapter that is already set.
                    if (MineOneLevelPupilActivity.this.pageIndex != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setPupils(pupils);
                        pullListView.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    // A parse error is only logged, and rows appended before the failing element
                    // stay in the list.
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                } finally {
                    // This runs after success and after a parse error alike. The last-updated
                    // label in the header is refreshed only while a pull is in progress.
                    loadingDialog.dismiss();
                    if (pullListView != null && pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(MineOneLevelPupilActivity.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        pullListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });

        request.setErrorListener(new ExpandListRequest.ErrorCallback() {
            @Override
            public void onFailure(String message) {
                // Failure text is checked in this order: empty text, the "noNetwork" and
                // "sendError" values, a JSON reply whose code is "500", and a JSON reply with a
                // non-empty message. If none match, the raw text is shown.
                try {
                    loadingDialog.dismiss();
                    if (TextUtils.isEmpty(message)) {
                        showTip("系统出错");
                        return;
                    }
                    if (message.equals("noNetwork")) {
                        showTip("网络出错");
                        return;
                    }
                    if (message.equals("sendError")) {
                        showTip("请求失败");
                        return;
                    }
                    // Code "500" is treated as no more data. Pull-up is turned off, an empty list
                    // gets the empty view, and a filled list gets the end-of-data footer.
                    if ("500".equals(JsonHelper.getStringField(message, "code"))) {
                        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        if (pupils.isEmpty()) {
                            pullListView.setEmptyView(emptyView);
                        } else {
                            listView.addFooterView(footerView);
                        }
                        return;
                    }
                    String tip = JsonHelper.getStringField(message, "message");
                    if (!TextUtils.isEmpty(tip)){
                        showTip(tip);
                        return;
                    }
                    showTip(message);
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                } finally {
                    // This block also runs after each early return above. A failure while loading
                    // page 2 leaves pageIndex at 1, so the next pull-up asks for page 2 again.
                    if (pullListView != null && pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                    }

                    if (MineOneLevelPupilActivity.this.pageIndex != 0) {
                        MineOneLevelPupilActivity.this.pageIndex--;
                    }
                }
            }
        });
        request.send();
    }
}
