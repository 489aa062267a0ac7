/*
 * Shows the helper screen for the user's card device. On open and on each resume it asks
 * GetCardWifiInfoPresenter for the card's Wi-Fi details from "api/card.php", and the reply arrives
 * in onCardWifiInfoLoaded or onCardWifiInfoFailed. Those callbacks set the status label, show or
 * hide the bind row and store the parsed values in fields. The row click handlers later copy those
 * fields into intents for the next screens. The non-cancelable loading dialog shown in onCreate is
 * closed by whichever callback runs first, and later callbacks find it null and skip it.
 */
package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.belvezo.init.BindCardAc;
import com.belvezo.init.BindCardHelpWebvAc;
import com.belvezo.init.GetWifiInfoActivity;
import com.syvevel.im.Presenter.Im.GetCardWifiInfoPresenter;
import com.syvevel.im.Presenter.Im.view.GetCardWifiInfoView;
import com.syvevel.im.module.openmining.OpenMineSuccessAc;
import com.syvevel.im.module.openmining.OpenVipAc;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 我的助手
 * */
public class MainTabMyHelper extends Activity  implements GetCardWifiInfoView{
    /**
     * The text and id fields below hold values from the last successful card response. They stay
     * null until onCardWifiInfoLoaded runs, and the click handlers pass them on as extras either
     * way.
     */
    private SharePreferenceUtil spHelper;
    private ImageView backView;
    private LinearLayout initLayout, bindLayout, vipLayout, helpLayout;
    private View dividerView;
    /**
     * Replaced by every fetch and set to null by either callback, so it only holds a presenter
     * between a fetch and its reply.
     */
    private GetCardWifiInfoPresenter cardPresenter;
    /**
     * Created and shown once in onCreate. The first callback dismisses it and sets it to null, so
     * fetches started later from onResume run without a dialog.
     */
    private LoadingDialog2 loadingDialog;
    private TextView statusText;
    private String wifiSsid, wifiPasswd , machineCode, loginPasswd, payPasswd, isVip, bindCardNo;

    private String TAG = "MainTabMyHelper";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
        }
        setContentView(R.layout.main_tab_my_helper);
        backView = (ImageView) findViewById(R.id.main_tab_helper_back);
        initLayout = (LinearLayout) findViewById(R.id.main_tab_helper_init);
        bindLayout = (LinearLayout) findViewById(R.id.main_tab_helper_bind);
        vipLayout = (LinearLayout) findViewById(R.id.main_tab_helper_vip);
        helpLayout = (LinearLayout) findViewById(R.id.main_tab_helper_help);
        statusText = (TextView) findViewById(R.id.main_tab_helper_tv);
        dividerView = findViewById(R.id.main_tab_helper_view);
        spHelper = YjbApplication.getInstance().getSpUtil();

        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage(getResources().getString(R.string.data_loading));
        // Not cancelable, so the user cannot close it with Back; it stays up until a card callback
        // dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // onResume runs right after onCreate on first start and starts its own fetch, so two
        // requests go out and the field ends up holding only the second presenter.
        cardPresenter = new GetCardWifiInfoPresenter(MainTabMyHelper.this,
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/card.php");
        cardPresenter.fetch();


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log(TAG, "注销定时WS广播接收，停止WS 服务");
                Intent inits = new Intent(MainTabMyHelper.this, GetWifiInfoActivity.class);
                inits.putExtra("wifi_ssid", wifiSsid);
                inits.putExtra("mCardNo", machineCode);
                inits.putExtra("login_passwd", loginPasswd);
                inits.putExtra("pay_passwd", payPasswd);
                //1---初始化  2--设置yjc wifi 密码
                if(getResources().getString(R.string.initialize).equals(statusText.getText().toString())){
                    inits.putExtra("state", "1");
                }
                if (getResources().getString(R.string.yjc_wifi_pwd).equals(statusText.getText().toString())){
                    inits.putExtra("state", "2");
                }
                startActivity(inits);
            }
        });

        bindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bindCard = new Intent(MainTabMyHelper.this, BindCardAc.class);
                bindCard.putExtra("wifi_passwd", wifiPasswd);
                bindCard.putExtra("machine_code", machineCode);
                bindCard.putExtra("login_passwd", loginPasswd);
                bindCard.putExtra("pay_passwd", payPasswd);
                startActivity(bindCard);
            }
        });
        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVip is null before a successful reply, and any value other than "1" counts as
                // not VIP, so both cases lead to OpenVipAc.
                if ("1".equals(isVip)){//已是vip
                    startActivity(new Intent(MainTabMyHelper.this, OpenMineSuccessAc.class));
                }else {//不是vip
                    startActivity(new Intent(MainTabMyHelper.this, OpenVipAc.class));
                }
            }
        });
        //使用帮助
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainTabMyHelper.this, BindCardHelpWebvAc.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new presenter is made on every resume, so the card info, and with it the label and
        // bind row, is reloaded whenever the user returns, for example from the bind or init
        // screen started below.
        cardPresenter = new GetCardWifiInfoPresenter(MainTabMyHelper.this,
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/card.php");
        cardPresenter.fetch();
    }

    @Override
    public void onCardWifiInfoLoaded(String text) {
        try {
            String message = JsonHelper.getString2(text, "message");
            Logger.log(TAG, "showGetCardWifiInfoSuccess message=" + message);

            // The label is set before any field is parsed, so the init row switches to state "2"
            // even if parsing below throws.
            statusText.setText(getResources().getString(R.string.yjc_wifi_pwd));
            //获得WiFi信息
            wifiSsid = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "wifi_ssid");
            wifiPasswd = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "wifi_passwd");
            machineCode = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "machine_code");
            loginPasswd = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "login_passwd");
            payPasswd = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "pay_passwd");
            isVip = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "is_vip");
//          0---未绑定 1---绑定
            bindCardNo = JsonHelper.getString2(JsonHelper.getString2(text, "data"), "bind_card_no");

            // Only an exact "0" shows the bind row and divider; "1", any other value or null hides
            // them. After a failure both are shown instead.
            if ("0".equals(bindCardNo)){
                dividerView.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.VISIBLE);
            }else{
                dividerView.setVisibility(View.GONE);
                bindLayout.setVisibility(View.GONE);
            }
            //保存机器码
            if (!TextUtils.isEmpty(machineCode))
            YjbApplication.getInstance().getSpUtil().saveMachineCode(machineCode);
            if (cardPresenter != null) {cardPresenter = null;}
            if (loadingDialog != null) {loadingDialog.dismiss();loadingDialog = null;}
        }catch (Exception e){e.printStackTrace();
            if (cardPresenter != null) {cardPresenter = null;}
            if (loadingDialog != null) {loadingDialog.dismiss();loadingDialog = null;}
        }
    }

    @Override
    public void onCardWifiInfoFailed(String text) {
        try {
            String message = JsonHelper.getString2(text, "message");
            Logger.log(TAG, "showGetCardWifiInfoError message=" + message);
            // A failed fetch puts the init row into state "1" and always shows the bind row. The
            // stored card fields keep whatever an earlier success put there.
            statusText.setText(getResources().getString(R.string.initialize));
            dividerView.setVisibility(View.VISIBLE);
            bindLayout.setVisibility(View.VISIBLE);

            if (cardPresenter != null) {cardPresenter = null;}
            if (loadingDialog != null) {loadingDialog.dismiss();loadingDialog = null;}
        }catch (Exception e){e.printStackTrace();
            if (cardPresenter != null) {cardPresenter = null;}
            if (loadingDialog != null) {loadingDialog.dismiss();loadingDialog = null;}
        }
    }

}
