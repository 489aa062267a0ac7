/*
 * Presents a buy/sell form for a coin with two tabs, a price and fee summary, amount and quantity
 * inputs, and a choice of two payment methods. All state here is visual. onClick restyles the
 * active tab, swaps the submit button's label and the payment-method text, and shows the tick for
 * the chosen payment layout. Only the back arrow, the two tabs, the converter link and the two
 * payment layouts are routed into onClick.
 */
package com.syvevel.im.module.wallet.digitalwallet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class BusinessActivity extends Activity implements View.OnClickListener {

    private String tag = "BusinessActivity";
    private Context context;
    private ImageView backButton, aliPayIcon, unionPayIcon;
    private TextView buyTab, sellTab, currencyConverterView, priceView, selfPaidFeeView,
            paymentMethodView, totalPriceView;
    private LinearLayout aliPayLayout, unionPayLayout;
    private EditText amountInput, quantityInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_business);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        buyTab = (TextView) findViewById(R.id.tv_buy);
        sellTab = (TextView) findViewById(R.id.tv_sell);
        currencyConverterView = (TextView) findViewById(R.id.tv_currency_converter);
        priceView = (TextView) findViewById(R.id.tv_price);
        selfPaidFeeView = (TextView) findViewById(R.id.tv_self_paid_miner_fee);
        amountInput = (EditText) findViewById(R.id.et_1);
        quantityInput = (EditText) findViewById(R.id.et_2);
        paymentMethodView = (TextView) findViewById(R.id.tv_payment_method);
        aliPayLayout = (LinearLayout) findViewById(R.id.ll_ali_pay);
        unionPayLayout = (LinearLayout) findViewById(R.id.ll_union_pay);
        aliPayIcon = (ImageView) findViewById(R.id.iv_ali_pay);
        unionPayIcon = (ImageView) findViewById(R.id.iv_union_pay);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        submitButton = (Button) findViewById(R.id.btn_sell_buy);
    }

    /**
     * This only stores the context; no values are loaded into the form.
     */
    private void initData() {
        context = this;
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        sellTab.setOnClickListener(this);
        buyTab.setOnClickListener(this);
        currencyConverterView.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        unionPayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The selected tab gets a white background and black text, and the other tab gets the
            // grey pair. The sell case uses the same values with the roles swapped.
            case R.id.tv_buy:
                buyTab.setBackgroundColor(Color.parseColor("#ffffff"));
                buyTab.setTextColor(Color.parseColor("#000000"));
                sellTab.setBackgroundColor(Color.parseColor("#F8F5F5"));
                sellTab.setTextColor(Color.parseColor("#959595"));
                // setElevation exists only from API 21, so older devices show the tab change
                // through colors alone. On newer ones the active tab is raised to 13 pixels and
                // the other dropped to 0.
                if (Build.VERSION.SDK_INT >= 21) {
                    sellTab.setElevation(0);
                    buyTab.setElevation(13);
                }
                // Buying shows the payment_method_2 text and selling shows payment_method_3, so
                // these two string resources must stay paired with their tabs.
                submitButton.setText(getResources().getString(R.string.buy));
                paymentMethodView.setText(getResources().getString(R.string.payment_method_2));
                break;
            case R.id.tv_sell:
                sellTab.setBackgroundColor(Color.parseColor("#ffffff"));
                sellTab.setTextColor(Color.parseColor("#000000"));
                buyTab.setBackgroundColor(Color.parseColor("#F8F5F5"));
                buyTab.setTextColor(Color.parseColor("#959595"));
                if (Build.VERSION.SDK_INT >= 21) {
                    sellTab.setElevation(13);
                    buyTab.setElevation(0);
                }
                submitButton.setText(getResources().getString(R.string.sell));
                paymentMethodView.setText(getResources().getString(R.string.payment_method_3));
                break;
            // The two payment layouts act as a one-of-two choice: selecting one shows its icon and
            // hides the other's. Nothing is recorded beyond that visibility.
            case R.id.ll_ali_pay:
                aliPayIcon.setVisibility(View.VISIBLE);
                unionPayIcon.setVisibility(View.GONE);
                break;
            case R.id.ll_union_pay:
                unionPayIcon.setVisibility(View.VISIBLE);
                aliPayIcon.setVisibility(View.GONE);
                break;

        }
    }
}
