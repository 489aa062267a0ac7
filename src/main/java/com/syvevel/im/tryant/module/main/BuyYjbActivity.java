/*
 * Lets the user trade up to a balance passed in the launching Intent's "yjb_price" extra, after
 * confirming with a payment password. onCreate shows a loading dialog and starts loadRate, whose
 * callbacks fill the conversion rate and dismiss that dialog. A text watcher previews the entered
 * amount divided by that rate, and layout and focus listeners scroll the form above the soft
 * keyboard. Submit checks the amount against the balance, then asks PayPasswordDialog for a
 * password, which feeds submitExchange. A success opens ExYjbSuccessActivity and returns
 * RESULT_OK. Errors map the server's code field to toasts, and code 302 offers a password retry
 * for the same amount.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.customview.popup.WrongPasswordDialog;
import com.syvevel.im.tryant.request.CashingRequest;
import com.syvevel.im.utils.DensityUtil;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.mgc.request.AccountInfoRequest;

public class BuyYjbActivity extends Activity implements View.OnClickListener{

    private static final String TAG = BuyYjbActivity.class.getSimpleName();

    private ImageView backImg;
    private TextView yjbPriceTv;
    private TextView balanceTv;
    private EditText amountEdt;
    private TextView yjbAmountTv;
    private Button submitBtn;

    private ScrollView scrollView;

    private PayPasswordDialog passwordDialog;
    private LoadingDialog2 loadingDialog;

    /**
     * jindouRate is set from mgc_jindou_rate only when loadRate succeeds and stays 0 until then,
     * which the text watcher treats as no rate. rate is parsed from mgc_rate, whose raw string is
     * shown in yjbPriceTv.
     */
    private float rate,jindouRate;
    /**
     * Upper limit for one submit. It is parsed once from the "yjb_price" extra and is 0 when the
     * extra is missing or empty, so any positive amount is then refused.
     */
    private int balance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so this
        // stays ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= 19) //透明状态栏
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_buy_yjb);

        loadingDialog = new LoadingDialog2(this);
        // Shown before loadRate starts; the rate request's success and error callbacks both
        // dismiss it in their finally blocks.
        loadingDialog.show();

        String yjbPrice = getIntent().getStringExtra("yjb_price");

        initViews();

        loadRate();

        if (yjbPrice != null && !yjbPrice.isEmpty()) {
            balance = Integer.parseInt(yjbPrice);
        } else {
            balance = 0;
        }
        balanceTv.setText(yjbPrice);

        initListeners();

        // One dialog instance serves every submit and every password retry. Its amount and
        // listener are replaced each time it is shown.
        passwordDialog = new PayPasswordDialog(this,"0");
        passwordDialog.hideTitle();
        passwordDialog.setUnit("金豆");
    }

    private void initViews() {
        backImg = findViewById(R.id.back_img);
        yjbPriceTv = findViewById(R.id.yjb_price_tv);
        balanceTv = findViewById(R.id.balance_tv);
        amountEdt = findViewById(R.id.amts_edt);
        yjbAmountTv = findViewById(R.id.yjb_amts_tv);
        submitBtn = findViewById(R.id.submit_btn);
        scrollView = findViewById(R.id.scroll_view);

        backImg.setClickable(true);

        backImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.submit_btn:
                    if (amountEdt.getText().toString().isEmpty()) {
                        ToastUtils2.showToast(BuyYjbActivity.this,"请输入正确的金豆数量");
                    } else {

                        final int amount = Integer.parseInt(amountEdt.getText().toString());
                        // Equal values pass. With a balance of 100, entering 100 opens the
                        // password dialog, while 101 shows the over-limit toast.
                        if (balance < amount) {
                            ToastUtils2.showToast(BuyYjbActivity.this,"超出可兑换金豆数量");
                        } else {

                            passwordDialog.setAmount(String.valueOf(amount));
                            // The listener is replaced on each submit so that it captures the
                            // amount entered this time. The earlier listener and its amount are
                            // dropped.
                            passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                                @Override
                                public void onPasswordInput(String password) {
                                    submitExchange(String.valueOf(amount), password);
                                }
                            });
                            // Clearing these flags lets the dialog window take focus and talk to
                            // the input method. ALWAYS_VISIBLE then opens the soft keyboard as
                            // soon as the dialog shows.
                            passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            passwordDialog.show();
                        }
                    }

                break;
        }
    }

    private void initListeners() {
        amountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()) {
                    yjbAmountTv.setText("0");
                } else {
                    if (jindouRate != 0) {
                        // The cast to float comes before the division so fractions survive. For
                        // example, 25 entered with jindouRate 10 shows "2.5". While the rate is
                        // still 0, the preview text is left as it was.
                        float yjbAmount = (float)Integer.parseInt(editable.toString()) / jindouRate;
                        yjbAmountTv.setText(String.valueOf(yjbAmount));
                    }
                }
            }
        });
        // Runs on every layout pass, including the one caused when the soft keyboard resizes the
        // window. It scrolls back to the top when the keyboard closes, and 100dp down while the
        // amount field has focus.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isKeyboardHidden()) {
                    scrollView.smoothScrollTo(0,0);
                } else {
                    if (amountEdt.isFocused()) {
                        scrollView.smoothScrollTo(0, DensityUtil.dp2px(getApplicationContext(), 100.0F));
                    }
                }
            }
        });
        // Also scrolls when focus moves into the amount field, without waiting for a layout pass.
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View view, View view1) {
                if (amountEdt.isFocused()) {
                    scrollView.smoothScrollTo(0, DensityUtil.dp2px(getApplicationContext(), 100.0F));
                }
            }
        });
    }

    /**
     * Infers keyboard visibility from the visible window frame. For example, a root height of 1920
     * with r.top 72 and r.bottom 1920 gives -72, so the keyboard counts as hidden. With r.bottom
     * 1100 the result is 748, which is above 480, so it counts as shown.
     */
    private boolean isKeyboardHidden() {
        Rect r = new Rect();
        scrollView.getWindowVisibleDisplayFrame(r);
        int screenHeight = scrollView.getRootView().getHeight();
        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom - r.top;
        // A quarter of the root height is the cut-off, so small insets such as navigation bars
        // still count as hidden.
        return keypadHeight <= screenHeight / 4;
    }

    private void submitExchange(final String amount, final String pwd) {
        // The guard keeps a retry that comes back through submitExchange from showing the loading
        // dialog a second time.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        CashingRequest buyYjbRequest = new CashingRequest(YjbApplication.getInstance().getSpUtil().getUserId(), amount,
                pwd, YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getPhoneInfo(), "http://server.example/tradeapi/trade.php");
        buyYjbRequest.setSuccessListener(new CashingRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The result is set before finish so a caller that started this screen for a
                    // result receives RESULT_OK. The success screen is started first, then this
                    // one closes.
                    setResult(RESULT_OK);
                    startActivity(new Intent(BuyYjbActivity.this,ExYjbSuccessActivity.class));
                    finish();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        buyYjbRequest.setErrorListener(new CashingRequest.ErrorListener() {
            @Override
            public void onError(String value) {
                try {
                    // "noNetwork" and "sendError" are plain marker strings from the request. Any
                    // other value is read as JSON holding a code field.
                    if (value.equals("noNetwork")) {
                        ToastUtils2.showToast(BuyYjbActivity.this,"网络出错啦！");
                    } else if (value.equals("sendError")) {
                        ToastUtils2.showToast(BuyYjbActivity.this,"网络请求失败");
                    } else {
                        if (JsonHelper.getStringField(value,"code")
                                .equals("302")) {
                            // Code 302 opens the retry dialog. Retrying reuses the captured amount
                            // and asks only for a new password, which goes back into
                            // submitExchange.
                            WrongPasswordDialog wrongPasswordDialog = new WrongPasswordDialog(BuyYjbActivity.this);
                            wrongPasswordDialog.setListener(new WrongPasswordDialog.RetryListener() {
                                @Override
                                public void onRetry() {
                                    passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                                        @Override
                                        public void onPasswordInput(String password) {
                                            submitExchange(amount, password);
                                        }
                                    });
                                    passwordDialog.show();
                                }
                            });
                            // Touches outside cannot cancel the retry dialog, so the user has to
                            // use its own controls.
                            wrongPasswordDialog.setCanceledOnTouchOutside(false);
                            wrongPasswordDialog.show();
                        } else {
                            // The remaining codes are tested one by one, and at most one can
                            // match. A code not listed shows no toast, though finally still
                            // dismisses the loading dialog.
                            if (JsonHelper.getStringField(value,"code")
                                    .equals("300")) {
                                ToastUtils2.showToast(BuyYjbActivity.this,"缺少必要参数");
                            }
                            if (JsonHelper.getStringField(value,"code")
                                    .equals("400")) {
                                ToastUtils2.showToast(BuyYjbActivity.this,"交易失败");
                            }
                            if (JsonHelper.getStringField(value,"code")
                                    .equals("404")) {
                                ToastUtils2.showToast(BuyYjbActivity.this,"无效的请求");
                            }
                            if (JsonHelper.getStringField(value,"code")
                                    .equals("405")) {
                                ToastUtils2.showToast(BuyYjbActivity.this,"金豆余额不足");
                            }
                            if (JsonHelper.getStringField(value,"code")
                                    .equals("500")) {
                                ToastUtils2.showToast(BuyYjbActivity.this,"服务器维护，暂停交易");
                            }
                            if (JsonHelper.getStringField(value,"code")
                                    .equals("600")) {
                                ToastUtils2.showToast(BuyYjbActivity.this,"非法访问");
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        buyYjbRequest.send();
    }

    private void loadRate() {
        AccountInfoRequest accountInfoRequest = new AccountInfoRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                "api/coin.php");
        accountInfoRequest.setSuccessListener(new AccountInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String value) {
                try {
                    // The "data" field is itself a JSON string, so it is read again for the two
                    // rate fields.
                    String data = JsonHelper.getStringField(value, "data");
                    String mgcRate = JsonHelper.getStringField(data, "mgc_rate");
                    String mgcJindouRate = JsonHelper.getStringField(data,"mgc_jindou_rate");
                    // jindouRate goes through Integer.parseInt. A decimal value such as "1.5"
                    // throws here before rate and yjbPriceTv are touched, leaving both rates
                    // unchanged.
                    jindouRate = Integer.parseInt(mgcJindouRate);
                    rate = Float.parseFloat(mgcRate);
                    yjbPriceTv.setText(mgcRate);
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        accountInfoRequest.setErrorListener(new AccountInfoRequest.ErrorListener() {
            @Override
            public void onError(String value) {
                try {
                    // Returning inside try still runs finally, so the loading dialog is dismissed
                    // on this path too.
                    if (value.equals("sendError")) {
                        ToastUtils2.showToast(BuyYjbActivity.this, "发送请求失败");
                        return;
                    }
                    // The codes are checked independently. A code not listed here shows no toast.
                    if (com.json.JsonHelper.getString2(value, "code")
                            .equals("500")) {
                        ToastUtils2.showToast(BuyYjbActivity.this, "服务器维护中，暂停交易");
                    }
                    if (com.json.JsonHelper.getString2(value, "code")
                            .equals("405")) {
                        ToastUtils2.showToast(BuyYjbActivity.this, "用户不存在");
                    }
                    if (JsonHelper.getStringField(value,"code")
                            .equals("300")) {
                        ToastUtils2.showToast(BuyYjbActivity.this,"缺少必要参数");
                    }
                    if (JsonHelper.getStringField(value,"code")
                            .equals("404")) {
                        ToastUtils2.showToast(BuyYjbActivity.this,"无效的请求");
                    }
                    if (JsonHelper.getStringField(value,"code")
                            .equals("600")) {
                        ToastUtils2.showToast(BuyYjbActivity.this,"非法访问");
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        accountInfoRequest.send();
    }
}
