/*
 * Shows the stored user's account records as a paged list, loading 25 per page from the
 * api/unionpay.php endpoint through AccountDetailRequest. onCreate asks for page 1, and each tap
 * on the load-more button raises pageIndex and asks for the next page. The list callback merges
 * results into the shared records list and rebuilds the adapter. The error callback rolls back
 * pageIndex and decides whether the button stays. The button is offered again only when a page, or
 * the whole list, holds more than 24 records, which suggests another full page of 25 may follow.
 */
package com.syvevel.im.module.finance.ui.activity.wallet;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.YJBGridView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.finance.model.AccountDetailInfo;
import com.syvevel.im.module.finance.ui.adapter.FinanceDetailAdapter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.finance.payout.AccountDetailRequest;

import java.util.ArrayList;

public class FinanceAccountDetailAc extends AppCompatActivity implements View.OnClickListener{
    private String                 TAG = FinanceAccountDetailAc.class.getSimpleName();
    private ImageView              backButton;
    private Button                 loadMoreButton;
    private YJBGridView            listView;
    /**
     * Holds every loaded record across pages. It is cleared only when page 1 succeeds, or when
     * page 1 fails with code 500.
     */
    private ArrayList<AccountDetailInfo> records = new ArrayList<AccountDetailInfo>();
    private FinanceDetailAdapter   adapter;
    /**
     * Sent as text to loadRecords on each load-more click; nothing shown changes it from 0.
     */
    private int                    sinceId = 0;
    /**
     * Number of the last page asked for, starting at 1. It is raised before each load-more request
     * and lowered again if that request fails.
     */
    private int                    pageIndex = 1;
    private SharePreferenceUtil spUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_finance_detail);
        setTranslucentStatus(true);
        initViews();

        // The first load asks for page 1, so the list callback replaces the records rather than
        // appending to them.
        loadRecords("0", 1);
    }

    private void initViews() {
        backButton     = (ImageView)  findViewById(R.id.finance_detail_back);
        listView       = (YJBGridView) findViewById(R.id.finance_detail_listview);
        loadMoreButton = (Button)findViewById(R.id.finance_detail_loadmore);
         spUtil = YjbApplication.getInstance().getSpUtil();

        // Hidden until the first page arrives, so it can't be tapped before there is anything to
        // page from.
        loadMoreButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        loadMoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finance_detail_back:
                this.finish();
                break;

            case R.id.finance_detail_loadmore:
                // The field is raised before the request so the error callback can compare the
                // failing page against it; a tap after page 1 sends page 2.
                pageIndex++;
                loadRecords(String.valueOf(sinceId), pageIndex);
                // The button is disabled right after sending so repeated taps don't skip pages;
                // one of the callbacks re-enables it or hides it.
                loadMoreButton.setText("正在加载...");
                loadMoreButton.setEnabled(false);
                break;
        }
    }

    /**
     * The parameters shadow the fields, so each callback sees the page it asked for even if the
     * field has moved on. The page size "25" pairs with the size > 24 checks below.
     */
    private void loadRecords(final String sinceId, final int pageIndex) {
        try {
            AccountDetailRequest accountDetailRequest = new AccountDetailRequest(spUtil.getUserIdentifier(), spUtil.getUserId(), String.valueOf(pageIndex), "25", spUtil.getUserId(), "Android", "api/unionpay.php");
            accountDetailRequest.setListListener(new AccountDetailRequest.ListCallback() {
                @Override
                public void onList(ArrayList<AccountDetailInfo> list) {
                    if (pageIndex == 1) {
                        FinanceAccountDetailAc.this.records.clear();
                    }
                    FinanceAccountDetailAc.this.records.addAll(list);
                    loadMoreButton.setVisibility(View.VISIBLE);
                    // A new adapter is built over the same list each time. The selection then
                    // moves to the last record so the list is scrolled to its end.
                    adapter = new FinanceDetailAdapter(FinanceAccountDetailAc.this, FinanceAccountDetailAc.this.records);
                    listView.setAdapter(adapter);
                    listView.setSelection(FinanceAccountDetailAc.this.records.size() - 1);
                    if (sinceId.equals("0") && pageIndex != 1) {

                    }

                    // A full page of 25 suggests more records remain. For example, page 1 with 25
                    // items keeps the button, and page 2 with 10 items hides it.
                    if (list.size() > 24) {
                        loadMoreButton.setText("加载更多");
                        loadMoreButton.setEnabled(true);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                }
            });
            accountDetailRequest.setErrorListener(new AccountDetailRequest.ErrorCallback() {
                @Override
                public void onError(String error) {
                    // Only the latest request rolls back the counter, and page 1 never drops below
                    // 1. If page 3 fails while the field is 3, the field drops to 2, so the next
                    // tap asks for page 3 again.
                    if (pageIndex > 1 && pageIndex == FinanceAccountDetailAc.this.pageIndex) {
                        FinanceAccountDetailAc.this.pageIndex--;
                    }
                    // Code 500 is handled as no records. On page 1 the list is emptied and the
                    // adapter, if one exists, is told to redraw.
                    if (JsonHelper.getString2(error, "code").equals("500")) {
                        if (pageIndex == 1) {
                            Toast.makeText(FinanceAccountDetailAc.this.getApplicationContext(),"暂无数据", Toast.LENGTH_SHORT).show();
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
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }

                    // The total record count has the final say over the button. If page 2 fails
                    // with another code, 25 records remain and the button returns enabled; a
                    // failed first page leaves none and hides it.
                    if (FinanceAccountDetailAc.this.records.size() > 24) {
                        loadMoreButton.setText("加载更多");
                        loadMoreButton.setEnabled(true);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                }
            });
            accountDetailRequest.send();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "doTask Exception=" + e.toString());
        }
    }

    /**
     * Sets or clears only the translucent-status bit, leaving the other window flags alone. The
     * attributes are then reapplied so the change takes effect.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
