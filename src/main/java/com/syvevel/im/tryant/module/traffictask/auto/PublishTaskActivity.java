/*
 * Publishes an automatic traffic task: the user enters a title, a link and an amount, sees the
 * price, and submits the task to the server. On creation it shows a loading dialog, fetches the
 * unit price (loadPrice) and the user's VIP status and discount (loadVipConfig), then attaches
 * text watchers. Each watcher updates one filled-in flag and calls updateSubmitState, which sets
 * canSubmit and the button background. The amount watcher also recomputes the totals through
 * updatePrice from the shared price, vipdiscount, isVip and vipNeedNum fields. Submitting is gated
 * on canSubmit; on success the screen opens MyPublishAtActivity and finishes itself.
 */
package com.syvevel.im.tryant.module.traffictask.auto;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.request.GetUserBenefitSender;
import com.syvevel.im.tryant.request.SetSurfAddRequest;
import com.syvevel.im.tryant.request.PriceRequest;
import com.json.JsonHelper;
import com.syvevel.im.tryant.module.main.MineVipUpgradeActivity;
import com.syvevel.im.utils.ToastUtils2;

import java.math.BigDecimal;

/**
 * 发布自动任务
 */

public class PublishTaskActivity extends Activity implements View.OnClickListener {
    private ImageView back_btn;
    private EditText title_edt, url_edt, amount_edt;
    private TextView price_tv, total_tv, vip_off_val, vip_mes_tv, openvip_tv, tryantcontentract_tv;
    private Button submit_btn;
    private final static String TAG = "PublishTaskActivity";
    /**
     * Unit price per item, parsed from the price response's gold_one field; it stays 0 until that
     * response arrives, so totals computed earlier come out as 0.
     */
    private float price;
    /**
     * Discount as a fraction (0.2 shows as 20%), set from vip_benef for every user whose benefit
     * response parses, VIP or not.
     */
    private float vipdiscount;
    private boolean isVip;
    /**
     * Smallest amount at which a VIP gets the discount; read only when the server reports the user
     * as VIP.
     */
    private int vipNeedNum;
    private QMUITipDialog loadingDialog, successDialog;
    private Handler handler;
    /**
     * True only when title, link and amount are all valid; onClick ignores the submit button
     * otherwise.
     */
    private boolean canSubmit;
    /**
     * One flag per input field, set by its text watcher; amount_szed also requires an amount of at
     * least 1000.
     */
    private boolean title_szed, url_szed, amount_szed;
    /**
     * Stays visible only on API 19–20, the same range that gets the translucent status bar.
     */
    private View top_view;//顶部标题栏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制为竖屏
        }
        // 仅 Android 4.4 使用透明状态栏
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_publishtask_at);
        // The loading dialog shown in initDialogs is dismissed by loadPrice's callbacks, so it
        // must be created before the request starts.
        initDialogs();
        initViews();
        // 非 Android 4.4 时隐藏顶部占位视图
        if (Build.VERSION.SDK_INT < 19 || Build.VERSION.SDK_INT >= 21) {
            top_view.setVisibility(View.GONE);
        }


        loadPrice();
        loadVipConfig();
        // showTip and the submit success path post delayed dismissals through this handler, so it
        // has to exist before either runs.
        handler = new Handler();
        addTextWatchers();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        top_view = (View) findViewById(R.id.top_view);
        back_btn = (ImageView) findViewById(R.id.back_traff_publish);
        title_edt = (EditText) findViewById(R.id.task_title_edt);
        url_edt = (EditText) findViewById(R.id.task_url_edt);
        amount_edt = (EditText) findViewById(R.id.task_amount_edt);
        price_tv = (TextView) findViewById(R.id.task_price_tv);
        total_tv = (TextView) findViewById(R.id.task_total_tv);
        vip_mes_tv = (TextView) findViewById(R.id.vip_msp_tv);
        vip_off_val = (TextView) findViewById(R.id.vip_off_val_tv);
        openvip_tv = (TextView) findViewById(R.id.open_vip_tv);
        tryantcontentract_tv = (TextView) findViewById(R.id.tryant_concert_tv);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        back_btn.setClickable(true);
        back_btn.setOnClickListener(this);
        submit_btn.setOnClickListener(this);
        openvip_tv.setClickable(true);
        openvip_tv.setOnClickListener(this);
        tryantcontentract_tv.setClickable(true);
        tryantcontentract_tv.setOnClickListener(this);
        // Colors only the title inside the book-title brackets: the span runs from index 1 to
        // length-1, so the opening and closing brackets keep the default color.
        String s = "《土豪任务管理协议》";
        SpannableString spannableString = new SpannableString(s);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#0e41dc"));
        spannableString.setSpan(foregroundColorSpan1, 1, s.length() - 1, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        tryantcontentract_tv.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:  //发布
                // Taps made while any field is missing or the amount is under 1000 do nothing; the
                // gray background set by updateSubmitState is the only feedback.
                if (canSubmit) {
                    final String title = title_edt.getText().toString();
                    String url = url_edt.getText().toString();
                    String amount = amount_edt.getText().toString();
                    submitTask(title, url, amount);
                }
                break;
            case R.id.open_vip_tv: //开通vip
                startActivity(new Intent(this, MineVipUpgradeActivity.class));
                break;
            case R.id.back_traff_publish: //返回
                finish();
                break;
        }
    }

    /**
     * 初始化dialog
     */
    private void initDialogs() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        // Shown at once and dismissed when the price request finishes, either way.
        loadingDialog.show();
        successDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                .setTipWord("发布任务成功")
                .create();
    }

    /**
     * 显示提示对话框
     *
     * @param tip 消息
     */
    private void showTip(String tip) {
        // An empty message shows nothing; otherwise a failure tip appears and is removed two
        // seconds later through the handler.
        if (!TextUtils.isEmpty(tip)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(tip)
                    .create();
            tipDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 2000);
        }
    }


    /**
     * 设置发布状态
     */
    private void updateSubmitState() {
        // Recomputed after every edit of any field, so the button state always reflects all three
        // flags together.
        if (title_szed && url_szed && amount_szed) {
            canSubmit = true;
            submit_btn.setBackgroundResource(R.drawable.submit_seletor);
        } else {
            canSubmit = false;
            submit_btn.setBackgroundResource(R.drawable.shape_gold_widraw_gray);
        }
    }

    /**
     * 设置监听器
     */
    private void addTextWatchers() {
        /*输入标题*/
        title_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    title_szed = false;
                } else {
                    title_szed = true;
                }
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /*链接*/
        url_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    url_szed = false;
                } else {
                    url_szed = true;
                }
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /*流量值*/
        amount_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // An emptied amount clears the flag and resets the shown total to 0, but
                    // leaves the discount text as it was.
                    if (TextUtils.isEmpty(s.toString())) {
                        amount_szed = false;
                        total_tv.setText("0");
                    } else {
                        if (updatePrice()) {
                            amount_szed = true;
                        } else {
                            amount_szed = false;
                        }
                    }
                    updateSubmitState();
                } catch (Exception e) {
                    amount_szed = false;
                    updateSubmitState();
                    showTip("数字过大");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 更新价格
     *
     * @return 数量是否不少于1000
     */
    private boolean updatePrice() {
        boolean inputcorrect = false;
        if (!amount_edt.getText().toString().isEmpty()) {
            // Throws NumberFormatException for text that is not a valid long; the amount watcher
            // catches it.
            Long num = Long.parseLong(amount_edt.getText().toString().trim());
            int off_price = 0;
            long total_price;
            double a;
            // Example with price 0.5, discount 0.2, threshold 1000 and amount 2000: the saving is
            // 2000*0.5*0.2 = 200 and the total is 2000*0.5*0.8 = 800, each rounded half-up to a
            // whole number. The product is computed in float, then widened to double for rounding.
            if (isVip && num >= vipNeedNum) {
                a = num * this.price * vipdiscount;
                BigDecimal b = new BigDecimal(a);
                a = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                off_price = (int) a;

                a = num * this.price * (1 - vipdiscount);
                b = new BigDecimal(a);
                a = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                total_price = (long) a;
            } else {
                // Non-VIP users, and VIPs under the threshold, pay the full amount: 2000 at price
                // 0.5 gives 1000; off_price stays 0.
                a = num * this.price;
                BigDecimal b = new BigDecimal(a);
                a = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                total_price = (long) a;
            }
            total_tv.setText("" + total_price);
            // Totals are recomputed only on amount edits, so a price or VIP response arriving
            // later shows up after the next change to the amount.
            vip_off_val.setText("" + off_price);
            // Amounts below 1000 still display a total but leave the submit button disabled.
            if (num >= 1000) {
                inputcorrect = true;
            }
        }
        return inputcorrect;
    }

    /**
     * 提交任务
     *
     * @param title  标题
     * @param url    链接
     * @param amount 数量
     */
    private void submitTask(String title, String url, String amount) {
        // This dialog is dismissed in both callbacks; on success the success dialog replaces it.
        loadingDialog.show();
        SetSurfAddRequest publishTaskRequestSender = new SetSurfAddRequest(YjbApplication.getInstance().getSpUtil().getUserId(), title, url, amount, YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android", "http://api.example/api/traffic.php");
        publishTaskRequestSender.setSuccessCallback(new SetSurfAddRequest.SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    loadingDialog.dismiss();
                    // The success tip stays for 1.5 seconds, then the user is taken to their
                    // published-task list and this screen closes so back does not return to the
                    // filled form.
                    successDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            successDialog.dismiss();
                            startActivity(new Intent(PublishTaskActivity.this, MyPublishAtActivity.class));
                            finish();
                        }
                    }, 1500);
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        publishTaskRequestSender.setErrorCallback(new SetSurfAddRequest.ErrorCallback() {
            @Override
            public void onError(String error) {
                try {
                    // Known transport codes "noNetwork" and "sendError" map to fixed tips; any
                    // other error is read as JSON.
                    if (TextUtils.isEmpty(error)) {
                        showTip("系统出错");
                    }
                    if (error.equals("noNetwork")) {
                        showTip("网络出错");
                    } else if (error.equals("sendError")) {
                        showTip("网络异常");
                    } else {
                        // Prefers the server's message field; if there is none, the raw error text
                        // is shown instead.
                        String message = JsonHelper.getStringField(error, "message");
                        if (!TextUtils.isEmpty(message)) {
                            showTip(message);
                        } else {
                            showTip(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // Runs on every error path, including a thrown exception, so the loading
                    // dialog never stays up after a failed submit.
                    loadingDialog.dismiss();
                }

            }
        });
        publishTaskRequestSender.send();
    }

    /**
     * 加载价格
     */
    private void loadPrice() {
        // Fetches the unit price; the response is read as data.gold_one, shown with the bean unit
        // and stored in price.
        PriceRequest priceRequestSender = new PriceRequest(YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/api/traffic.php");
        priceRequestSender.setSuccessListener(new PriceRequest.PriceSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String data = JsonHelper.getStringField(response, "data");
                    String gold_one = JsonHelper.getStringField(data, "gold_one");
                    price_tv.setText(gold_one + " 金豆");
                    // If gold_one does not parse, price keeps its previous value (0 at first) and
                    // the exception is only logged.
                    price = Float.parseFloat(gold_one);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    // Closes the dialog opened in initDialogs whether the response parses or not.
                    loadingDialog.dismiss();
                }
            }
        });
        priceRequestSender.setErrorListener(new PriceRequest.PriceErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    if (TextUtils.isEmpty(error)) {
                        showTip("系统出错");
                    }
                    if (error.equals("noNetwork")) {
                        showTip("网络出错");
                    } else if (error.equals("sendError")) {
                        showTip("网络异常");
                    } else {
                        // Unlike the submit path, server messages here are only logged, not shown
                        // to the user.
                        String message = JsonHelper.getStringField(error, "message");
                        if (!TextUtils.isEmpty(message)) {
                            Log.e(TAG, "getPrice" + message);
                        } else {
                            Log.e(TAG, "getPrice " + error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                }

            }
        });
        priceRequestSender.send();
    }

    /**
     * 加载vip信息等
     */
    private void loadVipConfig() {
        // Loads the user's VIP status and discount, and sets the VIP message text and the
        // visibility of the open-VIP link.
        GetUserBenefitSender getUserBenefitSender = new GetUserBenefitSender(YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "http://api.example/api/configure.php");
        getUserBenefitSender.setSuccessListener(new GetUserBenefitSender.GetUserBenefitSuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    String data = JsonHelper.getStringField(response, "data");
                    String vip_benef = JsonHelper.getStringField(data, "vip_benef");
                    String isvip = JsonHelper.getStringField(data, "isvip");
                    // Parsed before the status check, so non-VIP users also get the rate shown in
                    // the upgrade hint.
                    vipdiscount = Float.parseFloat(vip_benef);

                    // Status "2" marks a VIP: the threshold is read, pricing switches to the
                    // discounted branch, and the open-VIP link is hidden.
                    if (isvip.equals("2")) {
                        String need_num = JsonHelper.getStringField(data, "autotraff_vip_need");
                        vipNeedNum = Integer.parseInt(need_num);
                        isVip = true;
                        //设置VIP用户的信息
                        String string = "您已是Vip用户，发布任务数量超过"
                                + vipNeedNum + "即可享受总价格优惠" + (int) (vipdiscount * 100) + "%";
                        SpannableString spannableString = new SpannableString(string);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff783c"));
                        // Colors the first eight characters of the message.
                        spannableString.setSpan(foregroundColorSpan, 0, 8, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                        vip_mes_tv.setText(spannableString);
                        openvip_tv.setVisibility(View.GONE);
                    } else if (isvip.equals("1")) {
                        isVip = false;
                        //设置普通会员的信息
                        vip_mes_tv.setText("VIP用户: 发布任务总金额优惠" + (int) (vipdiscount * 100) + "%");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        getUserBenefitSender.setErrorListener(new GetUserBenefitSender.GetUserBenefitErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // Failure is only logged; isVip stays false, so the amount is priced at full
                    // price.
                    Logger.log(TAG, error);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                }
            }
        });
        getUserBenefitSender.send();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the toast through ToastUtils2 when this screen leaves the foreground.
        ToastUtils2.cancelToast();
    }
}
