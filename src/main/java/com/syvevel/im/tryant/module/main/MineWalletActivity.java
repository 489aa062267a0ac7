/*
 * Shows the wallet screen with the gold balance. On creation, and whenever a screen started for a
 * result returns RESULT_OK, it shows a loading dialog, fetches the balance, displays it and saves
 * it under the user id. Taps open top-up, withdraw and buy-energy for a result, and the exchange
 * record without one. Error replies are turned into toasts, and both callbacks dismiss the loading
 * dialog.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.customview.WarningDialog;
import com.syvevel.im.tryant.model.home.HomeTag;
import com.syvevel.im.tryant.request.GoldMoneyRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

import com.log.Logger;

/**
 * 功能描述：我的钱包
 */
public class MineWalletActivity extends Activity implements View.OnClickListener {

    private final static String TAG = MineWalletActivity.class.getSimpleName();
    public static final String TOTAL_GOLD_KEY = "total_gold_rmb";
    /**
     * Request codes for screens started for a result. onActivityResult does not check which code
     * came back.
     */
    private static final int REQUEST_CODE_TOPUP = 11;
    private static final int REQUEST_CODE_12 = 12;
    private static final int REQUEST_CODE_13 = 13;
    private static final int REQUEST_CODE_BUY_ENERGY = 14;
    private static final int REQUEST_CODE_WITHDRAW = 15;
    private ImageView backView;
    private TextView exRecordView;
    private TextView balanceView;
    private TextView topupView;
    private TextView buyEnergyView;
    private TextView withdrawView;
    /**
     * Null until the first successful reply; its id holds the gold amount as text.
     */
    private HomeTag walletInfo;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 4.4 全透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main_minewallet);
        // Must exist before requestWalletBalance runs, since that method shows it.
        loadingDialog = new LoadingDialog2(this);
        initViews();
        requestWalletBalance();
    }

    private void initViews() {
        backView = (ImageView) this.findViewById(R.id.back_mine);
        exRecordView = (TextView) this.findViewById(R.id.exrecord_tv);
        balanceView = (TextView) this.findViewById(R.id.balance_gold_tv);
        topupView = (TextView) this.findViewById(R.id.topup_tv);
        buyEnergyView = (TextView) this.findViewById(R.id.buy_energy_tv);
        withdrawView = (TextView) this.findViewById(R.id.withdraw_gold_tv);

        backView.setClickable(true);
        backView.setOnClickListener(this);
        exRecordView.setClickable(true);
        exRecordView.setOnClickListener(this);
        topupView.setClickable(true);
        topupView.setOnClickListener(this);
        buyEnergyView.setClickable(true);
        buyEnergyView.setOnClickListener(this);
        withdrawView.setClickable(true);
        withdrawView.setOnClickListener(this);
    }

    /**
     * Does nothing until a reply has set walletInfo.
     */
    private void showBalance() {
        if (walletInfo != null) {
            balanceView.setText(walletInfo.id);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_mine:
                finish();
                break;
            case R.id.topup_tv:
                intent = new Intent(this, TopupActivity.class);
                startActivityForResult(intent, REQUEST_CODE_TOPUP);
                break;
            case R.id.withdraw_gold_tv:
                intent = new Intent(this, GoldLineActivity.class);
                startActivityForResult(intent, REQUEST_CODE_WITHDRAW);
                break;
            case R.id.exrecord_tv:
                intent = new Intent(this, MineExRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.buy_energy_tv:
                intent = new Intent(this, BuyEnergyActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BUY_ENERGY);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ToastUtils2.cancelToast();
    }

    /**
     * 弹出金豆数量为0时的提示框
     */
    private void showNoGoldWarningDialog() {
        WarningDialog dialog = new WarningDialog(this);
        dialog.setTitleText("可兑换金豆数量为0\n\n快去做任务赚钱吧!");
        dialog.hideButtons();
        dialog.setSureButton("确定", null);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child screen returning RESULT_OK triggers a refresh; a cancelled one leaves the
        // shown balance as it is.
        if (RESULT_OK == resultCode) {
            requestWalletBalance();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求金豆余额
     */
    private void requestWalletBalance() {
        // Shown only if not already visible, so overlapping refreshes do not stack dialogs.
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Passes the stored user id in both the first and second arguments, plus the platform
        // string and endpoint.
        GoldMoneyRequest request =
                new GoldMoneyRequest(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication
                        .getInstance().getSpUtil().getUserId(), "Android",
                        "http://server.example/api/user.php");

        request.setSuccessListener(new GoldMoneyRequest.SuccessListener() {

            @Override
            public void onSuccess(String response) {
                try {
                    // Replaced on each success; the balance is read from the nested "data" JSON
                    // string.
                    walletInfo = new HomeTag();
                    // data字段可以解析
                    String dataString = JsonHelper.getStringField(response, "data");

                    // 金豆数量
                    walletInfo.id = JsonHelper.getStringField(dataString, "gold");

                    // Displays the balance, then saves it so the stored value matches the screen.
                    showBalance();
                    saveGoldBalance();

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // Dismissed even when parsing fails.
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

        request.setErrorListener(new GoldMoneyRequest.ErrorListener() {

            @Override
            public void onError(String error) {
                try {
                    // "noNetwork" and "sendError" return early, but the finally block still runs
                    // and dismisses the dialog.
                    if (error.equals("noNetwork")) {
                        ToastUtils2.showToast(MineWalletActivity.this, "网络失败");
                        return;
                    }
                    if (error.equals("sendError")) {
                        ToastUtils2.showToast(MineWalletActivity.this, "请求数据失败");
                        return;
                    }
                    // Other errors are parsed as JSON, and codes 300, 404, 500 and 600 each get
                    // their own message. Any other code shows nothing, and a parse failure is only
                    // logged.
                    if (JsonHelper.getStringField(error, "code").equals("300")) {
                        ToastUtils2.showToast(MineWalletActivity.this, "缺少必要参数");
                    }
                    if (JsonHelper.getStringField(error, "code").equals("404")) {
                        ToastUtils2.showToast(MineWalletActivity.this, "无效的请求");
                    }
                    if (JsonHelper.getStringField(error, "code").equals("500")) {
                        ToastUtils2.showToast(MineWalletActivity.this, "获取钱包余额失败");
                    }
                    if (JsonHelper.getStringField(error, "code").equals("600")) {
                        ToastUtils2.showToast(MineWalletActivity.this, "非法访问");
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

        request.send();
    }

    /**
     * Saves the balance text keyed by the current user id; skipped if no reply has arrived yet.
     */
    private void saveGoldBalance() {
        if (walletInfo != null) {
            String key = YjbApplication.getInstance().getSpUtil().getUserId();
            YjbApplication.getInstance().getSpUtil().saveGold(key, walletInfo.id);
        }
    }
}
