/*
 * Shows the current user's published tasks, filtered by status, in a pull-to-refresh list loaded
 * ten per page from the server. The first reload starts when the fragment becomes visible while
 * needLoad is set; pulling down reloads from page 0 and pulling up fetches the next page.
 * requestList shares publishList, page and requestSeq with its callbacks and ignores replies to
 * superseded requests. Tapping a row opens the detail screen for request 55 and remembers the row
 * so a delete there removes it. A long press offers deletion through TaskDeleter.
 */
package com.syvevel.im.tryant.adapter.task;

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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.task.TaskDeleteDialog;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.task.MyPublishInfo;
import com.syvevel.im.tryant.module.task.TaskPublishDetailActivity;
import com.syvevel.im.tryant.request.MyPublishListLoader;
import com.syvevel.im.tryant.request.TaskDeleter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListFragment extends Fragment {

    private static final String TAG = "MyReleaseFragments";

    private PullToRefreshListView refreshListView;
    private MyPublishAdapter adapter;
    private ListView listView;
    private LinearLayout emptyView;
    private LinearLayout footerView;

    /**
     * Zero-based index of the last page requested; a failed request moves it back so the same page
     * is retried.
     */
    private int page;

    private Handler handler;

    /**
     * The same list object is handed to the adapter through setItems, so adding or removing here
     * followed by notifyDataSetChanged updates the rows.
     */
    private ArrayList<MyPublishInfo> publishList;
    /**
     * Row whose detail screen was opened last, removed when that screen reports a delete.
     */
    private MyPublishInfo selectedInfo;

    private QMUITipDialog loadingDialog;

    /**
     * Sent as the status filter of the list request; call setStatus before the first load, since
     * the field starts as null.
     */
    private String status;
    /**
     * Stays true until a page parses or the server returns an error body, so turning visible again
     * does not refetch an already loaded list.
     */
    private boolean needLoad = true;
    /**
     * Incremented for each list request; callbacks compare their captured value with it to discard
     * replies that a newer request has superseded.
     */
    private int requestSeq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The inflated root is the PullToRefreshListView itself, and the plain ListView inside it
        // receives the footer view.
        refreshListView = (PullToRefreshListView) inflater.inflate(R.layout.fragment_tryant_task_mine, container, false);
        listView = refreshListView.getRefreshableView();
        // 设置无任务view
        emptyView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_empty_view, null);
        footerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view, null);
        publishList = new ArrayList<>();
        adapter = new MyPublishAdapter(getActivity());
        initListeners();

        // The loading dialog is built once per fragment instance and reused by every request.
        if (loadingDialog == null) {
            initLoadingDialog();
        }

        Log.e(TAG, "onCreateView");
        // The tip methods post their delayed dismiss on this handler, so they depend on
        // onCreateView having run.
        handler = new Handler();
        return refreshListView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on becoming visible and only while needLoad is still true, so switching back
        // to a tab that has already loaded keeps its rows.
        if (isVisibleToUser) {
            if (needLoad) {
                reload();
            }
        }

        Log.e(TAG, "setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
    }

    public void setStatus(String status) {
        Log.e(TAG, "setStatus=" + status);
        // 我的发布
        if (TextUtils.isEmpty(status)) {
            // An empty or null status falls back to "2", labelled by the comment above as my
            // publishes.
            this.status = "2";
        } else {
            this.status = status;
        }
    }

    private void initLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new QMUITipDialog.Builder(getActivity())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("加载中...")
                    .create();
        }
    }

    /**
     * Builds a new failure tip for each call and closes it 1500 ms later through the handler.
     */
    private void showErrorTip(String msg) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                .setTipWord(msg)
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
     * Same as showErrorTip but with the success icon; deleteTask uses it after a delete.
     */
    private void showSuccessTip(String msg) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord(msg)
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
     * Clears rows, restores both pull directions (an end-of-data reply limits them to pull-down),
     * removes the end-of-list footer, and requests page "0" with size "10".
     */
    public void reload() {
        // 刷新时先把之前已加载的数据清空
        if (publishList != null && publishList.size() > 0) {
            publishList.clear();
            adapter.notifyDataSetChanged();
        }
        if (refreshListView != null) {
            refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.removeFooterView(footerView);
        }
        page = 0;
        requestList("0", "10");
    }

    /**
     * The page is advanced before the request; if it fails the error handler steps it back, so
     * page 2 requests "3" and returns to 2 on failure.
     */
    public void loadNextPage() {
        page++;
        requestList(Integer.toString(page), "10");
    }

    /**
     * Removes the row opened in the detail screen and clears selectedInfo so a later result cannot
     * remove it again.
     */
    private void onDeleteSuccess() {
        ToastUtils2.showToast(getActivity(), "删除任务成功，资金已返回！");
        if (selectedInfo != null) {
            publishList.remove(selectedInfo);
            adapter.notifyDataSetChanged();
            selectedInfo = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 55, the code used when a row is tapped, counts as a
        // delete.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 55:
                    onDeleteSuccess();
                    break;
                default:
                    break;
            }
        }
    }

    private void initListeners() {
        initRefreshLabels();
        // 下拉刷新属性
        refreshListView.setShowViewWhileRefreshing(true);
        // OnRefreshListener2 keeps the pull-down and pull-up gestures apart; when offline both end
        // the refresh animation at once so the indicator does not stay on screen.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 下拉刷新
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    reload();
                } else {
                    refreshListView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 上拉加载
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    loadNextPage();
                } else {
                    refreshListView.onRefreshComplete();
                    ToastUtils2.showToast(getActivity(), "网络连接不可用");
                }
            }
        });

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void accept(Object obj) {
                MyPublishInfo publishInfo = (MyPublishInfo) obj;
                Intent intent = new Intent(getActivity(), TaskPublishDetailActivity.class);
                intent.putExtra("task_info", publishInfo);
                // The detail screen is started for a result, and selectedInfo records the row so
                // onActivityResult knows what to remove.
                startActivityForResult(intent, 55);

                selectedInfo = publishInfo;
            }
        });

        adapter.setItemLongClickListener(new ItemLongClickListener() {
            @Override
            public void accept(Object obj) {
                final MyPublishInfo info = (MyPublishInfo) obj;
                // Deletion runs only after the user confirms in the dialog; the dialog only
                // collects that choice.
                final TaskDeleteDialog deleteDialog = new TaskDeleteDialog(getActivity(), new TaskDeleteDialog.OnDeleteListener() {
                    @Override
                    public void onDelete() {
                        deleteTask(info);
                    }
                });
                deleteDialog.setMessage("删除");
                deleteDialog.show();
            }
        });
    }

    /**
     * getLoadingLayoutProxy(true, false) addresses the pull-down header, and (false, true) the
     * pull-up footer.
     */
    private void initRefreshLabels() {
        // 设置下拉刷新文本
        ILoadingLayout startLabels = refreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新....");
        startLabels.setReleaseLabel("释放立即刷新");
        startLabels.setPullLabel("下拉刷新");
        // 设置上拉加载文本
        ILoadingLayout endLabels = refreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setReleaseLabel("释放立即加载");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setPullLabel("上拉加载");
    }

    private void requestList(String pageNum, String pageSize) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Captures this request's number; pulling down during a page-2 load raises requestSeq, so
        // the page-2 reply sees an older seq and is dropped.
        final int seq = ++requestSeq;

        MyPublishListLoader loader = new MyPublishListLoader(YjbApplication.getInstance().getSpUtil().getUserId(),
                status,
                pageNum,
                pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://server.example/api/task.php");
        loader.setSuccessListener(new MyPublishListLoader.SuccessListener() {
            @Override
            public void onSuccess(String responseStr) {
                if (seq != requestSeq) {
                    return;
                }
                try {
                    // Expects the reply as an object whose data field holds a list array of task
                    // objects. getString throws if a field is missing, which stops the loop; tasks
                    // added before that stay in the list.
                    String data = JsonHelper.getStringField(responseStr, "data");
                    String list = JsonHelper.getStringField(data, "list");
                    // 解析列表成功
                    JSONArray listJson = new JSONArray(list);
                    for (int i = 0; i < listJson.length(); i++) {
                        JSONObject eachTask = (JSONObject) listJson.get(i);
                        MyPublishInfo info = new MyPublishInfo();
                        info.id = eachTask.getString("id");
                        info.title = eachTask.getString("title");
                        info.taskIcon = eachTask.getString("task_icon");
                        info.totalNum = eachTask.getString("total_num");
                        info.completeNum = eachTask.getString("complete_num");

                        publishList.add(info);
                    }

                    // Page 0 means a reload, so the adapter is given the list and reattached;
                    // later pages only notify, since the adapter already holds publishList.
                    if (page == 0) {
                        // 第一页，说明是刚刚完成refresh
                        adapter.setItems(publishList);
                        refreshListView.setAdapter(adapter);
                    } else {
                        // 当前操作为loadMore
                        adapter.notifyDataSetChanged();
                    }

                    // 请求成功后将标志恢复成false
                    needLoad = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                } finally {
                    // Runs whether or not parsing succeeded. The refresh indicator is completed
                    // and the last-updated label stamped only when a pull gesture started this
                    // load, and only while the fragment is attached.
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                        // 更新最新刷新时间
                        if (getActivity() != null) {
                            String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            refreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                        }
                    }
                    loadingDialog.dismiss();
                }
            }
        });
        loader.setErrorListener(new MyPublishListLoader.ErrorListener() {
            @Override
            public void onError(String responseStr) {
                if (seq != requestSeq) {
                    return;
                }
                // Undoes the increment from loadNextPage so the next pull-up asks for the same
                // page again.
                if (page > 0) {
                    page--;
                }
                try {
                    loadingDialog.dismiss();
                    // The loader reports transport failures as empty, "noNetwork" or "sendError";
                    // any other value is read as a JSON error body from the server.
                    if (TextUtils.isEmpty(responseStr)) {
                        // 系统出错
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(responseStr)) {
                        // 网络出错
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(responseStr)) {
                        // 请求失败
                        showErrorTip("请求失败");
                    } else {
                        // 服务端错误
                        // {"message":"500","status":"0","code":"500"}
                        // 请求成功以后不再需要请求，否则会一直请求二次
                        needLoad = false;
                        String message = JsonHelper.getStringField(responseStr, "message");
                        String code = JsonHelper.getStringField(responseStr, "code");
                        // Code "500" is treated as no more data: an empty first page shows the
                        // empty view, otherwise the end footer is added. In both cases pull-up is
                        // turned off until reload restores both modes and removes the footer.
                        if ("500".equals(code)) {
                            // 没有数据
                            if (publishList.isEmpty()) {
                                // 没有数据，显示空页面
                                refreshListView.setEmptyView(emptyView);
                            } else {
                                // 没有更多数据，不可再加载more
                                listView.addFooterView(footerView);
                            }
                            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                showErrorTip(message);
                            } else {
                                showErrorTip("系统出错");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                    loadingDialog.dismiss();
                } finally {
                    // Ends the refresh animation on every error path, including a failure while
                    // reading the error body.
                    if (refreshListView != null && refreshListView.isRefreshing()) {
                        refreshListView.onRefreshComplete();
                    }
                }
            }
        });
        loader.request();
    }

    /**
     * Shows the loading dialog, asks the server to delete the task by id, and on success removes
     * info from publishList and redraws the rows.
     */
    private void deleteTask(final MyPublishInfo info) {
        loadingDialog.show();

        TaskDeleter deleter = new TaskDeleter(YjbApplication.getInstance().getSpUtil().getUserId(),
                info.id,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://server.example/api/task.php");
        deleter.setSuccessListener(new TaskDeleter.SuccessListener() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    loadingDialog.dismiss();
                    showSuccessTip("删除成功");
                    publishList.remove(info);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        deleter.setErrorListener(new TaskDeleter.ErrorListener() {
            @Override
            public void onError(String responseStr) {
                try {
                    loadingDialog.dismiss();
                    // Classifies failures the same way as the list request, but without the code
                    // "500" case: any server body shows its message, or a generic text when the
                    // message is empty.
                    if (TextUtils.isEmpty(responseStr)) {
                        // 系统出错
                        showErrorTip("系统出错");
                    } else if ("noNetwork".equals(responseStr)) {
                        // 网络出错
                        showErrorTip("网络出错");
                    } else if ("sendError".equals(responseStr)) {
                        // 请求失败
                        showErrorTip("请求失败");
                    } else {
                        // 服务端错误
                        // {"message":"500","status":"0","code":"500"}
                        String message = JsonHelper.getStringField(responseStr, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showErrorTip(message);
                        } else {
                            showErrorTip("系统出错");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        deleter.send();
    }
}
