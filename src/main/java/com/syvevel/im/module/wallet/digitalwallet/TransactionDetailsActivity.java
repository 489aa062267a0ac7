/*
 * Shows the wallet's transaction history as one tab per coin after a leading all tab. On create it
 * asks MyWalletPresenter for the wallet, parses the coin array into MyCoin objects and only then
 * builds the tabs, so the tab row stays empty until a callback arrives. Each tab title is paired
 * by index with its own TransactionFragment in a FragmentAdapter behind the ViewPager. The
 * presenter is released in whichever callback runs, and in onDestroy if none has run yet.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.MyWalletPresenter;
import com.syvevel.im.Presenter.view.MyWalletCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;
import com.syvevel.im.tryant.adapter.task.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

//钱包->数字货币中的交易明细列表地址
public class TransactionDetailsActivity extends FragmentActivity implements View.OnClickListener{

    private Context context;

    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Non-null only while the wallet request is pending; both callbacks and onDestroy release and
     * clear it.
     */
    private MyWalletPresenter coinPresenter;
    private String tag = "TransactionDetailsActivity";
    /**
     * Coins parsed from a successful response; setupTabs turns each one into a tab after the all
     * tab.
     */
    private List<MyCoin> coins;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.activity_transaction_details);

        initViews();

        initData();

        setListeners();
    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.iv_back);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
    }

    private void initData(){
        context = this;

        coins = new ArrayList<>();

        loadCoins();
    }

    private void setListeners(){
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(coinPresenter != null){
            coinPresenter.release();
            coinPresenter = null;
        }
        super.onDestroy();
    }

    private void setupTabs(){
        List<String> titles = new ArrayList<>();
        titles.add("全部");

        for(int i=0;i<coins.size();i++){
            titles.add(coins.get(i).getCoinCode());
        }

        // Up to five titles use fixed mode and six or more scroll; for example, 3 coins give 4
        // titles (fixed) and 5 coins give 6 (scrollable).
        if(titles.size()<6){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }else{
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        for(int i=0;i<titles.size();i++){
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        List<Fragment> fragments = new ArrayList<>();
        // Every title gets a fresh TransactionFragment with no arguments, so titles and pages line
        // up by index.
        for(int i=0;i<titles.size();i++){
            fragments.add(new TransactionFragment());
        }

        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentAdapter);

        // Links the tab row to the pager after the tabs above were added by hand.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    private void loadCoins(){
        coinPresenter = new MyWalletPresenter(new MyWalletCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    // The coin list sits under data, in the coin array, of the response.
                    String data = JsonHelper.getString2(response, "data");
                    List<com.syvevel.im.bean.MyCoin> coins = new ArrayList<com.syvevel.im.bean.MyCoin>();
                    JSONArray jsonArray = JsonHelper.getJsonArray(data, "coin");
                    for(int i = 0; i < jsonArray.length(); i++){
                        String item = jsonArray.getJSONObject(i).toString();
                        com.syvevel.im.bean.MyCoin coin = new com.syvevel.im.bean.MyCoin();

                        coin.setCoinId(JsonHelper.getString2(item, "id"));//币id
                        coin.setCoinName(JsonHelper.getString2(item, "coinid"));//币编号
                        // getCoinCode, which becomes the tab title, is filled from the coinname
                        // field.
                        coin.setCoinCode(JsonHelper.getString2(item, "coinname"));//币名称
                        coin.setCoinIcon(JsonHelper.getString2(item, "user_id"));
                        coin.setPrice(JsonHelper.getString2(item, "count"));
                        coin.setChange(JsonHelper.getString2(item, "freeze_count"));
                        coin.setVolume(JsonHelper.getString2(item, "status"));
                        coin.setMarketCap(JsonHelper.getString2(item, "coin_address"));//币地址
                        coin.setSupply(JsonHelper.getString2(item, "img"));
                        coin.setRank(JsonHelper.getString2(item, "okcoin_name"));//okcoin币种名称
                        coin.setHigh(JsonHelper.getString2(item, "price"));//参考价
                        coin.setLow(JsonHelper.getString2(item, "type"));
                        coin.setOpen(JsonHelper.getString2(item, "reckon_money"));

                        coins.add(coin);
                    }
                    if(coins != null && coins.size() > 0){
                        TransactionDetailsActivity.this.coins.addAll(coins);
                    }

                    // Runs only if the whole response parsed; an exception partway through leaves
                    // no tabs at all, not even the all tab.
                    setupTabs();
                }catch(Exception e){
                    Logger.log(tag, e.toString());
                }finally {
                    // Released whether parsing succeeded or not, so onDestroy finds nothing left
                    // to release.
                    if(coinPresenter != null){
                        coinPresenter.release();
                        coinPresenter = null;
                    }
                }
            }

            @Override
            public void onError(String message) {
                try{
                    //请求发生错误时的回调
                    setupTabs();

                    // The error text is parsed as JSON and its message field shown.
                    String msg = JsonHelper.getString2(message, "message");
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    Logger.log(tag, e.toString());
                }finally {
                    if(coinPresenter != null){
                        coinPresenter.release();
                        coinPresenter = null;
                    }
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserIdentifier());

        // Starts the request only after coinPresenter is assigned, because the callbacks release
        // and clear that field.
        coinPresenter.loadWallet();
    }
}
