/*
 * Lets the user buy at a given latest price, either by entering an amount of money or a number of
 * units. onCreate inflates the layout, and initViews wires the views, starts the fee-rate request
 * and reads the price passed in the launching intent. Two text watchers keep the estimated count
 * or estimated money in step with whatever the user types. The buy button reads the fee rate shown
 * on screen, lets checkInput pick buyCount from whichever input panel is visible, and sends a
 * trade request whose response message is shown as a toast. countMode, the panel visibility and
 * the switch button text are always changed together, so they stay in step.
 */
package com.daltatix.four.manage.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog;
import com.syvevel.im.utils.SharePreferenceUtil;

public class BuyInYJB extends Activity implements View.OnClickListener {

    // true 时按金额买（按钮显示“切换为按个数买”）；false 时按个数买（按钮显示“切换为按金额买”）
    private boolean countMode;
    /**
     * Latest trade price as text, from the intent's "new_price" bundle; it feeds both estimates
     * and the trade request.
     */
    private String newPrice;
    private SharePreferenceUtil spUtil;
    private String TAG = "BuyInYJB";
    /**
     * Units to buy, filled by checkInput just before each request: the estimated count in money
     * mode, the typed count in count mode.
     */
    private String buyCount;
    /**
     * Set by checkInput alongside buyCount, from the typed amount or from the estimated money.
     */
    private String buyMoney;
    private LoadingDialog loadingDialog;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    //最新成交价
    private TextView priceText;
    // 预计买入金额
    private TextView estimatedMoney;
    // 预计买入个数
    private TextView estimatedCount;
    //请输入金额
    private EditText moneyInput;
    // 买入个数输入
    private EditText countInput;
    //手续费率
    private TextView feeRateText;
    // 切换键
    private Button switchButton;
    // 按个数买
    private LinearLayout countLayout;
    // 按金额买
    private LinearLayout moneyLayout;

    private Button buyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_yjb);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.buy_yjb_back);
        priceText = (TextView) findViewById(R.id.buy_in_yjb_count);
        estimatedMoney = (TextView) findViewById(R.id.tv_expect_buy_yjb_money_count);
        moneyInput = (EditText) findViewById(R.id.buy_yjb_money);
        estimatedCount = (TextView) findViewById(R.id.tv_expect_buy_yjb_count);
        feeRateText = (TextView) findViewById(R.id.tv_rate);
        countInput = (EditText) findViewById(R.id.edit_buy_yjb_count);
        switchButton = (Button) findViewById(R.id.btn_buy_yjb_change);
        countLayout = (LinearLayout) findViewById(R.id.buy_in_count);
        moneyLayout = (LinearLayout) findViewById(R.id.buy_in_money);
        buyButton = (Button) findViewById(R.id.btn_buy_in_yjb);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Started before the intent is read; until its callback writes feeRateText, that view
        // holds whatever text the layout gives it.
        feeinfo();

        backButton.setOnClickListener(this);
        countLayout.setOnClickListener(this);
        moneyLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        Intent intent = getIntent();
        // The launching intent must carry a bundle extra named "new_price" holding a string under
        // the same key; getBundleExtra returns null when the extra is absent, and the next line
        // then throws.
        Bundle bundle = intent.getBundleExtra("new_price");
        newPrice = bundle.getString("new_price");
        priceText.setText(newPrice);

        //创建dialog
        loadingDialog = new LoadingDialog();


        //请输入金额(TextChanged)
        moneyInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Re-reads the field rather than using s; trimming means input of spaces alone
                    // counts as empty and shows "0.0".
                    if (!TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
                        Float articleCost = Float.valueOf(moneyInput.getText().toString().trim());
                        float cost = 0;
                        // The check compares text, so only the exact string "0.0" takes this
                        // branch, where the divisor becomes 0 + 1 and an entry of 100 gives a
                        // count of 100.0; otherwise 100 at price "2.5" gives 40.0.
                        if (newPrice.equals("0.0")) {

                            cost = articleCost / (Float.valueOf(newPrice) + 1);
                        } else {
                            cost = articleCost / (Float.valueOf(newPrice));
                        }
                        estimatedCount.setText(String.valueOf(cost));

                    } else {
                        estimatedCount.setText("0.0");
                    }
                } catch (Exception e) {
                    // Non-numeric input such as "." makes Float.valueOf throw, and a null price
                    // throws on equals; either way the estimate resets to "0.0".
                    estimatedCount.setText("0.0");
                }
            }
        });
        countInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    if (!TextUtils.isEmpty(countInput.getText().toString().trim())) {
                        Float count = Float.valueOf(countInput.getText().toString().trim());
                        float price = Float.valueOf(newPrice);
                        // Estimated money is count times price, e.g. 3 at "2.5" gives "7.5"; if
                        // parsing fails, the empty catch below leaves the previous estimate on
                        // screen.
                        estimatedMoney.setText(String.valueOf(count * price));

                    } else {
                        estimatedMoney.setText("0.0");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 点击返回界面

            case R.id.buy_yjb_back:
                finish();
                break;

            // 按个数与按金额的切换

            case R.id.btn_buy_yjb_change:
                // Each press flips countMode and shows exactly one of the two panels, so
                // checkInput can tell the buying mode from which panel is visible.
                if (countMode) {
                    switchButton.setText("切换为\n按金额买");
                    countLayout.setVisibility(View.VISIBLE);
                    moneyLayout.setVisibility(View.GONE);
                    countMode = false;
                } else {
                    switchButton.setText("切换为\n按个数买");
                    moneyLayout.setVisibility(View.VISIBLE);
                    countLayout.setVisibility(View.GONE);
                    countMode = true;
                }
                break;

            // 买入

            case R.id.btn_buy_in_yjb:
                // rate stays null when the fee field is empty. It is "0.0" when the field shows "无",
                // otherwise the trimmed field text.
                String rate = null;
                // 判断feeRateText是否可获得
                if (!TextUtils.isEmpty(feeRateText.getText())) {
                    if (feeRateText.getText().toString().equals("无")) {
                        rate = "0.0";
                    }
                }
                //判断费率是否为空
                if (rate == null && !TextUtils.isEmpty(feeRateText.getText())) {
                    rate = feeRateText.getText().toString().trim();
                }

                // Nothing is sent unless checkInput accepts the visible input; it also stores
                // buyCount, which the request uses as the quantity.
                if (checkInput()) {
                    // 调用买入接口
                    BuyInYjbRequest buyInYjbRequest = new BuyInYjbRequest(spUtil.getUserId(), spUtil.getUserIdentifier(), buyCount, newPrice, rate, spUtil.getUserId(), "Android", "api/trade.php");
                    // Both callbacks show the server's "message" field and then cancel the
                    // request; if the message cannot be read, the catch still cancels the request
                    // but shows no toast.
                    buyInYjbRequest.setSuccessListener(new BuyInYjbRequest.SuccessCallback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    Toast.makeText(BuyInYJB.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                                }
                                buyInYjbRequest.cancel();
                            } catch (Exception e) {
                                if (buyInYjbRequest != null) {
                                    buyInYjbRequest.cancel();
                                }
                            }
                        }
                    });
                    buyInYjbRequest.setErrorListener(new BuyInYjbRequest.ErrorCallback() {
                        @Override
                        public void onError(String error) {
                            try {
                                if (!TextUtils.isEmpty(error)) {
                                    //设置错误提示显示
                                    Toast.makeText(BuyInYJB.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
                                }
                                buyInYjbRequest.cancel();
                            } catch (Exception e) {
                                if (buyInYjbRequest != null) {
                                    buyInYjbRequest.cancel();
                                }
                            }
                        }
                    });
                    buyInYjbRequest.start();
                }
                break;
        }
    }

    private void feeinfo() {
        //手续费率
        FeeInfoRequest feeInfoRequest = new FeeInfoRequest(spUtil.getUserId(), "Android", "api/trade.php");
        feeInfoRequest.setSuccessListener(new FeeInfoRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                // A null response leaves the fee text unchanged and does not cancel the request.
                if (response != null) {

                    try {
                        // Expects JSON with a "data" object holding "buy_fee"; any parse failure
                        // shows "无", which the buy handler later sends as rate "0.0".
                        String fee = JsonHelper.getString2(response, "data");
                        String buy = JsonHelper.getString2(fee, "buy_fee");
                        feeRateText.setText(buy);
                        feeInfoRequest.cancel();
                    } catch (Exception e) {
                        feeRateText.setText("无");
                        if (feeInfoRequest != null) {
                            feeInfoRequest.cancel();
                        }
                    }
                }
            }
        });
        feeInfoRequest.setErrorListener(new FeeInfoRequest.ErrorCallback() {
            @Override
            public void onError(String error) {
                try {
                    // The error path sets "无" before reading the message, so the fallback text is
                    // already in place even when the message lookup throws.
                    feeRateText.setText("无");
                    Toast.makeText(BuyInYJB.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
                    feeInfoRequest.cancel();
                } catch (Exception e) {
                    feeRateText.setText("无");
                    if (feeInfoRequest != null) {
                        feeInfoRequest.cancel();
                    }
                }
            }
        });
        feeInfoRequest.start();
    }

    /**
     * 检查输入
     */
    private boolean checkInput() {
        // A visible money panel means buying by amount, so the quantity sent is the estimate the
        // money watcher computed, not typed input.
        if (moneyLayout.getVisibility() == View.VISIBLE) {
            // Emptiness is tested on the untrimmed text, so input of spaces alone passes here
            // while the watcher shows "0.0", which makes buyCount "0.0".
            if (TextUtils.isEmpty(moneyInput.getText().toString())) {
                Toast.makeText(BuyInYJB.this, "购买金额不能为空", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                //估算个数
                buyCount = estimatedCount.getText().toString().trim();
                //买入金额
                buyMoney = moneyInput.getText().toString().trim();
            }
        }
        if (countLayout.getVisibility() == View.VISIBLE) {
            // Count input is taken only while countMode is false, which matches the count panel
            // being the one shown after a switch.
            if (!countMode) {
                if (TextUtils.isEmpty(countInput.getText().toString())) {
                    Toast.makeText(BuyInYJB.this, "购买赢金币个数不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    //赢金币个数
                    buyCount = countInput.getText().toString().trim();
                    //估算金额
                    buyMoney = estimatedMoney.getText().toString().trim();
                }
            }
        }
        // If neither panel is visible, true is returned and buyCount keeps its value from an
        // earlier call, or null on the first.
        return true;
    }
}
