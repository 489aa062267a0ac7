/*
 * Receive screen for coins stored on the device. A CursorLoader reads coin rows from a content
 * provider, and the first coin becomes the selection. The selected coin's address is shown as text
 * and encoded into a QR code. Tapping the coin-type row toggles a dropdown list that takes the
 * place of the QR area, and picking an item updates the name, the address and the QR code. Tapping
 * the address copies it to the clipboard. The loading dialog opened in initData closes once a QR
 * code is drawn, or when the loader returns no coins.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.syvevel.im.Presenter.GetCoinAddressPresenter;
import com.syvevel.im.Presenter.GetCoinListPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.Wallet;
import com.syvevel.im.dao.DynamicContract;
import com.syvevel.im.utils.FileUtils;
import com.syvevel.customView.LoadingDialog2;
import com.log.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReceiveCoinActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private Context context;
    private View topBar;
    private ImageView backButton;

    private ImageView qrCodeImage;
    private TextView addressText;

    private RelativeLayout coinTypeLayout;
    private TextView coinTypeText;
    private ImageView arrowImage;

    private LinearLayout coinTypeContainer;
    private ListView coinTypeListView;
    private LinearLayout qrCodeLayout;

    private TextView newAddressText;
    private Button newAddressButton;

    private CoinKindAdapter coinTypeAdapter;
    /**
     * displayCoins replaces this list wholesale and hands it to the adapter, so item clicks index
     * the same rows the adapter shows.
     */
    private List<Wallet> coinList;

    private GetCoinListPresenter addressPresenter;
    private GetCoinAddressPresenter coinPresenter;

    private LoadingDialog2 loadingDialog;
    private String tag = "ReceiveCoinActivity";

    /**
     * This one ID ties onCreateLoader, displayCoins and onDestroy to the same loader.
     */
    private final int loaderId = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_receive_coin);

        initViews();
        initData();
        initListeners();
    }

    private void initViews(){
        topBar = findViewById(R.id.topView);
        backButton = (ImageView) findViewById(R.id.iv_back);

        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);
        addressText = (TextView) findViewById(R.id.tv_address);

        coinTypeLayout = (RelativeLayout) findViewById(R.id.rl_coin_type);
        coinTypeText = (TextView) findViewById(R.id.tv_coin_type);
        arrowImage = (ImageView) findViewById(R.id.iv_arrow);

        coinTypeContainer = (LinearLayout) findViewById(R.id.ll_coin_type);
        coinTypeListView = (ListView) findViewById(R.id.coin_type_list);

        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_qr_code);
        newAddressText = (TextView) findViewById(R.id.tv_new_address);
        newAddressButton = (Button) findViewById(R.id.btn_new_address);

        adjustStatusBar();
    }

    private void initData(){
        context = this;

        // Dismissed in generateQrCode's finally block, or in displayCoins when there are no coins.
        loadingDialog = LoadingDialog2.showProgress(context, "加载中...", true, null);

        initCoinTypeList();
        // The loader starts after initCoinTypeList because displayCoins uses the adapter and list
        // view created there.
        getLoaderManager().initLoader(loaderId, null, this);
    }

    private void initListeners(){
        backButton.setOnClickListener(this);
        addressText.setOnClickListener(this);
        coinTypeLayout.setOnClickListener(this);
    }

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

    private void initCoinTypeList(){
        coinList = new ArrayList<>();
        coinTypeAdapter = new CoinKindAdapter(context, coinList);
        // Index 0 is preselected, which matches displayCoins showing the first coin.
        coinTypeAdapter.setSelectedIndex(0);
        coinTypeListView.setAdapter(coinTypeAdapter);
        // With the list still empty, this sets the height to 0 until coins arrive and displayCoins
        // re-measures.
        setListViewHeight(coinTypeListView, coinTypeAdapter);

        coinTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                coinTypeText.setText(coinList.get(position).getName());
                addressText.setText(coinList.get(position).getAddress());

                coinTypeAdapter.setSelectedIndex(position);
                coinTypeAdapter.notifyDataSetChanged();

                coinTypeContainer.setVisibility(View.GONE);
                arrowImage.setImageResource(R.drawable.white_arrow_down);
                qrCodeLayout.setVisibility(View.VISIBLE);

                // The QR code is redrawn only when both the name and the address are non-empty.
                // Otherwise the previous image stays.
                if(!coinList.get(position).getName().equals("") && !coinList.get(position).getAddress().equals("")) {
                    loadingDialog = LoadingDialog2.showProgress((ReceiveCoinActivity) context, "加载中...", true, null);
                    generateQrCode(coinList.get(position).getAddress(), coinList.get(position).getName());
                }
            }
        });
    }

    /**
     * Builds a JSON object with "type" "5", coin_name and coin_address, URL-encodes it as UTF-8,
     * and renders it as a 500×500 QR bitmap. Any exception is logged and the old image is kept.
     * The finally block always dismisses the dialog.
     */
    private void generateQrCode(String address, String coinName){

        try {
            JSONObject obj = new JSONObject();
            obj.put("type","5");
            obj.put("coin_name",coinName);
            obj.put("coin_address",address);
            String str = obj.toString();
            str = URLEncoder.encode(str, "utf-8");
            Bitmap bitmap = FileUtils.createQrCode(str, 500, 500);
            qrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }finally {
            if(loadingDialog!=null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_address:
                // Copies whatever addressText shows, which is the address of the selected coin.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(addressText.getText().toString());
                Toast.makeText(this, this.getResources().getString(R.string.copy_to), Toast.LENGTH_SHORT).show();
                break;
            case R.id.rl_coin_type:
                // The dropdown and the QR layout are shown one at a time, and the arrow icon
                // reflects which one is visible.
                if(coinTypeContainer.getVisibility()==View.VISIBLE){
                    coinTypeContainer.setVisibility(View.GONE);
                    arrowImage.setImageResource(R.drawable.white_arrow_down);
                    qrCodeLayout.setVisibility(View.VISIBLE);
                }else{
                    coinTypeContainer.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.white_arrow_up);
                    qrCodeLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    //强制高度
    public static void setListViewHeight(ListView listView, BaseAdapter mAdapter){
        // With no adapter, the height is left unchanged.
        if (mAdapter == null){
            return;
        }
        // Measures each item with no constraints and adds the heights together, so the list is
        // sized to show every row without scrolling.
        int totalHeight = 0;
        for (int i = 0, len = mAdapter.getCount(); i < len; i++) {
            View listItem = mAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items. For example, three 120px rows with 2px
        // dividers give 360 + 2×2 = 364. Math.max keeps an empty adapter at 0 instead of a
        // negative divider count.
        params.height = totalHeight+listView.getDividerHeight()*Math.max(0, mAdapter.getCount()-1);
        listView.setLayoutParams(params);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if(id==loaderId) {
            Uri coinUri = DynamicContract.CoinListColumns.CONTENT_URI;
            CursorLoader cursorLoader = new CursorLoader(context, coinUri, null, null, null, null);
            return cursorLoader;
        }
        // Any other ID creates no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        displayCoins(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * With a non-empty result, it replaces the list, resets the selection to the first coin,
     * re-measures the dropdown, shows that coin and draws its QR code, which also dismisses the
     * dialog. An empty or unreadable cursor only dismisses the dialog.
     */
    public void displayCoins(Loader<Cursor> loader, Cursor cursor){
        switch (loader.getId()) {
            case loaderId:
                List<Wallet> coins = readCoins(cursor);
                if(coins!=null && coins.size()>0) {
                    // The selection goes back to the first coin every time the loader delivers
                    // data, including later deliveries.
                    coinList = coins;
                    coinTypeAdapter.setCoinKinds(coinList);
                    coinTypeAdapter.setSelectedIndex(0);
                    coinTypeAdapter.notifyDataSetChanged();
                    setListViewHeight(coinTypeListView, coinTypeAdapter);

                    addressText.setText(coinList.get(0).getAddress());
                    coinTypeText.setText(coinList.get(0).getName());
                    generateQrCode(coinList.get(0).getAddress(), coinList.get(0).getName());
                } else if(loadingDialog!=null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the coin_name, coin_private_key, coin_public_key and coin_address columns of each row
     * into a Wallet. A null cursor gives an empty list. An exception stops reading and returns the
     * rows read so far.
     */
    private List<Wallet> readCoins(Cursor c){
        List<Wallet> coins = new ArrayList<>();
        if(c!=null){
            try{
                if(c.moveToFirst()){
                    do{
                        Wallet coin = new Wallet();
                        coin.setName(c.getString(c.getColumnIndex("coin_name")));
                        coin.setPrivateKey(c.getString(c.getColumnIndex("coin_private_key")));
                        coin.setPublicKey(c.getString(c.getColumnIndex("coin_public_key")));
                        coin.setAddress(c.getString(c.getColumnIndex("coin_address")));
                        coins.add(coin);
                    }while(c.moveToNext());
                }
            }catch (Exception e){
                Logger.error(tag, e.toString());
            }
        }
        return coins;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the loader tied to loaderId when the screen is destroyed.
        getLoaderManager().destroyLoader(loaderId);
    }
}
