/*
 * A fragment that, once its view is built, sends four requests to the same trade endpoint: one
 * price quote and three lists (buy orders, sell orders and completed trades). The quote callback
 * fills the price panel and colors it by comparing the new price with the last one kept in shared
 * preferences. It also keeps the buy and sell prices that the two buttons pass to their order
 * screens. Each list response is parsed on a background AsyncTask, bound to its ListView on the UI
 * thread and sized to its full content height.
 */
package com.daltatix.four.manage.deal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.adapter.BuyInfoAdapter;
import com.syvevel.adapter.SellInfoAdapter;
import com.syvevel.adapter.TradeInfoAdapter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CodeLevelInfo;
import com.syvevel.im.bean.TextRecord;
import com.syvevel.im.server.ApiClient;
import com.syvevel.im.utils.LogUtils;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils;
import com.json.JsonHelper;
import com.syvevel.im.bean.FourFieldInfo;
import com.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views, adapters and pending requests for one created view; each list request field is
 * set back to null once its response has been handled.
 */
public class ManageDealOne extends Fragment implements View.OnClickListener {
    private View rootView;
    private Button buyButton;
    private Button sellButton;
    private SharePreferenceUtil spUtil;

    private BuyInfoAdapter buyAdapter;
    private SellInfoAdapter sellAdapter;
    private ListView listView;
    private TradeInfoAdapter submitAdapter;
    private BuyListRequest buyRequest;
    private SaleListRequest sellRequest;
    private TradeListRequest submitRequest;
    private ManageDealRequest priceRequest;
    /**
     * Latest buy and sell prices from the quote response; both stay null until it arrives, and
     * onClick then sends "0.0" in their place.
     */
    private String buyPrice;
    private String salePrice;
    private ListView buyListView;
    private ListView submitListView;
    private ListView sellListView;
    private String TAG = "ManageDealOne";


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.manage_money_deal_fragone, container, false);
        buyButton = (Button) rootView.findViewById(R.id.btn_manage_deal_buy);
        sellButton = (Button) rootView.findViewById(R.id.btn_manage_deal_sell);
        buyButton.setOnClickListener(this);
        sellButton.setOnClickListener(this);
        // Must be set before loadTradeData, which reads the user id from it for every request.
        spUtil = YjbApplication.getInstance().getSpUtil();
        loadTradeData();
        // The timer is kept on the application object, so a timer left from an earlier view
        // creation is cancelled first; otherwise each recreation would add another repeating task.
        if (YjbApplication.getInstance().mTimer != null) {
            YjbApplication.getInstance().mTimer.cancel();
        }
        YjbApplication.getInstance().mTimer = new Timer();
        // First run after 1000 ms, then every 5000 ms on the timer's own thread.
        YjbApplication.getInstance().mTimer.schedule(new UiRefreshTask(), 1000, 5000);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btn_manage_deal_buy:
                intent = new Intent(getActivity(), BuyInYJB.class);
                bundle = new Bundle();
                // The price goes inside a nested Bundle stored under the extra key "new_price", so
                // the target screen must read that Bundle first and then the string with the same
                // key.
                bundle.putString("new_price", TextUtils.isEmpty(buyPrice) ? "0.0" : buyPrice);
                intent.putExtra("new_price", bundle);
                startActivity(intent);
                break;
            case R.id.btn_manage_deal_sell:
                intent = new Intent(getActivity(), SellYJB.class);
                bundle = new Bundle();
                // Same nesting as the buy case, carrying the sell price.
                bundle.putString("new_price", TextUtils.isEmpty(salePrice) ? "0.0" : salePrice);
                intent.putExtra("new_price", bundle);
                startActivity(intent);
                break;

        }

    }

    /**
     * Builds the four requests, attaches callbacks before starting each one, and starts them one
     * after another without waiting, so their callbacks can arrive in any order. Every request
     * gets the stored user id as its first two arguments, the platform name and the same relative
     * endpoint.
     */
    private void loadTradeData() {

        buyRequest = new BuyListRequest(spUtil.getUserId(), spUtil.getUserId(), "Android", "api/trade.php");
        sellRequest = new SaleListRequest(spUtil.getUserId(), spUtil.getUserId(), "Android", "api/trade.php");
        priceRequest = new ManageDealRequest(spUtil.getUserId(), spUtil.getUserId(), "Android", "api/trade.php");
        // All view updates sit inside one try, so a parse or lookup error stops the remaining
        // updates and is swallowed.
        priceRequest.setSuccessCallback(new ManageDealRequest.SuccessCallback() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onSuccess(String json) {

                try {
                    TextView price_int = (TextView) rootView.findViewById(R.id.price_int);
                    TextView price_fraction = (TextView) rootView.findViewById(R.id.price_fraction);
                    TextView trade_amt = (TextView) rootView.findViewById(R.id.trade_amt);
                    TextView buy_price = (TextView) rootView.findViewById(R.id.buy_price);
                    TextView sale_price = (TextView) rootView.findViewById(R.id.sale_price);
                    TextView highest_price = (TextView) rootView.findViewById(R.id.highest_price);
                    TextView lowest_price = (TextView) rootView.findViewById(R.id.lowest_price);
                    TextView tv = (TextView) rootView.findViewById(R.id.time);
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.money_staus);
                    // The clock label shows the device time of the response and is set before any
                    // parsing, so it still changes when the quote fields fail to parse.
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String style = sdf.format(date);
                    tv.setText(style);

                    String new_price = JsonHelper.getString2(json, "new_price");
                    String trade_am = JsonHelper.getString2(json, "trade_amt");
                    String bug_price = JsonHelper.getString2(json, "buy_price");
                    // Kept for onClick, which forwards it to the buy screen.
                    buyPrice = bug_price;
                    String sal_price = JsonHelper.getString2(json, "sale_price");
                    salePrice = sal_price;
                    String higest_price = JsonHelper.getString2(json, "highest_price");
                    String lowes_price = JsonHelper.getString2(json, "lowest_price");
                    // compare against the last price shown to pick the trend color and icon
                    String str = spUtil.getString("new_price_tmp", "0.0");
                    // Double.valueOf throws on a null or non-numeric price, which ends the update
                    // through the catch. Example: stored "1.20" and new "1.25" give red text and
                    // the rising icon; new "1.15" gives green text and the falling icon.
                    if (Double.valueOf(new_price).compareTo(Double.valueOf(str)) > 0) {
                        price_int.setTextColor(Color.RED);
                        price_fraction.setTextColor(Color.RED);
                        imageView.setBackgroundResource(R.drawable.manage_money_up);

                    } else if (Double.valueOf(new_price).compareTo(Double.valueOf(str)) < 0) {
                        imageView.setBackgroundResource(R.drawable.falling_icon);
                        price_int.setTextColor(Color.GREEN);
                        price_fraction.setTextColor(Color.GREEN);

                    } else {
                        price_int.setTextColor(Color.RED);
                        price_fraction.setTextColor(Color.RED);
                        imageView.setBackgroundResource(R.drawable.manage_money_up);

                    }
                    // Splits new_price at the '.', so "12.345" shows as "12" and ".345". Without a
                    // dot, the fraction is shown empty.
                    String[] price_parts = new_price.split("\\.");
                    price_int.setText(price_parts[0]);
                    price_fraction.setText(price_parts.length > 1 ? "." + price_parts[1] : "");
                    // Saved only after the comparison above, so the next quote is compared with
                    // this one; writing it earlier would always make the two values equal.
                    spUtil.putString("new_price_tmp", new_price);
                    trade_amt.setText(trade_am);
                    buy_price.setText(bug_price);
                    sale_price.setText(sal_price);
                    highest_price.setText(higest_price);
                    lowest_price.setText(lowes_price);

                } catch (Exception e) {

                }
            }
        });
        // Toasts the "message" field of the failure body; any exception from parsing it or showing
        // the toast is swallowed.
        priceRequest.setFailureCallback(new ManageDealRequest.FailureCallback() {
            @Override
            public void onFailure(String message) {
                try {
                    String msg = JsonHelper.getString2(message, "message");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }

            }
        });
        priceRequest.executeRequest();
        // The response is captured as final so the background task can still parse it after the
        // request has been cancelled and cleared.
        buyRequest.setSuccessListener(new BuyListRequest.SuccessCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    new AsyncTask<Void, Void, ArrayList<FourFieldInfo>>() {

                        @Override
                        protected ArrayList<FourFieldInfo> doInBackground(Void... params) {
                            // Runs on a background thread; only parsing happens here, with no view
                            // access.
                            return parseBuyList(params);
                        }

                        @Override
                        protected void onPostExecute(ArrayList<FourFieldInfo> buyList) {
                            // onPostExecute runs on the UI thread, so the list view can be touched
                            // here.
                            showBuyList(buyList);
                        }

                        // Turns a JSON array of orders into rows labelled by a 1-based position,
                        // so the first element gets (1). Empty price, number or rate become
                        // "0.00", "0.000" and "0". A missing key makes getString throw, and the
                        // whole parse then returns null rather than a partial list. A null
                        // response also gives null, while an empty array gives an empty list.
                        protected ArrayList<FourFieldInfo> parseBuyList(Void... params) {
                            try {
                                ArrayList<FourFieldInfo> buyList = new ArrayList<FourFieldInfo>();
                                if (json != null) {
                                    JSONArray jsonArray = new JSONArray(json);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        FourFieldInfo fourFieldInfo = new FourFieldInfo();
                                        fourFieldInfo.setFirst("买入(" + (i + 1) + ")");
                                        fourFieldInfo.setSecond(TextUtils.isEmpty(jsonObject.getString("price")) ? "0.00" : jsonObject.getString("price"));
                                        fourFieldInfo.setThird(TextUtils.isEmpty(jsonObject.getString("number")) ? "0.000" : jsonObject.getString("number"));
                                        fourFieldInfo.setFourth((TextUtils.isEmpty(jsonObject.getString("rate")) ? "0" : jsonObject.getString("rate")));

                                        buyList.add(fourFieldInfo);
                                    }
                                    return buyList;
                                }
                                return null;
                            } catch (Exception e) {
                                return null;
                            }
                        }

                        // Only a non-null result replaces the adapter, so a failed parse leaves
                        // the earlier rows on screen. The adapter must be set before
                        // fitListViewHeight, which reads it back from the view and does nothing
                        // without one.
                        protected void showBuyList(ArrayList<FourFieldInfo> buyList) {
                            if (buyList != null) {
                                try {
                                    buyListView = (ListView) rootView.findViewById(R.id.listview_manage_deal_buy);
                                    buyAdapter = new BuyInfoAdapter(getActivity(), buyList);
                                    buyListView.setAdapter(buyAdapter);
                                    fitListViewHeight(buyListView);
                                    buyAdapter.notifyDataSetInvalidated();
                                } catch (Exception e) {
                                }
                            }

                        }
                    }.execute();
                    // Cleared right after the parse is launched; the task keeps its own reference
                    // to the response, so the request object is no longer needed.
                    buyRequest.cancel();
                    buyRequest = null;

                } catch (Exception ex) {
                    if (buyRequest != null) {
                        buyRequest.cancel();
                        buyRequest = null;
                    }
                }
            }
        });
        // Toasts the "message" field of a non-empty error body, then cancels and clears the
        // request. If the field is already null, cancel throws and the catch finds nothing left to
        // clear.
        buyRequest.setErrorListener(new BuyListRequest.ErrorCallback() {
            @Override
            public void onError(String message) {
                try {
                    if (!TextUtils.isEmpty(message)) {
                        String msg = JsonHelper.getString2(message, "message");
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                    }
                    buyRequest.cancel();
                    buyRequest = null;
                } catch (Exception ex) {
                    if (buyRequest != null) {
                        buyRequest.cancel();
                        buyRequest = null;
                    }
                }
            }
        });
        buyRequest.start();
        // Same flow as the buy list, producing CodeLevelInfo rows for the sell side.
        sellRequest.setSuccessListener(new SaleListRequest.SuccessCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    new AsyncTask<Void, Void, ArrayList<CodeLevelInfo>>() {

                        @Override
                        protected ArrayList<CodeLevelInfo> doInBackground(Void... params) {
                            return parseSellList(params);
                        }

                        @Override
                        protected void onPostExecute(ArrayList<CodeLevelInfo> sellList) {
                            showSellList(sellList);
                        }

                        // Maps price, number and rate to code, level and remark, with the same
                        // empty-value defaults and null-on-error rule as the buy parse.
                        protected ArrayList<CodeLevelInfo> parseSellList(Void... params) {
                            try {
                                ArrayList<CodeLevelInfo> sellList = new ArrayList<CodeLevelInfo>();
                                if (json != null) {
                                    JSONArray jsonArray = new JSONArray(json);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        CodeLevelInfo codeLevelInfo = new CodeLevelInfo();
                                        codeLevelInfo.setName("卖出(" + (i + 1) + ")");
                                        codeLevelInfo.setCode(TextUtils.isEmpty(jsonObject.getString("price")) ? "0.00" : jsonObject.getString("price"));
                                        codeLevelInfo.setLevel(TextUtils.isEmpty(jsonObject.getString("number")) ? "0.000" : jsonObject.getString("number"));
                                        codeLevelInfo.setRemark((TextUtils.isEmpty(jsonObject.getString("rate")) ? "0" : jsonObject.getString("rate")));
                                        sellList.add(codeLevelInfo);
                                    }
                                    return sellList;
                                }
                                return null;
                            } catch (Exception e) {
                                return null;
                            }
                        }

                        // Binds a non-null result through a new adapter, then fits the list
                        // height.
                        protected void showSellList(ArrayList<CodeLevelInfo> sellList) {
                            if (sellList != null) {
                                try {
                                    sellListView = (ListView) rootView.findViewById(R.id.listview_manage_deal_sell);
                                    sellAdapter = new SellInfoAdapter(getActivity(), sellList);
                                    sellListView.setAdapter(sellAdapter);
                                    fitListViewHeight(sellListView);
                                    sellAdapter.notifyDataSetInvalidated();
                                } catch (Exception e) {

                                }
                            }

                        }
                    }.execute();
                    sellRequest.cancel();
                    sellRequest = null;

                } catch (Exception ex) {
                    if (sellRequest != null) {
                        sellRequest.cancel();
                        sellRequest = null;
                    }
                }
            }
        });
        // Same error handling as the buy list.
        sellRequest.setErrorListener(new SaleListRequest.ErrorCallback() {
            @Override
            public void onError(String message) {
                try {
                    if (!TextUtils.isEmpty(message)) {
                        String msg = JsonHelper.getString2(message, "message");
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                    }
                    sellRequest.cancel();
                    sellRequest = null;
                } catch (Exception ex) {
                    if (sellRequest != null) {
                        sellRequest.cancel();
                        sellRequest = null;
                    }
                }
            }
        });
        sellRequest.start();

        // Created after the other three have started; like them, it is not awaited.
        submitRequest = new TradeListRequest(spUtil.getUserId(), spUtil.getUserId(), "Android", "api/trade.php");
        submitRequest.setSuccessListener(new TradeListRequest.SuccessCallback() {
            @Override
            public void onSuccess(final String json) {
                try {
                    new AsyncTask<Void, Void, ArrayList<TextRecord>>() {

                        @Override
                        protected ArrayList<TextRecord> doInBackground(Void... params) {
                            return parseSubmitList(params);
                        }

                        @Override
                        protected void onPostExecute(ArrayList<TextRecord> submitList) {
                            showSubmitList(submitList);
                        }

                        // Builds one row per completed trade. The time field is read as epoch
                        // milliseconds and shown as HH:mm:ss in the device time zone, so "61000"
                        // on a UTC device shows 00:01:01. Type "4" and "5" each pick a fixed label
                        // and any other value a third. Unlike the order lists there are no
                        // empty-value defaults; a missing key or non-numeric time returns null for
                        // the whole list.
                        protected ArrayList<TextRecord> parseSubmitList(Void... params) {
                            try {
                                ArrayList<TextRecord> submitList = new ArrayList<TextRecord>();
                                if (json != null) {
                                    JSONArray jsonArray = new JSONArray(json);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        TextRecord fourFieldInfo = new TextRecord();
                                        fourFieldInfo.setName(new SimpleDateFormat("HH:mm:ss").format(new Date(Long.valueOf(jsonObject.getString("time")))));
                                        fourFieldInfo.setValue(jsonObject.getString("price"));
                                        fourFieldInfo.setType(jsonObject.getString("number"));
                                        fourFieldInfo.setExtra(jsonObject.getString("money"));
                                        fourFieldInfo.setStatus(jsonObject.getString("type").equals("4") ? "买入" : jsonObject.getString("type").equals("5") ? "卖出" : "其他");

                                        submitList.add(fourFieldInfo);
                                    }
                                    return submitList;
                                }
                                return null;
                            } catch (Exception e) {
                                return null;
                            }
                        }

                        // Same binding and sizing as the two order lists.
                        protected void showSubmitList(ArrayList<TextRecord> submitList) {

                            if (submitList != null) {
                                try {
                                    submitListView = (ListView) rootView.findViewById(R.id.listview_manage_deal_submit);
                                    submitAdapter = new TradeInfoAdapter(getActivity(), submitList);
                                    submitListView.setAdapter(submitAdapter);
                                    fitListViewHeight(submitListView);
                                    submitAdapter.notifyDataSetInvalidated();
                                } catch (Exception e) {

                                }
                            }

                        }
                    }.execute();
                    submitRequest.cancel();
                    submitRequest = null;

                } catch (Exception ex) {
                    if (submitRequest != null) {
                        submitRequest.cancel();
                        submitRequest = null;
                    }
                }
            }
        });
        // Same error handling as the other list requests.
        submitRequest.setErrorListener(new TradeListRequest.ErrorCallback() {
            @Override
            public void onError(String message) {
                try {
                    if (!TextUtils.isEmpty(message)) {
                        String msg = JsonHelper.getString2(message, "message");
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_SHORT).show();
                    }
                    submitRequest.cancel();
                    submitRequest = null;
                } catch (Exception ex) {
                    if (submitRequest != null) {
                        submitRequest.cancel();
                        submitRequest = null;
                    }
                }
            }
        });
        submitRequest.start();
    }

    // Sizes the list view to the full height of its items so it can sit inside a scroll view.
    private void fitListViewHeight(ListView listview) {
        // Measures each row with an unspecified spec, sums the heights and adds one divider
        // between each pair of rows. Example: three rows of 40 px with a 2 px divider give 120 + 2
        // × 2 = 124 px; an empty adapter gives 0. The height is fixed once set, so this must run
        // again whenever the rows change.
        if (listview != null) {
            ListAdapter listAdapter = listview.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // Passes no view to reuse, so the adapter supplies a row just for measuring.
                View listItem = listAdapter.getView(i, null, listview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = totalHeight + (listview.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listview.setLayoutParams(params);
        }
    }


    /**
     * Asks the application's push client for a token for one user and device on a background
     * AsyncTask, and retries after a short delay when the reply carries the send-error marker.
     */
    class TokenFetcher {
        private ApiClient pushService;
        private TokenTask tokenTask;
        private String logTag = "GetTokenTask";
        private String userId;
        private String deviceId;
        private Handler handler;

        /**
         * The Handler binds to the looper of the thread that builds this object, so it must be
         * built on a thread that has one, such as the main thread, which then also runs the
         * retries.
         */
        public TokenFetcher(String userId, String deviceId) {
            this.pushService = YjbApplication.getInstance().getBaiduPush();
            this.userId = userId;
            this.deviceId = deviceId;
            handler = new Handler();
        }

        /**
         * Checks connectivity first; when offline it only shows a long toast and starts nothing.
         * Each call replaces tokenTask, so cancelTokenTask reaches only the latest task.
         */
        public void startTokenTask() {
            if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                tokenTask = new TokenTask();
                tokenTask.execute();
            } else {
                ToastUtils.showLongToast(YjbApplication.getInstance(), R.string.net_error_tip);
            }
        }

        public void cancelTokenTask() {
            if (tokenTask != null) {
                // Passing true lets the running background call be interrupted.
                tokenTask.cancel(true);
            }
        }

        class TokenTask extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                return fetchToken(params);
            }

            @Override
            protected void onPostExecute(String result) {
                handleTokenResult(result);
            }

            protected String fetchToken(Void... params) {
                // Runs on the background thread, so the client call never runs on the UI thread.
                return pushService.getToken2(userId, deviceId);
            }

            /**
             * Reads the reply in layers: the "return" object, then its "code". Code "200" leads to
             * reading "token" inside "data". Otherwise a raw reply that contains SEND_MSG_ERROR
             * schedules a retry in 100 ms, and any other failure toasts the "message" field of the
             * "return" object.
             */
            protected void handleTokenResult(String json) {
                super.onPostExecute(json);
                LogUtils.info(" get_token result received");
                String action = JsonHelper.getString2(json, "action");
                String return2 = JsonHelper.getString2(json, "return");
                String return3 = JsonHelper.getString2(return2, "code");
                Logger.debug(logTag, "return received");
                Logger.debug(logTag, "return2=" + return3);
                if (return3.equals("200")) {
                    String return4 = JsonHelper.getString2(return2, "data");
                    String return5 = JsonHelper.getString2(return4, "token");
                    if (!TextUtils.isEmpty(return5)) {
                    }
                } else {
                    if (json != null && json.contains("SEND_MSG_ERROR")) {
                        // The retry goes back through startTokenTask, so it checks the network
                        // again and creates a new task; retries go on for as long as replies keep
                        // carrying the marker.
                        handler.postDelayed(retryRunnable, 100);
                    } else {
                        String msg = JsonHelper.getString2(return2, "message");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.info("resend msg...");
                startTokenTask();
            }
        };
    }


    /**
     * Runs on the timer thread, so UI work is posted through runOnUiThread. Once the fragment is
     * detached, getActivity() returns null; the resulting exception is caught, which keeps the
     * shared timer's thread alive.
     */
    private class UiRefreshTask extends TimerTask {
        @Override
        public void run() {
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } catch (Exception e) {

            }
        }
    }
}
