/*
 * Lists the user's coins so one can be picked for private-key display. onCreate locks portrait,
 * applies the app language and sets the layout, then runs initViews, initData and initListeners in
 * that order; initData creates the adapter over the coins list and starts loadCoins. loadCoins
 * shows a loading dialog and asks MyWalletPresenter for wallet data. Both callbacks parse the data
 * or show the error, then release the presenter and dismiss the dialog in finally, and onDestroy
 * does the same if the activity closes first. Tapping a row sends that MyCoin to
 * PrivateKeyActivity as a Serializable extra.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.customView.LoadingDialog2;
import com.syvevel.im.Presenter.MyWalletPresenter;
import com.syvevel.im.Presenter.view.MyWalletCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.MyCoin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportKeyActivity extends Activity implements View.OnClickListener{

    private String TAG = "ExportKeyActivity";

    private View topView;
    private ImageView backButton;
    private ListView listView;
    private Context context;
    /**
     * The adapter shows this same list, and row taps index into it, so its order must match the
     * adapter.
     */
    private List<MyCoin> coins;
    private PrivateKeyAdapter adapter;
    private List<String> names;
    /**
     * Not null only while a request is pending; the callbacks and onDestroy release it and set it
     * to null.
     */
    private MyWalletPresenter presenter;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 强制为竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /* 英文版根的语言*/
        YjbApplication.getInstance().changeAppLanguage();
        // The content view must be set before initViews looks up views by id.
        setContentView(R.layout.activity_export_key);
        // 获取控件
        initViews();
        // 初始化数据
        initData();
        // 设置监听器
        initListeners();
    }

    private void initViews() {
        topView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.list_view);
        setStatusBarPadding();
    }

    private void initData() {
        context = this;
        coins = new ArrayList<>();
        adapter = new PrivateKeyAdapter(context, coins);
        listView.setAdapter(adapter);
        loadCoins();
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(context, PrivateKeyActivity.class);
                // The cast requires MyCoin to be Serializable, or the tap throws.
                // PrivateKeyActivity reads the coin back under the key "coin".
                intent.putExtra("coin",(Serializable) coins.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed before the response arrives, the presenter is released and
        // the dialog dismissed here, so the dialog does not outlive its window.
        if (presenter != null){
            presenter.release();
            presenter = null;
        }
        if(loadingDialog != null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void loadCoins() {
        // Shown before the request starts; each callback's finally block dismisses it.
        loadingDialog = LoadingDialog2.showProgress(context, "加载中...", true,null);
        presenter = new MyWalletPresenter(new MyWalletCallback() {
            @Override
            public void onSuccess(String data) {
                try{
                    String dataString = JsonHelper.getString2(data, "data");
                    List<MyCoin> coins = new ArrayList<>();
                    // Each array element is turned back into a string below, because getString2
                    // reads fields from a JSON string.
                    JSONArray jsonArray = JsonHelper.getJsonArray(dataString, "coin");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String string = jsonObject.toString();

                        MyCoin myCoin = new MyCoin();
                        myCoin.setCoinId(JsonHelper.getString2(string, "id"));//币种id
                        myCoin.setCoinName(JsonHelper.getString2(string, "coinid"));//币种id
                        myCoin.setCoinCode(JsonHelper.getString2(string, "coinname"));//币种标识
                        myCoin.setCoinIcon(JsonHelper.getString2(string, "user_id"));//会员id
                        myCoin.setPrice(JsonHelper.getString2(string, "count"));//币种数量
                        myCoin.setChange(JsonHelper.getString2(string, "freeze_count"));//冻结数量
                        myCoin.setVolume(JsonHelper.getString2(string, "status"));//状态
                        myCoin.setMarketCap(JsonHelper.getString2(string, "coin_address"));//币地址
                        myCoin.setSupply(JsonHelper.getString2(string, "img"));//币图片地址
                        myCoin.setRank(JsonHelper.getString2(string, "okcoin_name"));//在okcoin的代号
                        myCoin.setHigh(JsonHelper.getString2(string, "price"));//币价
                        // Unlike the wallet fragment, this parse also stores "type" through
                        // setLow.
                        myCoin.setLow(JsonHelper.getString2(string,"type"));//类型
                        myCoin.setOpen(JsonHelper.getString2(string, "reckon_money"));
                        coins.add(myCoin);
                    }
                    // The list is replaced (cleared, then filled) only when at least one coin was
                    // parsed. An empty array keeps whatever was shown before.
                    if (coins != null && coins.size() > 0) {
                        ExportKeyActivity.this.coins.clear();
                        ExportKeyActivity.this.coins.addAll(coins);
                        adapter.setCoins(ExportKeyActivity.this.coins);
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    // A parse failure is only logged; the finally block still releases the
                    // presenter and closes the dialog.
                    Logger.log(TAG,e.toString());
                }finally {
                    if (presenter != null){
                        presenter.release();
                        presenter = null;
                    }
                    if(loadingDialog != null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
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
                    if(loadingDialog != null&&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                }
            }
        }, YjbApplication.getInstance().getSpUtil().getUserIdentifier());
        presenter.loadWallet();
    }

    /**
     * 设置状态栏padding值
     */
    private void setStatusBarPadding() {
        // On API 19 and up the status bar is translucent, so topView is set to the status bar
        // height to keep the content below it. On older versions topView is hidden.
        if (Build.VERSION.SDK_INT >= 19){
            // 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 获取状态栏高度
            int statusBarHeight = QMUIDisplayHelper.getStatusBarHeight(this);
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
}
