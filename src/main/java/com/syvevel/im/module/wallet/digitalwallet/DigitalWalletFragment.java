/*
 * Shows the signed-in user's coin holdings and total value. onCreateView finds the views, attaches
 * an empty adapter to the coin list, then asks MyWalletPresenter for wallet data using the stored
 * user identifier. When the data arrives, the success callback reads the total from "data", turns
 * each entry of the "coin" array into a MyCoin, saves each coin's code and address through the
 * content resolver, appends the coins to the list the adapter shows, and resizes the ListView to
 * fit every row. Each callback releases the presenter and clears the field in finally. Tapping a
 * row opens BalanceActivity for that coin, and the toolbar buttons handle back, transaction
 * details and the currency label.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.Presenter.MyWalletPresenter;
import com.syvevel.im.Presenter.view.MyWalletCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.newpage.MainActivity2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DigitalWalletFragment extends Fragment implements View.OnClickListener{

    private String TAG = "DigitalWalletFragment";

    private View topView;
    private ImageView backButton, moreButton;
    private TextView switchButton, moneyText, moneyIcon;
    private ListView coinListView;
    private Context context;
    /**
     * The adapter shows this same list, and row clicks read it by position, so it must keep the
     * adapter's order.
     */
    private List<MyCoin> coins;
    private CoinCardAdapter adapter;
    /**
     * Set only while a wallet request is pending; both callbacks release it and set it back to
     * null.
     */
    private MyWalletPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, because the fragment manager attaches the
        // returned view. initViews must run before initData, because initAdapter uses
        // coinListView.
        View view = inflater.inflate(R.layout.fragment_digital_wallet, container, false);
        // 获取控件
        initViews(view);
        // 初始化数据
        initData();
        // 设置监听器
        setListeners();
        return view;
    }

    private void initViews(View view) {
        topView = view.findViewById(R.id.topView);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        moreButton = (ImageView) view.findViewById(R.id.wallet_more);
        switchButton = (TextView) view.findViewById(R.id.tv_switch);
        moneyText = (TextView) view.findViewById(R.id.tv_money);
        moneyIcon = (TextView) view.findViewById(R.id.tv_money_icon);
        coinListView = (ListView) view.findViewById(R.id.coin_list_view);
        // Run here because it needs topView, which is found just above.
        setStatusBarPadding();
    }

    private void initData() {
        // The adapter, saveCoins and the error Toast all use this context, so it is set before
        // initAdapter and loadWallet.
        context = getActivity();
        initAdapter();
        loadWallet();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
    }

    private void initAdapter() {
        coins = new ArrayList<>();
        adapter = new CoinCardAdapter(context, coins);
        coinListView.setAdapter(adapter);
        // With no coins yet the count is 0, so the height becomes 0 + divider × max(0, -1) = 0
        // until data arrives.
        setListViewHeight(coinListView, adapter);
        coinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BalanceActivity.class);
                // The extras come from MyCoin's reused fields. "coin_name" is getCoinCode (from
                // JSON "coinname"), "coin_address" is getMarketCap (from "coin_address"), and
                // "count" is getPrice (from "count").
                intent.putExtra("coin_name", coins.get(position).getCoinCode());//币种名称
                intent.putExtra("coin_address", coins.get(position).getMarketCap());//币地址
                intent.putExtra("coin_id",coins.get(position).getCoinId());//币种id
                intent.putExtra("count",coins.get(position).getPrice());//币种剩余总数量
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 设置状态栏padding值
     */
    private void setStatusBarPadding() {
        // The translucent flag is set on the host activity's window, so content draws under the
        // status bar. topView is then sized to the status bar height to push the content down.
        // Below API 19 the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 19){
            // 透明状态栏
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 获取状态栏高度
            int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(getActivity());
            topView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = statusBarHeight;
            // 设置顶部导航栏布局高度
            topView.setLayoutParams(layoutParams);
        } else {
            topView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back://返回按钮
                // When this activity is the only one in its task, finishing it would leave no
                // screen, so MainActivity2 is started first.
                if (getActivity().isTaskRoot()){
                    Intent intent = new Intent(getActivity(), MainActivity2.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.wallet_more://更多按钮
                startActivity(new Intent(getActivity(), TransactionDetailsActivity.class));
                break;
            case R.id.tv_switch://切换 CNY/USD
                if (switchButton.getText().toString().equals("切换到CNY")){
                    switchButton.setText("切换到USD");
                    moneyIcon.setText("\uffe5");
                } else {
                    switchButton.setText("切换到CNY");
                    moneyIcon.setText("$");
                }
                break;
        }
    }

    /**
     * 动态设置listview得高度
     *
     * @param listView
     * @param adapter
     */
    public static void setListViewHeight(ListView listView, BaseAdapter adapter) {
        if (adapter != null) {
            int totalHeight = 0;
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Passing null as convertView inflates a new row just for measuring. That row is
                // not kept.
                View listViewItem = adapter.getView(i, null, listView);
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // Math.max stops an empty list from subtracting one divider height.
            layoutParams.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1);
            listView.setLayoutParams(layoutParams);
        }
    }

    private void loadWallet() {
        presenter = new MyWalletPresenter(new MyWalletCallback() {
            @Override
            public void onSuccess(String data) {
                try{
                    String dataString = JsonHelper.getString2(data, "data");
                    String all_reckon_money = JsonHelper.getString2(dataString, "all_reckon_money");
                    moneyText.setText(all_reckon_money);
                    List<MyCoin> coins = new ArrayList<>();
                    // Each element is turned back into a string because getString2 reads fields
                    // from a JSON string.
                    JSONArray jsonArray = JsonHelper.getJsonArray(dataString, "coin");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String string = jsonObject.toString();

                        // MyCoin's setters hold fields under other names (for example "count" goes
                        // into price and "coin_address" into marketCap). Anything that reads a
                        // coin must use the matching getter.
                        MyCoin myCoin = new MyCoin();
                        myCoin.setCoinId(JsonHelper.getString2(string, "id"));//币种id
                        myCoin.setCoinName(JsonHelper.getString2(string, "coinid"));//币种id
                        myCoin.setCoinIcon(JsonHelper.getString2(string, "user_id"));//会员id
                        myCoin.setPrice(JsonHelper.getString2(string, "count"));//币种数量
                        myCoin.setChange(JsonHelper.getString2(string, "freeze_count"));//冻结数量
                        myCoin.setVolume(JsonHelper.getString2(string, "status"));//状态
                        myCoin.setMarketCap(JsonHelper.getString2(string, "coin_address"));//币地址
                        myCoin.setSupply(JsonHelper.getString2(string, "img"));//币图片地址
                        myCoin.setCoinCode(JsonHelper.getString2(string, "coinname"));//币名称
                        myCoin.setRank(JsonHelper.getString2(string, "okcoin_name"));//在okcoin的代号
                        myCoin.setHigh(JsonHelper.getString2(string, "price"));//币价
                        myCoin.setOpen(JsonHelper.getString2(string, "reckon_money"));
                        coins.add(myCoin);
                    }
                    // Runs before the empty check; with no coins it inserts nothing. Each
                    // successful load inserts one row per coin, and no earlier rows are removed
                    // here.
                    saveCoins(coins);
                    if (coins != null && coins.size() > 0) {
                        // Appends to the list the adapter already holds, then notifies the adapter
                        // and measures again, because the row count changed.
                        DigitalWalletFragment.this.coins.addAll(coins);
                        adapter.setCoins(DigitalWalletFragment.this.coins);
                        adapter.notifyDataSetChanged();
                        setListViewHeight(coinListView, adapter);
                    }
                }catch (Exception e){
                    // Any parse failure is only logged. moneyText may already show the new total,
                    // because it is set before the loop.
                    Logger.log(TAG,e.toString());
                }finally {
                    // The presenter is released on every outcome, so a later loadWallet always
                    // builds a new one.
                    if (presenter != null){
                        presenter.release();
                        presenter = null;
                    }
                }
            }

            @Override
            public void onError(String data) {
                try{
                    // The error body is read as JSON with a "message" field, and that field is
                    // shown as a Toast.
                    String message = JsonHelper.getString2(data,"message");
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    Logger.log(TAG,e.toString());
                }finally {
                    if (presenter != null){
                        presenter.release();
                        presenter = null;
                    }
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserIdentifier());
        // The presenter field is assigned before this request starts, so the callbacks can release
        // it.
        presenter.loadWallet();
    }

    /**
     * Stores each coin's name and address in the coin list table, which the receive and send
     * screens read.
     */
    private void saveCoins(List<MyCoin> coins) {
        // Uses the context set in initData. The name column takes the coin code, and the address
        // column takes marketCap.
        for (int i = 0; i < coins.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("coin_name", coins.get(i).getCoinCode());
            contentValues.put("coin_address", coins.get(i).getMarketCap());
            context.getContentResolver().insert(DynamicContract.CoinListColumns.CONTENT_URI, contentValues);
        }
    }
}
