/*
 * Lets the user convert a gold-bean balance into energy. onCreate builds the screen, then fetches
 * the balance and conversion rate from the server into the balance and energyRate fields. Typing a
 * quantity updates the cost preview and enables the submit button; submitting checks the amount,
 * asks for a payment password through PayPasswordDialog and sends the trade. A successful trade
 * returns RESULT_OK and opens BuyEnergySuccessActivity, while server error codes become toasts or
 * a retry loop. The shared loadingDialog is shown before each request and dismissed in its
 * callbacks.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.LoadingDialog2;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.customview.popup.WrongPasswordDialog;
import com.syvevel.im.tryant.request.BalanceRequest;
import com.syvevel.im.tryant.request.RechargeSender;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;

public class BuyEnergyActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BuyEnergyActivity";
    /**
     * Gold-bean balance parsed from the server reply; it stays 0 until loadUserInfo succeeds, so
     * until then any positive entry is rejected at submit.
     */
    private int balance;
    /**
     * Gold beans per unit of energy, from the same reply; it is 0 until loaded, which makes the
     * cost preview show 0.
     */
    private int energyRate;
    private ImageView backImg;
    private Button submitBtn;
    private LoadingDialog2 loadingDialog;
    private TextView balanceTv;
    private EditText energyNumEdt;
    private TextView goldEnergyTv;
    private TextView goldNeedTv;
    /**
     * Created once in onCreate and reused for every submit and every retry; each use replaces its
     * listener.
     */
    private PayPasswordDialog payDialog;
    private ScrollView scrollView;
    private View statusView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the framework only accepts window features
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so this locks the screen to
        // portrait.
        if (getRequestedOrientation() != 1) {
            setRequestedOrientation(1);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Lets content draw under the status bar on API 19 and later; the status_view
            // placeholder takes that space.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_buy_energy);
        initViews();
        // Below API 19 the flag above is not set, so the placeholder would only add a blank gap.
        if (Build.VERSION.SDK_INT < 19) {
            statusView.setVisibility(View.GONE);
        }
        // Created before loadUserInfo, which only shows the dialog when it is non-null.
        loadingDialog = new LoadingDialog2(this);
        //打开界面直接请求后台获取个人信息
        loadUserInfo();
        payDialog = new PayPasswordDialog(BuyEnergyActivity.this, "");
        bindListeners();
    }

    private void initViews() {
        statusView = findViewById(R.id.status_view);
        backImg = (ImageView) findViewById(R.id.back_img);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        energyNumEdt = (EditText) findViewById(R.id.energy_num_edt);
        goldNeedTv = (TextView) findViewById(R.id.gold_need_tv);
        goldEnergyTv = (TextView) findViewById(R.id.gold_energy_tv);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Stays disabled until the text watcher sees a non-empty quantity.
        submitBtn.setEnabled(false);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.submit_btn:
                // The watcher already disables the button on empty text; this check covers a click
                // that still reaches here.
                if (energyNumEdt.getText().toString().isEmpty()) {
                    ToastUtils2.showToast(BuyEnergyActivity.this, "请输入正确的金豆数量");
                } else {
                    // The value is final so the password listener below can capture it.
                    final int energy = Integer.parseInt(energyNumEdt.getText().toString());
                    // Compares the entered quantity directly with the loaded balance; for example,
                    // balance 30 and entry 40 shows the insufficient-balance toast.
                    if (balance < energy) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "金豆余额不足");
                    } else {
                        payDialog.setAmount(String.valueOf(energy));
                        payDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                            @Override
                            public void onPasswordInput(String password) {
                                submitTrade(String.valueOf(energy), password);
                            }
                        });
                        // Clearing these flags lets the dialog take focus and the soft keyboard,
                        // and the soft input mode opens the keyboard as soon as it shows, ready
                        // for password entry.
                        payDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        payDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        payDialog.show();
                    }
                }
                break;
        }
    }

    private void bindListeners() {
        energyNumEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    goldNeedTv.setText("0");
                    // Empty input resets the preview to 0 and switches the button to the grey
                    // disabled look.
                    submitBtn.setBackgroundResource(R.drawable.shape_tryant_energy_btn);
                    submitBtn.setTextColor(Color.parseColor("#999999"));
                    submitBtn.setEnabled(false);
                } else {
                    // Cost preview: with energyRate 10, typing 5 shows 50.
                    int number = Integer.parseInt(charSequence.toString().trim());
                    goldNeedTv.setText(String.valueOf(number * energyRate));
                    submitBtn.setBackgroundResource(R.drawable.selector_topup_btn);
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                    submitBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fires on every layout pass, including when the keyboard opens or closes.
                if (isKeyboardHidden()) {
                    //软键盘收起时滚动到最顶部
                    scrollView.smoothScrollTo(0, 0);
                } else {
                    if (energyNumEdt.isFocused()) {
                    }
                }
            }
        });
        scrollView.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                if (energyNumEdt.isFocused()) {
                }
            }
        });
    }

    /**
     * Treats the keyboard as hidden when the window's visible frame is cut by no more than a
     * quarter of the root view height. For example, root 1920, r.top 72 and r.bottom 1920 give
     * 1920-1920-72 = -72, which is at most 480, so hidden; with the keyboard up, r.bottom 1100
     * gives 748, above 480, so shown.
     */
    private boolean isKeyboardHidden() {
        Rect r = new Rect();
        scrollView.getWindowVisibleDisplayFrame(r);
        int screenHeight = scrollView.getRootView().getHeight();

        int heightDiff = screenHeight - r.bottom - r.top;
        if (heightDiff <= screenHeight / 4) {
            return true;
        }
        return false;
    }

    private void loadUserInfo() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Sends the stored user id in both id positions, along with the platform string.
        final BalanceRequest balanceRequest = new BalanceRequest(YjbApplication.getInstance().getSpUtil().getUserId()
                , YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "https://server.example/api/user.php");
        balanceRequest.setSuccessListener(new BalanceRequest.BalanceSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Reads the reply's data object as a string, then reads totalgold and
                    // energy_rate from it; a missing field or non-numeric value is caught below
                    // and leaves balance and energyRate unchanged.
                    String balanceStr = JsonHelper.getStringField(JsonHelper.getStringField(response, "data"), "totalgold");
                    String energyRateStr = JsonHelper.getStringField(JsonHelper.getStringField(response, "data"), "energy_rate");

                    balance = Integer.parseInt(balanceStr);
                    energyRate = Integer.parseInt(energyRateStr);

                    balanceTv.setText(balanceStr);
                    // Shows the rate as "<rate> gold beans = 1 energy".
                    goldEnergyTv.setText(energyRateStr + "金豆=1个能量");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                } finally {
                    if (balanceRequest != null) {
                        balanceRequest.cancel();
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

            }
        });
        balanceRequest.setFailureListener(new BalanceRequest.BalanceFailureListener() {
            @Override
            public void onFailure(String response) {
                if (balanceRequest != null) {
                    balanceRequest.cancel();
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
        balanceRequest.send();
    }

    /**
     * Both parameters are final so the retry path can resubmit the same amount with a new
     * password.
     */
    private void submitTrade(final String energy, final String password) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        RechargeSender rechargeSender = new RechargeSender(YjbApplication.getInstance().getSpUtil().getUserId(), energy
                , password, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getPhoneInfo()
                , "https://server.example/api/trade.php");
        rechargeSender.setSuccessListener(new RechargeSender.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Reports success to a caller that started this activity for a result, then
                    // replaces this screen with the success page.
                    setResult(Activity.RESULT_OK);
                    startActivity(new Intent(BuyEnergyActivity.this, BuyEnergySuccessActivity.class));
                    finish();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        rechargeSender.setErrorListener(new RechargeSender.ErrorListener() {
            @Override
            public void onError(String response) {
                // The response is either one of the sentinel strings checked first or a JSON body
                // whose code field picks the message; each code branch parses the body again.
                try {
                    if (response.equals("noNetwork")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "网络出错啦！");
                    } else if (response.equals("sendError")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "网络请求失败");
                    } else if (JsonHelper.getStringField(response, "code").equals("302")) {
                        WrongPasswordDialog dialog = new WrongPasswordDialog(BuyEnergyActivity.this);
                        dialog.setListener(new WrongPasswordDialog.RetryListener() {
                            @Override
                            public void onRetry() {
                                payDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                                    @Override
                                    public void onPasswordInput(String password) {
                                        submitTrade(energy, password);
                                    }
                                });
                                payDialog.show();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else if (JsonHelper.getStringField(response, "code").equals("300")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "缺少必要参数");
                    } else if (JsonHelper.getStringField(response, "code").equals("400")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "交易失败");
                    } else if (JsonHelper.getStringField(response, "code").equals("404")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "无效的请求");
                    } else if (JsonHelper.getStringField(response, "code").equals("405")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "金豆余额不足");
                    } else if (JsonHelper.getStringField(response, "code").equals("500")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "服务器维护，暂停交易");
                    } else if (JsonHelper.getStringField(response, "code").equals("600")) {
                        ToastUtils2.showToast(BuyEnergyActivity.this, "非法访问");
                    } else {
                        // Any other code is shown with its value in the message.
                        ToastUtils2.showToast(BuyEnergyActivity.this, "服务器出错，错误代码code=" + JsonHelper.getStringField(response, "code"));
                    }
                } catch (Exception e) {
                    // Any failure reading the reply is logged and reported as a failed trade.
                    // finally still dismisses the loading dialog.
                    Log.e(TAG, e.toString());
                    ToastUtils2.showToast(BuyEnergyActivity.this, "交易失败");
                } finally {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
        rechargeSender.send();
    }

}
