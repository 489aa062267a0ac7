/*
 * Shows a list of WithdrawLineInfo entries from SendeeListRequest. The list is fetched with
 * position "-1" and an empty order number on create, on pull-to-refresh and on error retry. The
 * "data" JSON array is turned into entries held in lineInfos and shown through
 * LineSelectedAdapter. Tapping an entry opens WithDrawActivity for a result, and a RESULT_OK from
 * it is passed on as this activity finishes. The list's empty view shows a loading state until a
 * load succeeds, or an error with a retry button.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.log.Logger;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.adapter.main.LineSelectedAdapter;
import com.syvevel.im.tryant.model.callback.ItemClickListener;
import com.syvevel.im.tryant.model.home.WithdrawLineInfo;
import com.syvevel.im.tryant.request.SendeeListRequest;
import com.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择要提现的路线
 */

public class GoldLineActivity extends AppCompatActivity {

    private static final String TAG = "GoldLineActivity";

    private ListView listView;
    private ImageView backImg;
    private QMUIEmptyView emptyView;
    private QMUIPullRefreshLayout refreshLayout;

    private LineSelectedAdapter adapter;
    /**
     * The same list object is cleared and refilled on each successful load, then handed to the
     * adapter.
     */
    private List<WithdrawLineInfo> lineInfos;
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) //透明状态栏
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_gold_line_selected);
        initLoadingDialog();
        initViews();
        // initViews must run before loadLines because the callbacks use lineInfos, adapter,
        // emptyView and refreshLayout, all created there.
        loadLines("-1", "");
        initListeners();
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        backImg = findViewById(R.id.back_img);
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.pull_refresh_layout);

        // The list shows emptyView whenever the adapter has no rows. show(true) starts it in its
        // loading state.
        listView.setEmptyView(emptyView);
        emptyView.show(true);

        backImg.setClickable(true);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lineInfos = new ArrayList<>();
        adapter = new LineSelectedAdapter(this);
    }

    private void initLoadingDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中...")
                .create();
    }

    /**
     * Replaces the loading state with an error message and a retry button that repeats the same
     * query.
     */
    private void showLoadError() {
        emptyView.show(false, "加载失败", "请检测网络是否能正常连接",
                "点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets the view from the error state to loading before the reload
                        // starts.
                        emptyView.hide();
                        emptyView.show(true);
                        loadLines("-1", "");
                    }
                });
    }

    private void initListeners() {
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void accept(Object o) {
                // Items from the adapter are WithdrawLineInfo. Passing one through putExtra
                // requires it to be Serializable or Parcelable.
                WithdrawLineInfo lineInfo = (WithdrawLineInfo)o;
                Intent intent = new Intent(GoldLineActivity.this, WithDrawActivity.class);
                intent.putExtra("line_info", lineInfo);
                startActivityForResult(intent, 12);
            }
        });
        refreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {

            }

            @Override
            public void onMoveRefreshView(int offset) {

            }

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list with the same arguments, so there is no
                // paging.
                loadLines("-1", "");
            }
        });
    }

    private void loadLines(String position, String orderNo) {
        SendeeListRequest sendeeListRequest = new SendeeListRequest(YjbApplication.getInstance().getSpUtil().getUserId(),
                position, orderNo, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://server.example/tradeapi/destroy.php");
        sendeeListRequest.setSuccessCallback(new SendeeListRequest.SuccessCallback() {
            @Override
            public void onSuccess(String value) {
                try {
                    String data = JsonHelper.getStringField(value, "data");

                    // "data" has to be a JSON array string. Anything else throws JSONException and
                    // leads to the error view.
                    JSONArray jsonArray = new JSONArray(data);
                    // Clearing first makes a refresh replace the old rows instead of appending to
                    // them.
                    if (lineInfos != null && lineInfos.size() > 0) {
                        lineInfos.clear();
                        adapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        WithdrawLineInfo lineInfo = new WithdrawLineInfo();
                        lineInfo.name = jsonObject.getString("user_id");
                        lineInfo.minAmount = jsonObject.getString("today_num");
                        lineInfo.maxAmount = jsonObject.getString("user_name");
                        lineInfo.fee = jsonObject.getString("image");
                        lineInfo.desc = jsonObject.getString("status");
                        // isNull covers both a missing key and a JSON null. getString would throw
                        // on the first and return "null" on the second.
                        if (jsonObject.isNull("real_name")) {
                            lineInfo.limit = "";
                        } else {
                            lineInfo.limit = jsonObject.getString("real_name");
                        }
                        lineInfos.add(lineInfo);
                    }
                    adapter.setLines(lineInfos);
                    listView.setAdapter(adapter);
                    emptyView.hide();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    showLoadError();
                } finally {
                    // Ends the pull spinner on both success and parse failure, including the first
                    // load where no pull was started.
                    refreshLayout.finishRefresh();
                }
            }
        });
        sendeeListRequest.setFailureCallback(new SendeeListRequest.FailureCallback() {
            @Override
            public void onFailure(String value) {
                try {
                    showLoadError();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    refreshLayout.finishRefresh();
                }
            }
        });
        sendeeListRequest.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child that returns RESULT_OK makes this screen pass
        // RESULT_OK on and close.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
