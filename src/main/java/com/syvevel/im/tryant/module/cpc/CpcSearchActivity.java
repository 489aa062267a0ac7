/*
 * Searches tasks and shows them in a pull-to-refresh list, in one of two modes held in searchType:
 * keyword search, started on each text change, or a price-ordered listing started by the price
 * button. Both loaders append parsed CpcTask rows to the shared items list; at pageIndex 0 the
 * adapter is given the list and attached, on later pages it is only notified. Pull-down clears the
 * list and reloads page 0, pull-up moves pageIndex forward, and a failed load steps it back.
 * Clearing the text restores the search panel and keyword mode, and tapping a row opens
 * CpcMakeTaskActivity for that task.
 */
package com.syvevel.im.tryant.module.cpc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.log.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.SelectListRequest2;
import com.syvevel.im.tryant.request.TaskOrderFetcher;
import com.syvevel.im.tryant.adapter.CpcTaskHallAdapter;
import com.json.JsonHelper;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.callback.ItemLongClickListener;
import com.syvevel.im.tryant.model.cpc.CpcTask;
import com.syvevel.im.utils.ToastUtils2;

import java.util.ArrayList;

import org.json.JSONArray;

/*
	搜索任务
 */
public class CpcSearchActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = CpcSearchActivity.class.getSimpleName();

    /**
     * Mode values are compared with equals in the text watcher and in both refresh callbacks.
     */
    private static final String SEARCH_TYPE_NORMAL = "1";
    private static final String SEARCH_TYPE_PRICE = "2";

    private TextView searchView;
    private EditText searchEdit;
    private ImageView clearImage;
    private TextView publisherView;
    private TextView priceView;
    private LinearLayout searchLayout;

    private PullToRefreshListView listView;
    private CpcTaskHallAdapter adapter;
    private String searchType;

    /**
     * One list is shared by both modes and handed to the adapter through setItems, so clearing it
     * also empties the shown rows.
     */
    private ArrayList<CpcTask> items;

    private boolean loading;
    /**
     * Zero-based page sent as pageNo; 0 also tells the success handlers to attach the adapter
     * instead of only notifying it.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_cpc_search);

        bindViews();

        // The list stays hidden until text is entered, which swaps it with searchLayout.
        listView.setVisibility(View.GONE);
        items = new ArrayList<>();
        adapter = new CpcTaskHallAdapter(this);
        searchType = SEARCH_TYPE_NORMAL;

        // Registers click listeners on the adapter, so the adapter must be created first.
        setListeners();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Drops any toast still showing when the screen is paused.
        ToastUtils2.cancelToast();
    }

    private void bindViews()
    {
        searchView = (TextView) findViewById(R.id.search_tv);
        searchEdit = (EditText) findViewById(R.id.seach_edt);
        clearImage = (ImageView) findViewById(R.id.clear_text_img);
        publisherView = (TextView) findViewById(R.id.publisher_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);

        searchEdit.setCursorVisible(true);

        searchView.setClickable(true);
        searchView.setOnClickListener(this);
        publisherView.setClickable(true);
        publisherView.setOnClickListener(this);
        priceView.setClickable(true);
        priceView.setOnClickListener(this);
        clearImage.setClickable(true);
        clearImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.clear_text_img:
                // Clearing fires onTextChanged with an empty string, which resets the panel and
                // the mode.
                searchEdit.setText("");
                break;
            case R.id.search_tv:
                finish();
                break;
            case R.id.publisher_tv:
                startActivity(new Intent(this, SearchPublisherActivity.class));
                break;
            case R.id.price_tv:
                // Set before setText so the onTextChanged that setText triggers sees price mode
                // and skips the keyword search.
                searchType = SEARCH_TYPE_PRICE;
                searchEdit.setText("价格最高");
                // Puts the cursor after the inserted text.
                searchEdit.setSelection(searchEdit.getText().toString().length());

                if (null != items && items.size() > 0)
                {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }

                pageIndex = 0;
                // Starts the price listing at page "0" with 10 rows per page.
                loadPriceResults("1", "1", "0", "10");
                break;
            default:
                break;
        }
    }

    private void setListeners()
    {
        // 监听输入内容
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An empty box shows the search panel again and cancels any toast.
                if (s.length() == 0)
                {
                    clearImage.setVisibility(View.GONE);

                    searchLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // Resetting the mode lets the next typing search by keyword again.
                    searchType = SEARCH_TYPE_NORMAL;
                    ToastUtils2.cancelToast();
                }
                else
                {
                    clearImage.setVisibility(View.VISIBLE);

                    searchLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // In price mode no text change searches, neither the inserted label nor later
                    // edits, until the box is emptied.
                    if (!searchType.equals(SEARCH_TYPE_PRICE))
                    {
                        if (null != items && items.size() > 0)
                        {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }

                        pageIndex = 0;
                        // Each keystroke sends a request, so several may be in flight at once; the
                        // success handler keeps only the reply matching the current text.
                        loadSearchResults("1", s.toString().trim(), "0", "10");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        // 监听键盘回车
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning true consumes every editor action, so the keyboard's enter key does
                // nothing more.
                return true;
            }
        });

        configureRefreshLabels();
        this.listView.setShowViewWhileRefreshing(true);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 下拉刷新
                if (NetworkUtils.isConnected(CpcSearchActivity.this))
                {
                    // Pull-down always restarts from page 0 with an empty list in the current
                    // mode.
                    if (null != items && items.size() > 0)
                    {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    pageIndex = 0;

                    if (searchType.equals(SEARCH_TYPE_NORMAL))
                    {
                        loadSearchResults("1", searchEdit.getText().toString().trim(), String.valueOf(pageIndex), "10");
                    }
                    else if (searchType.equals(SEARCH_TYPE_PRICE))
                    {
                        loadPriceResults("1", "1", String.valueOf(pageIndex), "10");
                    }
                }
                else
                {
                    // Without a network the spinner is stopped here, since no request will stop
                    // it.
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(CpcSearchActivity.this, "网络出错！");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 上拉加载
                if (NetworkUtils.isConnected(CpcSearchActivity.this))
                {
                    // Incremented before the request; the error listeners step it back if the load
                    // fails.
                    pageIndex++;
                    if (searchType.equals(SEARCH_TYPE_NORMAL))
                    {
                        loadSearchResults("1", searchEdit.getText().toString().trim(), String.valueOf(pageIndex), "10");
                    }
                    else if (searchType.equals(SEARCH_TYPE_PRICE))
                    {
                        loadPriceResults("1", "1", String.valueOf(pageIndex), "10");
                    }
                }
                else
                {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(CpcSearchActivity.this, "网络出错！");
                }
            }
        });

        adapter.setOnItemClickListener(new ItemClickListener()
        {
            @Override
            public void accept(Object item)
            {
                // The adapter is expected to pass CpcTask rows; the task id goes out under the
                // "task_id" extra.
                CpcTask info = (CpcTask) item;
                Intent intent = new Intent(CpcSearchActivity.this, CpcMakeTaskActivity.class);
                intent.putExtra("task_id", info.taskId);
                startActivity(intent);
            }
        });

        adapter.setOnItemLongClickListener(new ItemLongClickListener()
        {
            @Override
            public void accept(Object item)
            {

            }
        });
    }

    private void configureRefreshLabels()
    {
        // The (true, false) proxy styles the pull-down header, and (false, true) styles the
        // pull-up footer.
        ILoadingLayout pullLabels = this.listView.getLoadingLayoutProxy(true, false);
        pullLabels.setRefreshingLabel("加载中...");
        pullLabels.setReleaseLabel("下拉刷新");
        pullLabels.setPullLabel("下拉刷新");

        ILoadingLayout pullUpLabels = this.listView.getLoadingLayoutProxy(false, true);
        pullUpLabels.setReleaseLabel("上拉加载更多");
        pullUpLabels.setRefreshingLabel("正在加载更多");
        pullUpLabels.setPullLabel("");
    }

    // 按关键字搜索
    private void loadSearchResults(String activeType, String keyword, String pageNo, String pageSize)
    {
        // Sends the stored user id twice, plus the mode value, keyword, page and page size.
        SelectListRequest2 request = new SelectListRequest2(YjbApplication.getInstance().getSpUtil().getUserId(),
                activeType,
                keyword,
                pageNo,
                pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://service.example/api/cpcclick.php");
        request.setSuccessListener(new SelectListRequest2.SuccessListener()
        {
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    // A reply for a keyword that the box no longer holds is dropped, so replies to
                    // earlier keystrokes do not add their rows to the current keyword's list.
                    if (!keyword.equals(searchEdit.getText().toString().trim()))
                    {
                        // The finally block still runs after this return, so the spinner stops
                        // even for a dropped reply.
                        return;
                    }
                    String result = JsonHelper.getStringField(response, "data");
                    result = JsonHelper.getStringField(result, "list");
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        org.json.JSONObject obj = (org.json.JSONObject) jsonArray.get(i);
                        CpcTask item = new CpcTask();
                        // Keyword replies take the id from "adv_id" and carry no counts, so the
                        // counts and status are set to "0".
                        item.taskId = obj.getString("adv_id");
                        item.advTitle = obj.getString("adv_title");
                        item.advIcon = obj.getString("adv_icon");

                        item.userGoldOne = obj.getString("usergold_one");
                        item.vipGoldOne = obj.getString("vipgold_one");
                        item.totalNum = "0";
                        item.completeNum = "0";

                        item.status = "0";

                        item.publishId = obj.getString("publishid");
                        item.publisher = obj.getString("publisher");

                        items.add(item);
                    }

                    // The first page gives the list to the adapter and attaches it; later pages
                    // only refresh the rows already bound.
                    if (pageIndex == 0)
                    {
                        adapter.setItems(items);
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    Logger.log(TAG, e.toString());
                }
                finally
                {
                    // Runs after parse failures too, stopping the spinner and stamping the header
                    // with the current date and time.
                    if (null != listView && listView.isRefreshing())
                    {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(CpcSearchActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });

        request.setErrorListener(new SelectListRequest2.ErrorListener()
        {
            @Override
            public void onError(String err)
            {
                try
                {
                    String message = JsonHelper.getStringField(err, "message");
                    ToastUtils2.showToast(CpcSearchActivity.this, message);
                }
                catch (Exception e)
                {
                    Logger.log(TAG, e.toString());
                }
                finally
                {
                    // Undoes a pull-up's increment so the next pull-up asks for the same page; for
                    // example a failure at page 2 leaves pageIndex at 1. At 0 it stays 0.
                    if (pageIndex > 0)
                    {
                        pageIndex--;
                    }
                    if (null != listView && listView.isRefreshing())
                    {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        request.send();
    }

    // 价格排序
    private void loadPriceResults(String httpLy, String keyword, String pageNo, String pageSize)
    {
        // The keyword sent is always "1" from both callers, so the price listing does not depend
        // on the text box.
        TaskOrderFetcher fetcher = new TaskOrderFetcher(YjbApplication.getInstance().getSpUtil().getUserId(),
                httpLy,
                keyword,
                pageNo,
                pageSize,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "http://service.example/api/cpcclick.php");
        fetcher.setSuccessListener(new TaskOrderFetcher.SuccessListener()
        {
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    // Unlike keyword replies, these are not matched against the current text
                    // before their rows are added.
                    String result = JsonHelper.getStringField(response, "data");
                    result = JsonHelper.getStringField(result, "list");
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        org.json.JSONObject obj = (org.json.JSONObject) jsonArray.get(i);
                        CpcTask item = new CpcTask();
                        // Price replies take the id from "id" and carry real total and completed
                        // counts, but no publisher fields.
                        item.taskId = obj.getString("id");
                        item.advTitle = obj.getString("adv_title");
                        item.advIcon = obj.getString("adv_icon");
                        item.userGoldOne = obj.getString("usergold_one");
                        item.vipGoldOne = obj.getString("vipgold_one");
                        item.totalNum = obj.getString("total_num");
                        item.completeNum = obj.getString("complete_num");

                        items.add(item);
                    }

                    // Same page rule as the keyword loader: attach on page 0, notify on later
                    // pages.
                    if (pageIndex == 0)
                    {
                        adapter.setItems(items);
                        listView.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
                finally
                {
                    if (null != listView && listView.isRefreshing())
                    {
                        listView.onRefreshComplete();
                        String label = DateUtils.formatDateTime(CpcSearchActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        listView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("最后更新:" + label);
                    }
                }
            }
        });
        fetcher.setFailureListener(new TaskOrderFetcher.FailureListener()
        {
            @Override
            public void onFailure(String err)
            {
                try
                {
                    String message = JsonHelper.getStringField(err, "message");
                    ToastUtils2.showToast(CpcSearchActivity.this, message);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
                finally
                {
                    // Steps back a failed pull-up page the same way as the keyword loader.
                    if (pageIndex > 0)
                    {
                        pageIndex--;
                    }
                    if (null != listView && listView.isRefreshing())
                    {
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        // Only starts the request; the listeners above add rows or show the error.
        fetcher.fetch();
    }
}
