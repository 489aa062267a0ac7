/*
 * Shows a paged list of trade records for one trade type, with an optional year, month and day
 * taken from the launching intent. onCreate reads those extras, picks the title from the type
 * code, requests page 1 and wires a footer button that requests the next page. loadPage sends a
 * request for 25 rows. Its success callback appends the rows to the shared trades list and
 * rebuilds the adapter. Its error callback steps the page counter back and decides whether the
 * footer button stays. The page counter, the trades list, the footer button and the single loading
 * dialog are shared by these callbacks and the click handler.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.wallet.yjbwallet.adapter.TradeAdapter;
import com.syvevel.im.module.wallet.yjbwallet.bean.TradeRecord;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.mgc.request.GoldHistoryRequest;

import java.util.ArrayList;

public class YJCTradeDetailsAc extends Activity {
    protected static final String logTag = "YJCTradeDetailsAc";
    private TextView titleText;
    private ListView listView;
    private TradeAdapter adapter;
    /**
     * The most recent request. Each loadPage call replaces it, and onDestroy cancels whichever one
     * is held at that point.
     */
    private GoldHistoryRequest request;
    private Button loadMoreButton;
    /**
     * Created only in onCreate and only when the network is reachable, so it may stay null.
     * Whichever callback runs first dismisses it and sets it to null, so later callbacks skip it.
     */
    private LoadingDialog2 loadingDialog;
    private ImageView backView;

    /**
     * Date filters read from the intent extras and passed unchanged to every page request; each is
     * null when its extra is absent.
     */
    private String year, month, day;
    /**
     * Type code from the intent extra, sent with every page request. A code other than 1 to 6 is
     * still requested but keeps the layout's default title.
     */
    private String tradeType;
    /**
     * Next page to request. It starts at 1 and only the load-more button increments it; a failed
     * load-more steps it back. Nothing here resets it.
     */
    protected int page = 1;

    private View footerView;

    /**
     * Rows from all loaded pages, in arrival order. The adapter is rebuilt over this list after
     * each successful page, and only a first-page 500 response clears it.
     */
    protected ArrayList<TradeRecord> trades = new ArrayList<TradeRecord>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.yjb_wallet_trans_details);
            listView = (ListView) findViewById(R.id.trade);
            backView = (ImageView) findViewById(R.id.wallet_back);
            titleText = (TextView) findViewById(R.id.yjb_wallet_detail_type);

            // The footer is added before any adapter is set, which ListView requires on older
            // Android versions. The callbacks later hide or show the button inside the footer; the
            // footer itself is never removed.
            footerView = View.inflate(this, R.layout.yjc_load_more, null);
            loadMoreButton = (Button) footerView.findViewById(R.id.loadmore);

            listView.addFooterView(footerView);


            // With no network no dialog is created, so loadingDialog stays null and the callbacks'
            // null checks skip dismissal.
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                loadingDialog = new LoadingDialog2(this);
                loadingDialog.setMessage("加载中,请稍后...");
                loadingDialog.setCancelable(true);
                loadingDialog.show();
            }

            Intent intent = getIntent();
            tradeType = intent.getStringExtra("type");
            year = intent.getStringExtra("year");
            month = intent.getStringExtra("month");
            day = intent.getStringExtra("day");
            Logger.log(logTag, "type==" + tradeType);
            Logger.log(logTag, "year==" + year);
            Logger.log(logTag, "month==" + month);
            Logger.log(logTag, "day==" + day);
            // 按交易类型设置标题
            if ("1".equals(tradeType)) {
                tradeType = "1";
                titleText.setText("手动挖矿明细");
            }
            if ("2".equals(tradeType)) {
                tradeType = "2";
                titleText.setText("卡挖矿明细");
            }
            if ("3".equals(tradeType)) {
                tradeType = "3";
                titleText.setText("索取明细");
            }
            if ("4".equals(tradeType)) {
                tradeType = "4";
                titleText.setText("赠出明细");
            }
            if ("5".equals(tradeType)) {
                tradeType = "5";
                titleText.setText("未到账明细");
            }
            if ("6".equals(tradeType)) {
                tradeType = "6";
                titleText.setText("提币明细");
            }

            // The first page is requested with the literal 1 and page stays at 1, so the first
            // load-more click asks for page 2.
            loadPage(tradeType, 1);

            loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled until a callback re-enables it, so a second click
                    // cannot advance page while a request is in flight.
                    page++;
                    loadMoreButton.setText("正在加载...");
                    loadMoreButton.setEnabled(false);
                    loadPage(tradeType, page);

                }
            });

            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();

                }
            });
        } catch (Exception e) {
            // Any failure during setup is only logged, and the activity stays open with whatever
            // views were already set up.
            Logger.log(logTag, "xxx" + e.toString());
        }
    }


    /**
     * 加载数据
     */
    private void loadPage(String type, int i) {
        // The page number and the fixed page size of 25 are sent as strings, together with the
        // stored user id and token.
        request = new GoldHistoryRequest(YjbApplication.getInstance().getSpUtil().getUserId(), type, String.valueOf(i), "25", YjbApplication.getInstance().getSpUtil().getToken(), "Android", year, month, day, "api/coin.php");
        request.setSuccessCallback(new GoldHistoryRequest.GoldHistorySuccessCallback() {
            @Override
            public void onSuccess(final ArrayList<TradeRecord> result) {
                try {
                    loadMoreButton.setText("加载更多");
                    loadMoreButton.setEnabled(true);
                    trades.addAll(result); // 加入到页面中
                    loadMoreButton.setVisibility(View.VISIBLE);
                    // The footer stays visible only after a full 25-row page. For example, a page
                    // of 10 rows hides it.
                    if (result.size() > 24) {
                        loadMoreButton.setText("加载更多");
                        loadMoreButton.setEnabled(true);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                    // Each success sets a new adapter over the same list instead of notifying the
                    // old one. The selection then moves to the last row, so after two full pages
                    // it lands on row 50.
                    adapter = new TradeAdapter(YJCTradeDetailsAc.this, trades);
                    listView.setAdapter(adapter);
                    listView.setSelection(trades.size() - 1);
                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });
        request.setErrorCallback(new GoldHistoryRequest.GoldHistoryErrorCallback() {
            @Override
            public void onError(String result) {
                // Only a load-more page that is still the current page is stepped back, so the
                // next click asks for the same page again. For example, page 2 fails, page goes
                // back to 1, and the next click requests 2 again. A failed page 1 is not stepped
                // back.
                if (i > 1 && i == page) {
                    page--;
                }
                try {
                    String error_code = JsonHelper.getString2(result, "code");
                    // Code "500" means no data. On the first page the list is cleared; on later
                    // pages the footer is hidden before the footer check below.
                    if (error_code.equals("500")) {
                        if (i == 1) {
                            Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                            loadMoreButton.setVisibility(View.GONE);
                            if (!trades.isEmpty()) {
                                trades.clear();
                            }
                            loadMoreButton.setText("加载更多");
                            loadMoreButton.setEnabled(true);
                            // trades was just cleared, so this check takes the hiding branch.
                            if (trades.size() > 24) {
                                loadMoreButton.setText("加载更多");
                                loadMoreButton.setEnabled(true);
                            } else {
                                loadMoreButton.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            loadMoreButton.setVisibility(View.GONE);
                        }

                    } else {
                        // For other codes the button is made visible, but the size check below
                        // decides. With 25 rows loaded it stays and is re-enabled for a retry;
                        // with fewer than 25 rows it is hidden.
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }
                    loadMoreButton.setText("加载更多");
                    loadMoreButton.setEnabled(true);
                    if (trades.size() > 24) {
                        loadMoreButton.setText("加载更多");
                        loadMoreButton.setEnabled(true);
                    } else {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Logger.log(logTag, e.toString());
                } finally {
                    // Dismissal runs in finally, so the dialog closes even if parsing the error or
                    // updating the views throws.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });
        request.startRequest();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and dismisses any dialog still showing, so neither outlives
        // the activity.
        if (request != null) {
            request.cancelRequest();
            request = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
