/*
 * Shows a list of currency quotations derived from a BTC rate. It fetches the BTC rate first, then
 * fetches per-currency rates and multiplies each one by that BTC rate, with a BTC row placed
 * first. The two requests run in sequence because loadCurrencyRates reads btcRate, and btcRate is
 * set only in the first request's success callback. The loading dialog opened in initData and the
 * pull-to-refresh indicator are closed in each terminal callback, on success and on failure.
 * Pulling down on the list runs the same chain again.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.adapter.QuotationAdapter;
import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.CurrencyEntity;
import com.syvevel.im.bean.QuadInfo;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.request.RateLoader;
import com.syvevel.request.RatesRequest;
import com.json.JsonHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationActivity extends Activity {
    private Context context;
    private View topBar;

    private PullToRefreshListView listView;
    private ImageView backButton;

    private QuotationAdapter adapter;
    private List<QuadInfo> quoteList;
    private List<CurrencyEntity> currencyList;

    private LoadingDialog2 loadingDialog;
    private String tag = "QuotationActivity";

    /**
     * Raw rate string from the BTC rate response. It is set before loadCurrencyRates runs and is
     * the multiplier for every currency row and the value of the BTC row.
     */
    private String btcRate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which is why it comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.activity_quotation);

        // initViews must run first because initData and initListeners use listView and backButton,
        // which are assigned there.
        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        topBar = findViewById(R.id.topView);
        listView = (PullToRefreshListView) findViewById(R.id.mListView);
        backButton = (ImageView) findViewById(R.id.iv_back);
        adjustStatusBar();
    }

    private void initData(){
        context = this;
        currencyList = new ArrayList<>();
        // The adapter is bound to currencyList itself. Later loads clear and refill this same list
        // instead of replacing it.
        adapter = new QuotationAdapter(context, currencyList);
        listView.setAdapter(adapter);

        // The dialog stays up until a terminal callback dismisses it. Setting the field to null
        // after dismissal makes later refreshes skip that step.
        loadingDialog = LoadingDialog2.showProgress((QuotationActivity)context, "加载中...", false, null);

        loadBtcRate();
    }

    private void initListeners(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuotationActivity)context).finish();
            }
        });

        listView.setShowViewWhileRefreshing(true);
        // Only the pull-down gesture is enabled, and that gesture drives the network reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, the indicator has to be closed here, because no request
                // callback will run to close it.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadBtcRate();
                } else {
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(context, "网络无连接");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up only handles the offline case. When a network is available it starts no
                // request.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    //加载完毕
                    listView.onRefreshComplete();
                    ToastUtils2.showToast(context, "网络无连接");
                }
            }
        });
    }

    /**
     * On KitKat and later the status bar is made translucent, so the content extends under it.
     * topBar is then resized to exactly the status-bar height so it works as a spacer that pushes
     * the content below the bar. On older versions the spacer is hidden.
     */
    private void adjustStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(this);

            topBar.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = topBar.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = statusBarHeight;
            topBar.setLayoutParams(params);
        }else{
            topBar.setVisibility(View.GONE);
        }
    }

    /**
     * First stage of the chain. On success it stores the "rate" field and moves on to the second
     * stage. On failure it ends the loading state itself, because the second stage never runs.
     */
    private void loadBtcRate(){
        RateLoader rateLoader = new RateLoader();
        rateLoader.setSuccessListener(new RateLoader.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                btcRate = JsonHelper.getString2(response, "rate");
                loadCurrencyRates();
            }
        });
        rateLoader.setFailureListener(new RateLoader.FailureListener() {
            @Override
            public void onFailure(String response) {
                Toast.makeText(context, "获取btc汇率失败，请重试", Toast.LENGTH_SHORT).show();
                if(loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                //加载完毕
                if(listView.isRefreshing()){
                    listView.onRefreshComplete();
                }
            }
        });
        rateLoader.fetch();
    }

    /**
     * Second stage of the chain. It expects a JSON array of objects with "code", "name_cn" and
     * "rate" fields, and it depends on btcRate having been set by loadBtcRate.
     */
    private void loadCurrencyRates(){
        RatesRequest ratesRequest = new RatesRequest();
        ratesRequest.setSuccessListener(new RatesRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    // Rows are built in a separate list, so a JSONException partway through leaves
                    // the displayed currencyList unchanged.
                    List<CurrencyEntity> cList = new ArrayList<>();
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        CurrencyEntity entity = new CurrencyEntity();
                        entity.setCode(obj.getString("code"));
                        entity.setName(obj.getString("name_cn"));
                        // Each shown rate is btcRate times the currency rate, rounded half-up to
                        // two decimals and then turned into a float. For example, "6023.36" ×
                        // "0.1555" = 936.63248, which is shown as 936.63.
                        entity.setRate(new BigDecimal(btcRate).multiply(new BigDecimal(obj.getString("rate"))).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        cList.add(entity);
                    }

                    // An empty array leaves the previous rows on screen.
                    if(cList!=null && cList.size()>0){
                        currencyList.clear();
                        BigDecimal bigDecimal = new BigDecimal(btcRate);
                        // The BTC row always comes first and shows the BTC rate itself, rounded
                        // half-up to two decimals.
                        CurrencyEntity btc = new CurrencyEntity("BTC","比特币",bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
                        currencyList.add(btc);
                        currencyList.addAll(cList);
                        adapter.setCurrencies(currencyList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "获取币种汇率失败，请重试", Toast.LENGTH_SHORT).show();
                }finally {
                    if(loadingDialog!=null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    //加载完毕
                    if(listView.isRefreshing()){
                        listView.onRefreshComplete();
                    }
                }
            }
        });
        // On request failure the list keeps its previous contents. Only the loading state is
        // cleared here.
        ratesRequest.setFailureListener(new RatesRequest.FailureListener() {
            @Override
            public void onFailure(String response) {
                Toast.makeText(context, "获取币种汇率失败，请重试", Toast.LENGTH_SHORT).show();
                if(loadingDialog!=null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                //加载完毕
                if(listView.isRefreshing()){
                    listView.onRefreshComplete();
                }
            }
        });
        ratesRequest.startRequest();
    }

}
