/*
 * Shows the current user's published CPC tasks in a pull-to-refresh list, loading ten per page and
 * letting the user open or delete a task. Pulling down calls reload, which clears the list and
 * restarts at page 0. Pulling up calls loadMore, which moves to the next page and appends. The
 * handlers in loadTasks parse items into tasks and attach the adapter on the first page. On a
 * failed request they step page back, so the next pull asks for that page again. onCreateView must
 * run before any load, because loads use the views, dialog and handler it creates.
 */
package com.syvevel.im.tryant.adapter.cpc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.CpcPublishAdapter;
import com.syvevel.im.tryant.customview.task.TaskDeleteDialog;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.cpc.CpcPublishItem;
import com.syvevel.im.tryant.module.cpc.CpcPublishDetailActivity;
import com.syvevel.im.tryant.request.DeleteMyPublishRequest;
import com.syvevel.im.tryant.request.MyPublishListRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPublishCheckFragment extends Fragment {

    private static final String logTag = "MyPublishCheckFragment";
    private Handler handler;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private LinearLayout emptyView;
    private LinearLayout footerView;
    /**
     * Filled in place and passed to adapter.setItems on page 0; later pages and removals only call
     * notifyDataSetChanged.
     */
    private ArrayList<CpcPublishItem> tasks;
    /**
     * Task opened by the last row tap, kept so that a successful return from the detail screen can
     * remove it from the list.
     */
    private CpcPublishItem selectedTask;
    private CpcPublishAdapter adapter;
    private QMUITipDialog loadingDialog;

    /**
     * Zero-based page index sent as pageNo. reload sets it to 0, loadMore increments it before
     * sending, and rollBackPage undoes that increment on failure.
     */
    private int page;
    private String type;
    /**
     * Stays true until a load either parses successfully or gets a server error body; while it is
     * true, becoming visible triggers reload.
     */
    private boolean needLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        pullListView = (PullToRefreshListView) inflater.inflate(R.layout.fragment_tryant_cpc_mine, container, false);
        // listView is the inner ListView and is used to add and remove the footer; the empty view
        // is set on the outer pull view.
        listView = pullListView.getRefreshableView();

        // Both views are inflated once and reused; the error handler attaches one of them when the
        // server reports that there are no more items.
        emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);

        tasks = new ArrayList<>();
        // The adapter is created here but is attached to the list only after the first page
        // arrives.
        adapter = new CpcPublishAdapter(getActivity());

        setupListView();
        if (loadingDialog == null) {
            createLoadingDialog();
        }

        Log.e(logTag, "onCreateView");

        // Created on the thread running onCreateView, so the delayed tip dismissals run on that
        // same thread.
        handler = new Handler();
        return pullListView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(logTag, "onActivityCreated");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads when the fragment first becomes visible, and again on later visibility changes as
        // long as no load has set needLoad to false.
        if (isVisibleToUser && needLoad) {
            reload();
        }
    }

    public void setType(String type) {
        // A null or empty type falls back to "2". type is sent with every list request and parsed
        // with Integer.parseInt onto each item, so setType must give a numeric value before the
        // first load.
        if (TextUtils.isEmpty(type)) {
            this.type = "2";
        } else {
            this.type = type;
        }
    }

    private void createLoadingDialog() {
        // Builds the shared loading dialog once; loadTasks and deleteTask show and dismiss this
        // same instance.
        if (loadingDialog == null) {
           loadingDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载中...")
                    .create();
        }
    }

    private void showErrorTip(String text) {
        // Each call builds its own tip and posts its dismissal 1500 ms later on handler, so
        // overlapping calls each close their own dialog.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(text)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    private void showSuccessTip(String text) {
        // Same timing as showErrorTip, but with the success icon.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(text)
                .create();
        tipDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipDialog.dismiss();
            }
        }, 1500);
    }

    public void reload() {
        // Existing rows are cleared before the request so that page 0 replaces them instead of
        // being appended.
        if (tasks != null && tasks.size() > 0) {
            tasks.clear();
            adapter.notifyDataSetChanged();
        }
        if (pullListView != null) {
            // Reverses what an end-of-list reply did: pulling up is turned back on and the footer
            // is taken off.
            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.removeFooterView(footerView);
        }
        page = 0;
        // Page 0 with size 10; the success handler sees page == 0 and binds the adapter again.
        loadTasks("0", "10");
    }

    public void loadMore() {
        // The page is advanced before the request is sent. If the request fails, rollBackPage
        // undoes this: page 2 fails, drops back to 1, and the next pull-up asks for 2 again.
        page += 1;
        loadTasks(Integer.toString(page), "10");
    }

    /**
     * Steps back to the previous page after a failed pull-up, so the same page is asked for again.
     */
    private void rollBackPage() {
        // Never goes below 0, so a failed first load keeps page at 0.
        if (page > 0) {
            page -= 1;
        }
    }

    private void removeSelectedTask() {
        // Null when nothing was opened or the task was already removed, so a repeated result does
        // nothing.
        if (selectedTask != null) {
            tasks.remove(selectedTask);
            adapter.notifyDataSetChanged();
            selectedTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 55, the code the row-tap handler passes, removes the
        // opened task; any other result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 55:
                    removeSelectedTask();
                    break;
                default:
                    break;
            }
        }
    }

    private void setupListView() {
        setupPullLabels();

        pullListView.setShowViewWhileRefreshing(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both refresh callbacks check connectivity first. Without a network the refresh
                // is ended, a tip is shown and the list is left as it is.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reload();
                } else {
                    pullListView.onRefreshComplete();
                    showErrorTip("网络出错");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadMore();
                } else {
                    pullListView.onRefreshComplete();
                    showErrorTip("网络出错");
                }
            }
        });
        // startActivityForResult returns at once, so selectedTask is already set when the result
        // comes back to onActivityResult.
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object item) {
                CpcPublishItem task = (CpcPublishItem) item;
                Intent intent = new Intent(getActivity(), CpcPublishDetailActivity.class);
                intent.putExtra("task_id", task.id);
                startActivityForResult(intent, 55);
                selectedTask = task;
            }
        });
        // A long press asks for confirmation first; only the dialog's delete action sends the
        // delete request for that task.
        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object item) {
                final CpcPublishItem task = (CpcPublishItem) item;
                TaskDeleteDialog dialog = new TaskDeleteDialog(getActivity(),
                        new TaskDeleteDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteTask(task);
                    }
                });
                dialog.setMessage("删除");
                dialog.show();
            }
        });
    }

    private void setupPullLabels() {
        // (true, false) selects the pull-down header labels, and (false, true) selects the pull-up
        // footer labels.
        ILoadingLayout topLabels = pullListView.getLoadingLayoutProxy(true, false);
        topLabels.setRefreshingLabel("正在刷新....");
        topLabels.setReleaseLabel("释放立即刷新");
        topLabels.setPullLabel("下拉刷新");

        ILoadingLayout bottomLabels = pullListView.getLoadingLayoutProxy(false, true);
        bottomLabels.setReleaseLabel("释放立即加载");
        bottomLabels.setRefreshingLabel("正在加载...");
        bottomLabels.setPullLabel("上拉加载");
    }

    private void loadTasks(String pageNo, String pageSize) {
        // The dialog is shown only if it has already been built.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        MyPublishListRequest request = new MyPublishListRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                type,
                pageNo,
                pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://server.example/api/cpcclick.php");

        request.setSuccessListener(new MyPublishListRequest.SuccessListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The reply is read as data.list, a JSON array; a missing field or a value
                    // that is not an array throws, and the catch below handles it. Items added
                    // before the throw remain in tasks.
                    String info = JsonHelper.getStringField(data, "data");
                    String listJson = JsonHelper.getStringField(info, "list");
                    JSONArray jsonArray = new JSONArray(listJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);

                        CpcPublishItem task = new CpcPublishItem();
                        // getString throws when a key is missing, so one incomplete item stops
                        // parsing of the rest of the page.
                        task.id = object.getString("adv_id");
                        task.title = object.getString("adv_title");
                        task.gold = object.getString("gold_one");
                        task.iconUrl = object.getString("adv_icon");
                        task.totalNum = object.getString("total_num");
                        task.completeNum = object.getString("complete_num");
                        task.leftoverNum = object.getString("leftover_num");
                        task.frozen = object.getString("froze");
                        // Every item is stamped with this fragment's type.
                        task.type = Integer.parseInt(type);

                        tasks.add(task);
                    }
                    // The first page binds the adapter to the list; later pages only append to
                    // tasks and ask for a redraw.
                    if (page == 0) {
                        adapter.setItems(tasks);
                        pullListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Set only after a successful parse, so a failed parse lets the next
                    // visibility change try again.
                    needLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(logTag, e.toString());
                } finally {
                    // Ends the pull animation only when one is running and stamps the header with
                    // the time of this update.
                    if (pullListView != null && pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();

                        // The fragment may have been detached while the request ran, and
                        // formatting needs a Context, so the label is skipped in that case.
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(
                                    getActivity(),
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);

                            pullListView.getLoadingLayoutProxy(true, false)
                                    .setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                    loadingDialog.dismiss();
                }
            }
        });
        request.setErrorListener(new MyPublishListRequest.ErrorListener() {
            @Override
            public void onError(String data) {
                try {
                    loadingDialog.dismiss();
                    // Empty data, "noNetwork" and "sendError" are handled as send failures: the
                    // page steps back and needLoad stays true, so becoming visible again retries.
                    if (TextUtils.isEmpty(data)) {
                        rollBackPage();
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(data)) {
                        rollBackPage();
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(data)) {
                        rollBackPage();
                        showErrorTip("请求失败");
                    } else {
                        // Any other text is read as a server reply in JSON with code and message
                        // fields, and it counts as a completed load.
                        needLoad = false;

                        String message = JsonHelper.getStringField(data, "message");
                        String errorCode = JsonHelper.getStringField(data, "code");
                        // Code "500" ends paging. With no rows yet the empty view is shown;
                        // otherwise the footer is added. Pulling up is then turned off until
                        // reload turns it back on.
                        if ("500".equals(errorCode)) {
                            if (tasks.isEmpty()) {
                                pullListView.setEmptyView(emptyView);
                            } else {
                                listView.addFooterView(footerView);
                            }
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // For other codes the page step is undone and the server's message is
                            // shown, or the raw reply if there is no message.
                            rollBackPage();
                            if (!TextUtils.isEmpty(message)) {
                                showErrorTip(message);
                            } else {
                                showErrorTip(data);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(logTag, e.toString());
                    loadingDialog.dismiss();
                } finally {
                    // Runs for every outcome so that the pull animation stops after an error too.
                    if (pullListView != null && pullListView.isRefreshing()) {
                        pullListView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

    private void deleteTask(final CpcPublishItem task) {
        // Uses the same loading dialog as list loads.
        loadingDialog.show();
        DeleteMyPublishRequest request = new DeleteMyPublishRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                task.id,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://server.example/api/cpcclick.php");
        request.setSuccessCallback(new DeleteMyPublishRequest.SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    loadingDialog.dismiss();
                    // Whatever the reply holds, the same success tip is shown and the task is then
                    // removed locally.
                    if (TextUtils.isEmpty(data)) {
                        showSuccessTip("删除成功，剩余资金已返回");
                    } else {
                        String message = JsonHelper.getStringField(data, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showSuccessTip("删除成功，剩余资金已返回");
                        } else {
                            showSuccessTip("删除成功，剩余资金已返回");
                        }
                    }
                    // The row is removed by object, the same instance the long press passed in,
                    // and the list is redrawn without a reload.
                    tasks.remove(task);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(logTag, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        request.setFailureCallback(new DeleteMyPublishRequest.FailureCallback() {
            @Override
            public void onFailure(String data) {
                try {
                    loadingDialog.dismiss();
                    // Failure text is matched the same way as in the list error handler, but the
                    // list and page are left unchanged.
                    if (TextUtils.isEmpty(data)) {
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(data)) {
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(data)) {
                        showErrorTip("请求失败");
                    } else {
                        String message = JsonHelper.getStringField(data, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showErrorTip(message);
                        } else {
                            showErrorTip("系统出错");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(logTag, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        request.send();
    }
}
