/*
 * Shows one coin's wallet: its name, balance and address from the launching intent, plus a QR code
 * built from those details. onCreate binds views, reads the extras, then wires one shared click
 * handler. That handler copies the address or opens the transaction, trading, send and receive
 * screens. showQrCode packs name, id and address into JSON, URL-encodes it and renders it as a
 * bitmap.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.log.Logger;
import com.syvevel.im.Presenter.GetCoinAddressPresenter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.FileUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class BalanceActivity extends AppCompatActivity implements View.OnClickListener {
    private String tag = "BalanceActivity";
    private Context context;
    private ImageView backButton, qrCodeView;
    private TextView titleView, balanceView, addressView, copyAddressView, detailView,
            buySellView;
    private Button sendButton, receiveButton;
    private GetCoinAddressPresenter presenter;
    private String coinAddress = "";
    private String coinName = "";
    private String coinId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_balance);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        qrCodeView = (ImageView) findViewById(R.id.iv_qr_code);
        titleView = (TextView) findViewById(R.id.tv_title);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        addressView = (TextView) findViewById(R.id.tv_address);
        copyAddressView = (TextView) findViewById(R.id.tv_copy_address);
        detailView = (TextView) findViewById(R.id.tv_transaction_detail);
        buySellView = (TextView) findViewById(R.id.tv_buy_sell);
        sendButton = (Button) findViewById(R.id.btn_send_coin);
        receiveButton = (Button) findViewById(R.id.btn_receive_coin);
    }

    private void initData(){
        context=this;
        Intent intent = getIntent();
        coinName=intent.getStringExtra("coin_name");
        coinAddress=intent.getStringExtra("coin_address");
        coinId = intent.getStringExtra("coin_id");
        String count=intent.getStringExtra("count");
        // coin_name, coin_address and coin_id must be present in the intent, because trim is
        // called on them without a null check. Only count may be missing.
        if (!coinName.trim().equals("")){
            titleView.setText(coinName);
        }
        // A blank value keeps the layout's default text instead of overwriting it.
        if (!coinAddress.trim().equals("")){
            addressView.setText(coinAddress);
        }
        if (count!=null&&!count.trim().equals("")){
            balanceView.setText(count);
        }
        // The QR code is drawn only when all three fields are non-blank, so a partial record
        // leaves the image empty.
        if (!coinAddress.trim().equals("") && !coinId.trim().equals("") && !coinName.trim().equals("")){
            showQrCode(coinAddress, coinName, coinId);
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        addressView.setOnClickListener(this);
        copyAddressView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        buySellView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Tapping the address itself and tapping the copy link do the same thing. Both copy
            // the address as currently displayed, so a blank extra copies the layout's default
            // text.
            case R.id.tv_address:
                ClipboardManager cmb_address = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb_address.setText(addressView.getText().toString());
                Toast.makeText(context, getResources().getString(R.string.copy_to), Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_copy_address:
                ClipboardManager cmb_copy_address = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb_copy_address.setText(addressView.getText().toString());
                Toast.makeText(context, getResources().getString(R.string.copy_to), Toast.LENGTH_SHORT).show();
                break;
            // The following screens are all opened without extras, so none of them is told which
            // coin was shown here.
            case R.id.tv_transaction_detail:
                Intent intent = new Intent(context, TransactionDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_buy_sell:
                Intent intent1 = new Intent(context, BusinessActivity.class);
                startActivity(intent1);
                break;
            case R.id.btn_send_coin:
                Intent intent2=new Intent(context, TransferAccountActivity.class);
                startActivity(intent2);
                break;
            case R.id.btn_receive_coin:
                Intent intent3 = new Intent(context, ReceiveCoinActivity.class);
                startActivity(intent3);
                break;
        }

    }

    /**
     * The payload is a JSON object with the keys type, coin_name, coin_id and coin_address.
     * URL-encoding turns its braces and quotes into escapes such as %7B and %22, and the encoded
     * text is then drawn as a 500 by 500 QR bitmap.
     */
    private void showQrCode(String coin_address, String coin_name, String coin_id) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "5");
            object.put("coin_name", coin_name);
            object.put("coin_id", coin_id);
            object.put("coin_address", coin_address);
            Bitmap bitmap = FileUtils.createQrCode(URLEncoder.encode(object.toString(), "utf-8"), 500, 500);
            qrCodeView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.error(tag, e.toString());
        }
    }
}
