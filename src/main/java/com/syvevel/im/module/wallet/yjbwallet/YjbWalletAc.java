/*
 * Wallet home screen: it shows the balance and the amount not yet arrived, and links to the
 * top-up, receive-address, transfer and detail pages, a market web page and a block browser page.
 * onCreate only binds views and click handlers. The balance is fetched in onResume through
 * loadBalance, so it is refreshed every time the screen returns to the front. loadBalance shares
 * one request field and one loading dialog with its callbacks and with onDestroy.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.mgc.request.AccountInfoRequest;

public class YjbWalletAc extends Activity {
    private static final String TAG = "YjbWalletAc";
    private TextView balanceView;
    private RelativeLayout chargeLayout;
    private RelativeLayout addrLayout;
    private RelativeLayout transLayout;
    private TextView moreView;
    private AccountInfoRequest request;
    /**
     * Exists only while a balance request is pending and the network was reachable when it
     * started. Both callbacks dismiss it and set it to null.
     */
    private LoadingDialog2 loadingDialog;
    private ImageView backButton;
    private TextView rateView;
    private TextView notArriveView;
    private RelativeLayout marketLayout;
    private RelativeLayout browserLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjb_wallet);


        balanceView = (TextView) findViewById(R.id.balance);
        chargeLayout = (RelativeLayout) findViewById(R.id.charge_yjcoin);
        addrLayout = (RelativeLayout) findViewById(R.id.get_yjb_coin_addr);
        transLayout = (RelativeLayout) findViewById(R.id.trans_yjb_coin);
        moreView = (TextView) findViewById(R.id.wallet_more);
        backButton = (ImageView) findViewById(R.id.wallet_back);
        rateView = (TextView) findViewById(R.id.rate_tv);
        notArriveView = (TextView) findViewById(R.id.yjb_wallet_not_arrive);
        browserLayout = (RelativeLayout) findViewById(R.id.yjc_block_browser);
        marketLayout = (RelativeLayout) findViewById(R.id.yjc_deal_market);

        // Listeners are attached once here. Data loading waits for onResume, which also runs right
        // after the first onCreate.
        setListeners();

    }

    private void loadBalance() {
        // The previous request is cancelled and its dialog closed before a new one starts, so a
        // quick second resume does not leave the earlier request or dialog running.
        if (request != null) {
            request.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("加载中,请稍后...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        // Each resume cancels the previous request and replaces this field with a new one.
        // onDestroy cancels the one held last.
        request = new AccountInfoRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/coin.php");


        request.setSuccessListener(new AccountInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG, "YJC===" + JsonHelper.getString2(JsonHelper.getString2(result, "data"), "gold"));
                    Logger.log(TAG, "YJC rate===" + JsonHelper.getString2(JsonHelper.getString2(result, "data"), "mgc_rate"));


                    // Both values are read from the data object nested in the response. Only the
                    // exact string "0" is replaced by "0.0000"; a value such as "12.5" or "0.00"
                    // is shown as received.
                    String num1 = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "gold");
                    balanceView.setText((num1.equals("0") ? "0.0000" : num1));

                    String notArriveNum = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "coming_gold");
                    // A coming_gold of exactly "0" shows 0.00 after the label. Any other value,
                    // such as "3.5", is appended as received.
                    String text = !notArriveNum.equals("0") ? "未到账：" + notArriveNum : "未到账：0.00";
                    notArriveView.setText(text);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }


            }
        });
        request.setErrorListener(new AccountInfoRequest.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    // Only codes 500 and 405 produce a toast, for no data and for a missing user.
                    // Any other code only closes the dialog.
                    String error_code = JsonHelper.getString2(result, "code");
                    if (error_code.equals("500")) {
                        ToastUtils2.showToast(YjbWalletAc.this, "暂无数据");


                    }
                    if (error_code.equals("405")) {
                        ToastUtils2.showToast(YjbWalletAc.this, "用户不存在");
                    }


                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

            }
        });
        request.send();
    }


    private void setListeners() {
        // Only the first listener is guarded. If setting it throws, the method logs and returns,
        // and none of the other handlers are attached.
        try {
            chargeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(YjbWalletAc.this, YjcChargeAc.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
            return;
        }

        addrLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开收款地址页
                Intent intent = new Intent(YjbWalletAc.this, YjcWalletAddrAc.class);
                startActivity(intent);
            }
        });
        transLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YjbWalletAc.this, YjcWalletTransAc.class);
                startActivity(intent);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关闭本activity
                YjbWalletAc.this.finish();
            }
        });

        // Tapping the balance opens one detail page, and the more link below opens a different
        // one.
        balanceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YjbWalletAc.this, YJCDetailAc.class);
                startActivity(intent);
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YjbWalletAc.this, YJBCoinDetailAc.class);
                startActivity(intent);
            }
        });


        marketLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent(YjbWalletAc.this, ShowDealMarketWebviewAc.class);
                // The market page receives its address as the url extra, while the block browser
                // page below gets no extra.
                i.putExtra("url", "http://trade.example");
                startActivity(i);
            }
        });

        browserLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent(YjbWalletAc.this, BlockBrowserWebViewAc.class);
                startActivity(i);
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever request loadBalance last started.
        if (request != null) {
            request.cancel();
            request = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A failure while starting the load is only logged, and the previously shown balance stays
        // on screen.
        try {
            loadBalance();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }


    }

}
