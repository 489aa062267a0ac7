/*
 * Send-coin entry screen that offers three routes into TransferAccountActivity: scanning a QR
 * code, picking a friend, or typing an address. Picking and typing only open it with tag "1" or
 * "2". Scanning opens QRScanActivity and registers a listener through its static setter. The
 * scanned text is then URL-decoded and read as JSON: a type of "5" opens the transfer with the
 * code's coin address, name and id, while text with no type opens the raw result in
 * ShareWebviewAc4Scan.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.share.ShareWebviewAc4Scan;
import com.syvevel.im.utils.qr.QRScanActivity;

import java.net.URLDecoder;

//钱包->数字货币->转币
public class SendCoinActivity extends Activity implements View.OnClickListener{

    /**
     * Set in onCreate and used by the scan listener to build intents, because inside the anonymous
     * class this refers to the listener.
     */
    private Context context;

    private ImageView backButton;
    private TextView qrCodeText;
    private TextView selectFriendText;
    private TextView inputAddressText;
    private String tag = "SendCoinActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.activity_send_coin);

        initViews();

        initContext();

        setListeners();

    }

    private void initViews(){
        backButton = (ImageView)findViewById(R.id.iv_back);
        qrCodeText = (TextView)findViewById(R.id.tv_qr_code);
        selectFriendText = (TextView)findViewById(R.id.tv_select_friend);
        inputAddressText = (TextView)findViewById(R.id.tv_input_address);
    }

    private void initContext(){
        context = this;
    }

    private void setListeners(){
        backButton.setOnClickListener(this);
        qrCodeText.setOnClickListener(this);
        selectFriendText.setOnClickListener(this);
        inputAddressText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_qr_code://扫描二维码转币
                Intent intent = new Intent();
                intent.setClass(SendCoinActivity.this, QRScanActivity.class);
                startActivity(intent);

                // The listener is registered through a static method of QRScanActivity rather than
                // on the instance started just above.
                QRScanActivity.setScanListener(new QRScanActivity.ScanResultListener() {
                    @Override
                    public void onScanResult(String result) {
                        Logger.log(tag, "扫描结果回调11" + result);

                        String content = null;
                        try {
                            // A decoding failure is only logged and leaves content null, which the
                            // JSON reads below then receive.
                            content = URLDecoder.decode(result, "utf-8");
                            Logger.log(tag, "扫描结果回调rs=" + content);
                        } catch (Exception e) {
                            Logger.log(tag, "setScanResultListener Exception=" + e.toString());
                        }
                        String type = JsonHelper.getString2(content, "type");
                        // A non-empty type other than "5" is ignored; only an empty type falls
                        // through to the web page.
                        if (!TextUtils.isEmpty(type)) {//二维码扫描的结果
                            //转币到其它用户地址
                            if ("5".equals(type)) {
                                String coin_address = JsonHelper.getString2(content, "coin_address");
                                String coin_name = JsonHelper.getString2(content, "coin_name");
                                String coin_id = JsonHelper.getString2(content, "coin_id");

                                //币转币
                                Intent intent = new Intent(context, TransferAccountActivity.class);
                                intent.putExtra("coin_address", coin_address);
                                intent.putExtra("coin_name", coin_name);
                                intent.putExtra("coin_id", coin_id);

                                startActivity(intent);
                            }
                        } else {
                            //跳转到二维码扫描到网页地址的页面
                            Intent intent = new Intent(context, ShareWebviewAc4Scan.class);
                            // The web page gets the raw scanned text, not the decoded content.
                            intent.putExtra("url", result);
                            startActivity(intent);
                        }
                    }
                });
                break;
            case R.id.tv_select_friend:
                Intent intent1 = new Intent(context, TransferAccountActivity.class);
                // The tag extra is the only difference between the friend route and the address
                // route.
                intent1.putExtra("tag", "1");
                startActivity(intent1);
                break;
            case R.id.tv_input_address:
                Intent intent2 = new Intent(context, TransferAccountActivity.class);
                intent2.putExtra("tag", "2");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
