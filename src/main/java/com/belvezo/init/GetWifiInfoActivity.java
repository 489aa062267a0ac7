/*
 * Collects a Wi-Fi password, a machine code, and login and deal passwords, then looks for a device
 * hotspot named "YJBW" plus the machine code and, once it is found, hands everything to
 * PairConsoleActivity. onCreate reads the current SSID and asks GetCardWifiInfoPresenter for
 * stored card data; its callbacks set cardLoaded and machineCode and hide fields the server
 * already filled. On submit, checkInputs validates the form, then either opens the hotspot dialog
 * directly when card data loaded, or runs bindUser first, which opens the dialog only on a "405"
 * failure code. The dialog drives a HotspotChecker through queryWifiInfo: success launches
 * pairing, timeout closes the screen, and a RESULT_OK from pairing finishes it too.
 */
package com.belvezo.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.tools.PhoneUtil;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.AddCardWifiInfoPresenter;
import com.syvevel.im.Presenter.Im.GetCardWifiInfoPresenter;
import com.syvevel.im.Presenter.Im.view.AddCardWifiView;
import com.syvevel.im.Presenter.Im.view.GetCardWifiInfoView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.request.UserDataRequest;

/**
 * Acts as its own click listener and as the view for both card presenters, so presenter results
 * arrive here as the show/onCardWifiInfo callbacks below.
 */
public class GetWifiInfoActivity extends Activity implements View.OnClickListener, AddCardWifiView, GetCardWifiInfoView {
    private String TAG = "GetWifiInfoActivity";
    private Context context = null;

    private String ssid;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private WifiAdmin helper;
    private LoadingDialog2 loadingDialog;
    private SharePreferenceUtil spUtil;
    AddCardWifiInfoPresenter presenter;
    private GetCardWifiInfoPresenter cardRequest;
    private Dialog wifiDialog;
    private ImageView refreshView;
    /**
     * The single active hotspot checker; queryWifiInfo stops any previous one before replacing it,
     * and the success, timeout, dismiss and destroy paths stop it and set it to null.
     */
    private HotspotChecker wifiQuery;

    /**
     * Created at the end of onCreate and used to post refreshTask; onDestroy clears its callbacks
     * and sets it to null.
     */
    private Handler handler;
    /**
     * All-star text shown in place of a server-provided password, built in onCardWifiInfoLoaded.
     */
    private String maskedLoginPwd;
    private String maskedDealPwd;
    /**
     * Machine code returned by the server; when cardLoaded is true and this is non-empty, it takes
     * precedence over the typed snInput text for the hotspot name and the MACHINE_CODE extra.
     */
    private String machineCode;
    /**
     * Set to true as soon as the card-info success callback runs and false on its failure; it
     * decides whether submit opens the dialog directly and whether onDestroy saves the typed
     * fields.
     */
    private boolean cardLoaded;
    private GetUserDataPresenter userBindTask;


    private TextView titleView;
    private TextView ssidView;
    private EditText wifiPwdView;
    private EditText wifiPwdConfirmView;
    private TextView snView;
    private EditText snInput;
    private EditText loginPwdView;
    private EditText loginPwdConfirmView;
    private EditText dealPwdView;
    private EditText dealPwdConfirmView;
    private LinearLayout loginPwdLayout;
    private LinearLayout dealPwdLayout;
    private LinearLayout bgLayout;

    private ImageView backButton;
    private Button submitButton;
    private TextView loginPwdMaskView;
    private TextView dealPwdMaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so these calls must stay in this
        // order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_card_helper_wifi1);
        initViews();
        spUtil = YjbApplication.getInstance().getSpUtil();
        context = this;

        // Raised for the lifetime of this screen and lowered again in onDestroy.
        YjbApplication.getInstance().isHotPoint = true;
        Logger.log(TAG, "WIfi热点状态开始YjbApplication.getInstance().isHotPoint" + YjbApplication.getInstance().isHotPoint);

        if (NetworkUtils.isWifiConnected(GetWifiInfoActivity.this)) {
            wifiManager = (WifiManager) YjbApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID().trim();
            // WifiInfo.getSSID returns UTF-8 names wrapped in double quotes, so the quotes are
            // stripped; for example "\"Home\"" becomes Home. This ssid is later sent as the
            // WIFI_SSID or mSSID extra.
            ssid = ssid.replaceAll("\"", "");
            ssidView.setText(ssid);
        } else {
            ToastUtils2.showToast(this, getResources().getString(R.string.con_wifi));
        }
        // The loading dialog is shown only when a request is actually started, since the card
        // callbacks are what dismiss it.
        if (NetworkUtils.isNetworkConnected(this)) {
            showLoading();
            startCardInfoRequest();
        } else {
            ToastUtils2.showToast(this, getResources().getString(R.string.network_conless));
        }

        handler = new Handler();
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.yjb_helper_wifi_back);
        titleView = (TextView) findViewById(R.id.title_tv);
        snInput = (EditText) findViewById(R.id.edit_yjb_helper_wifi_sn);
        ssidView = (TextView) findViewById(R.id.yjb_helper_wifi_ssid);
        wifiPwdView = (EditText) findViewById(R.id.yjb_helper_wifi_pwd);
        wifiPwdConfirmView = (EditText) findViewById(R.id.yjb_helper_wifi_pwd1);
        snView = (TextView) findViewById(R.id.yjb_helper_wifi_sn);
        loginPwdView = (EditText) findViewById(R.id.yjb_helper_wifi_logpwd);
        loginPwdConfirmView = (EditText) findViewById(R.id.yjb_helper_wifi_logpwd1);
        dealPwdView = (EditText) findViewById(R.id.yjb_helper_wifi_delpwd);
        dealPwdConfirmView = (EditText) findViewById(R.id.yjb_helper_wifi_delpwd1);
        submitButton = (Button) findViewById(R.id.yjb_helper_wifi_btn);
        loginPwdMaskView = (TextView) findViewById(R.id.tv_yjb_helper_wifi_logpwd);
        dealPwdMaskView = (TextView) findViewById(R.id.tv_yjb_helper_wifi_delpwd);
        loginPwdLayout = (LinearLayout) findViewById(R.id.lin_wifi_login_pwd);
        dealPwdLayout = (LinearLayout) findViewById(R.id.lin_wifi_deal_pwd);
        bgLayout = (LinearLayout) findViewById(R.id.lin_wifi_bg);

        // Only the back image and the submit button get this listener; onClick tells them apart by
        // view id.
        backButton.setClickable(true);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yjb_helper_wifi_back:
                finish();
                break;

            case R.id.yjb_helper_wifi_btn:
                // With card data loaded, the dialog opens at once; otherwise bindUser runs first,
                // and its callbacks dismiss the loading dialog shown here.
                if (checkInputs()) {
                    if (cardLoaded) {
                        showWifiInfoDialog();
                    }else {
                        showLoading();
                        bindUser(snInput.getText().toString());
                    }

                }
                break;
        }
    }

    /**
     * Each call creates a new dialog and overwrites loadingDialog, so the later dismiss calls
     * reach only the most recent one.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog2(GetWifiInfoActivity.this);
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    private void startCardInfoRequest() {
        // The response arrives through onCardWifiInfoLoaded or onCardWifiInfoFailed; both set
        // cardRequest back to null.
        cardRequest = new GetCardWifiInfoPresenter(GetWifiInfoActivity.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/card.php");
        cardRequest.fetch();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one toast for it.
     * Fields that are hidden but prefilled by onCardWifiInfoLoaded still hold text, so they pass
     * the emptiness and match checks.
     */
    private boolean checkInputs() {
        boolean check = true;
        // The machine-code check applies only while snInput is visible, which stops being the case
        // once the server returns a machine code.
        if (snInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(snInput.getText().toString())) {
            ToastUtils2.showToast(this, getResources().getString(R.string.enter_machine_code));
            check = false;
        } else if (TextUtils.isEmpty(wifiPwdView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.input_wifi_pwd), Toast.LENGTH_LONG).show();
            check = false;
        } else if (TextUtils.isEmpty(wifiPwdConfirmView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.input_wifi_con_pwd), Toast.LENGTH_LONG).show();
            check = false;
        } else if (!wifiPwdView.getText().toString().equals(wifiPwdConfirmView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.cipher_wifi_pwd), Toast.LENGTH_LONG).show();
            check = false;
        } else if (TextUtils.isEmpty(loginPwdView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.input_login_pwd), Toast.LENGTH_LONG).show();
            check = false;
        } else if (TextUtils.isEmpty(loginPwdConfirmView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.input_login_pwd_con), Toast.LENGTH_LONG).show();
            check = false;
        } else if (!PhoneUtil.isComplexPassword(loginPwdView.getText().toString())
                && loginPwdView.getText().toString().length() < 8) {
            // Reached only when the login password is neither complex nor at least 8 characters,
            // so a 7-character non-complex password fails while an 8-character one passes.
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.login_pwd_length), Toast.LENGTH_SHORT).show();
            check = false;
        } else if (!loginPwdView.getText().toString().equals(loginPwdConfirmView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.cipher_login_pwd), Toast.LENGTH_LONG).show();
            check = false;
        } else if (TextUtils.isEmpty(dealPwdView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.input_trans_pwd), Toast.LENGTH_LONG).show();
            check = false;
        } else if (TextUtils.isEmpty(dealPwdConfirmView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.input_trans_pwd_con), Toast.LENGTH_LONG).show();
            check = false;
        } else if (!PhoneUtil.isComplexPassword(dealPwdView.getText().toString())) {
            // Unlike the login password, the deal password must pass the complexity test, whatever
            // its length.
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.trans_pwd_length), Toast.LENGTH_SHORT).show();
            check = false;
        } else if (!dealPwdView.getText().toString().equals(dealPwdConfirmView.getText().toString())) {
            Toast.makeText(GetWifiInfoActivity.this, getResources().getString(R.string.cipher_trans_pwd), Toast.LENGTH_LONG).show();
            check = false;
        }

        return check;
    }

    /**
     * Stores the typed machine code and passwords under the current user identifier; onDestroy
     * calls it only when card data did not load, and loadSpInfo reads the same keys back.
     */
    private void saveSpInfo() {
        SharePreferenceUtil spUtil = YjbApplication.getInstance().getSpUtil();
        final String tempUserId = YjbApplication.getInstance().getSpUtil().getUserIdentifier();
        spUtil.setCardNo(tempUserId, snInput.getText().toString());
        spUtil.setCardPassword(tempUserId, loginPwdView.getText().toString());
        spUtil.setExchangePassword(tempUserId, dealPwdView.getText().toString());
    }

    /**
     * Refills both the entry and confirm fields from the saved values, so a form restored this way
     * passes the match checks without retyping.
     */
    private void loadSpInfo() {
        SharePreferenceUtil spUtil = YjbApplication.getInstance().getSpUtil();
        final String tempUserId = YjbApplication.getInstance().getSpUtil().getUserIdentifier();
        snInput.setText(spUtil.getCardNo(tempUserId));
        loginPwdView.setText(spUtil.getCardPassword(tempUserId));
        loginPwdConfirmView.setText(spUtil.getCardPassword(tempUserId));
        dealPwdView.setText(spUtil.getExchangePassword(tempUserId));
        dealPwdConfirmView.setText(spUtil.getExchangePassword(tempUserId));
    }

    /**
     * Builds the search dialog, starts the frame animation and one immediate hotspot query, then
     * schedules refreshTask 300 ms later. Because queryWifiInfo stops the previous checker, the
     * delayed run replaces the query started here.
     */
    private void showWifiInfoDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.wifi_info_dialog, null);
        Button cancelButton = (Button) dialogView.findViewById(R.id.btn_wifi_dialog_cancle);
        refreshView = (ImageView) dialogView.findViewById(R.id.iv_wifi_dialog_refresh);
        ImageView animView = (ImageView) dialogView.findViewById(R.id.iv_wifi_info_anim);

        // The dialog is shown before its window is styled and its content set, because getWindow
        // is used on the shown dialog.
        wifiDialog = new Dialog(this);
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.show();
        Window dialogWindow = wifiDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        wifiDialog.setContentView(dialogView);

        // The AnimationDrawable is taken from the background after setBackgroundResource so that
        // start runs on the frames just attached.
        animView.setBackgroundResource(R.drawable.wifi_info_anim);
        AnimationDrawable anim = (AnimationDrawable) animView.getBackground();
        anim.start();


        String mySSID;

        // Picks the hotspot name; for example, a typed machine code "12345" with no server code
        // gives "YJBW12345". The prefix keeps mySSID non-empty, so the check below always passes.
        if (cardLoaded && !TextUtils.isEmpty(machineCode)) {
            mySSID = "YJBW" + machineCode;
        } else {
            mySSID = "YJBW" + snInput.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(mySSID)) {
            queryWifiInfo(this, mySSID);
        }



        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();
            }
        });

        // Manual refresh repeats the same name choice and query, spinning refreshView as feedback.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation operatingAnim = AnimationUtils.loadAnimation(GetWifiInfoActivity.this, R.anim.wifi_info_refresh_anim);
                refreshView.startAnimation(operatingAnim);
                String mySSID;

                if (cardLoaded && !TextUtils.isEmpty(machineCode)) {
                    mySSID = "YJBW" + machineCode;
                } else {
                    mySSID = "YJBW" + snInput.getText().toString().trim();
                }
                Logger.log(TAG, "mySSID=" + mySSID);
                if (!TextUtils.isEmpty(mySSID)) {
                    queryWifiInfo(GetWifiInfoActivity.this, mySSID);
                }

            }
        });

        // Any way the dialog closes, including the success and timeout callbacks dismissing it,
        // stops the checker and drops the pending refreshTask.
        wifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (wifiQuery!= null) {
                    wifiQuery.stop();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

            }
        });
        // refreshTask is an initialized field, so this post always happens; it relies on handler
        // having been created in onCreate.
        if (refreshTask != null) {
            handler.postDelayed(refreshTask,300);
        }
    }

    /**
     * Delayed counterpart of the refresh button: it spins refreshView and restarts the hotspot
     * query with the same machine-code rule.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Animation operatingAnim = AnimationUtils.loadAnimation(GetWifiInfoActivity.this, R.anim.wifi_info_refresh_anim);
            refreshView.startAnimation(operatingAnim);
            String mySSID;

            if (cardLoaded && !TextUtils.isEmpty(machineCode)) {
                mySSID = "YJBW" + machineCode;
            } else {
                mySSID = "YJBW" + snInput.getText().toString().trim();
            }
            Logger.log(TAG, "mySSID=" + mySSID);
            if (!TextUtils.isEmpty(mySSID)) {
                queryWifiInfo(GetWifiInfoActivity.this, mySSID);
            }
        }
    };
    /**
     * Replaces any running checker with a new one for the given hotspot name, wires its success
     * and timeout callbacks, and starts it. Both callbacks stop the checker and set it to null
     * before anything else, so a later dismiss or destroy finds nothing left to stop.
     */
    private void queryWifiInfo(Context context, String ssid) {
        if (wifiQuery != null) {
            wifiQuery.stop();
            wifiQuery = null;
        }
        wifiQuery = new HotspotChecker(context, ssid);

        wifiQuery.setSuccessCallback(new HotspotChecker.SuccessCallback() {
            @Override
            public void onSuccess(String msg) {
                if (wifiQuery != null) {
                    wifiQuery.stop();
                    wifiQuery = null;
                }
                Logger.log(TAG, "result=" + msg);
                wifiDialog.dismiss();
                final String wifiPwd = wifiPwdView.getText().toString().trim();
                // This local machineCode shadows the field, which is why the field is reached
                // through GetWifiInfoActivity.this below.
                final String machineCode = snInput.getText().toString().trim();
                final String loginPwd = loginPwdView.getText().toString().trim();
                final String dealPwd = dealPwdView.getText().toString().trim();
                Intent intent = new Intent(GetWifiInfoActivity.this, PairConsoleActivity.class);
                intent.putExtra("WIFI_SSID", GetWifiInfoActivity.this.ssid);
                intent.putExtra("WIFI_PSD", wifiPwd);
                // Sends the server machine code when card data loaded and it is non-empty, and the
                // typed text otherwise, matching the rule used for the hotspot name.
                intent.putExtra("MACHINE_CODE", cardLoaded && !TextUtils.isEmpty(GetWifiInfoActivity.this.machineCode) ? GetWifiInfoActivity.this.machineCode : machineCode);
                intent.putExtra("LOGIN_PWD", loginPwd);
                intent.putExtra("DEAL_PWD", dealPwd);
                Logger.log(TAG, "WIFI_SSID=" + GetWifiInfoActivity.this.ssid);
                Logger.log(TAG, "MACHINE_CODE=" + machineCode);
                // Request code 0 is what onActivityResult checks before finishing this screen.
                startActivityForResult(intent, 0);

            }
        });

        wifiQuery.setTimeoutCallback(new HotspotChecker.TimeoutCallback() {
            @Override
            public void onTimeout(String msg) {
                if (wifiQuery != null) {
                    wifiQuery.stop();
                    wifiQuery = null;
                }
                Logger.log(TAG, "error=" + msg);
                // On timeout the whole screen closes, not just the dialog; onDestroy then lowers
                // isHotPoint.
                wifiDialog.dismiss();
                GetWifiInfoActivity.this.finish();
            }
        });

        wifiQuery.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns true so the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log(TAG, "onKeyDown");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取卡片WiFi信息成功
     */
    @Override
    public void onCardWifiInfoLoaded(String message) {

        try {
            // cardLoaded becomes true before any parsing, so it stays true even if a later step
            // throws into the catch below.
            cardLoaded = true;
            loadingDialog.dismiss();
            JsonHelper.getString2(JsonHelper.getString2(message, "data"), "wifi_passwd");
            machineCode = JsonHelper.getString2(JsonHelper.getString2(message, "data"), "machine_code");
            String loginPwd = JsonHelper.getString2(JsonHelper.getString2(message, "data"), "login_passwd");
            String dealPwd = JsonHelper.getString2(JsonHelper.getString2(message, "data"), "pay_passwd");
            // Builds a star mask the same length as the password for lengths of 2 and up: for a
            // 6-character password, i is 5, the loop adds 4 stars to the initial one, and the
            // leading "*" makes 6. The trailing substring is empty, so the mask holds only stars.
            // Lengths 0 and 1 both give "**".
            int i = loginPwd.length() - 1;
            String starMask = "*";
            for (int j = 0; j < i - 1; j++) {
                starMask = starMask + "*";
            }
            maskedLoginPwd = "*" + starMask + loginPwd.substring(loginPwd.length(), loginPwd.length());
            i = dealPwd.length() - 1;
            String starMask1 = "*";
            for (int j = 0; j < i - 1; j++) {
                starMask1 = starMask1 + "*";
            }
            maskedDealPwd = "*" + starMask1 + dealPwd.substring(dealPwd.length(), dealPwd.length());
            //绑定了机器码
            if (!TextUtils.isEmpty(machineCode)) {
                // Hiding snInput also makes checkInputs skip its machine-code check.
                snView.setVisibility(View.VISIBLE);
                snInput.setVisibility(View.GONE);
                snView.setText(machineCode);
            }else {
                snView.setVisibility(View.GONE);
                snInput.setVisibility(View.VISIBLE);
            }

            //登录密码和交易密码显示星号
            if (!TextUtils.isEmpty(loginPwd)) {
                loginPwdMaskView.setVisibility(View.VISIBLE);
                loginPwdView.setVisibility(View.GONE);
                loginPwdMaskView.setText(maskedLoginPwd);
                // The hidden fields still receive the real password so that checkInputs passes and
                // the pairing extras carry it.
                loginPwdView.setText(loginPwd);
                loginPwdConfirmView.setText(loginPwd);
                loginPwdLayout.setVisibility(View.GONE);

            }
            if (!TextUtils.isEmpty(dealPwd)) {
                dealPwdMaskView.setVisibility(View.VISIBLE);
                dealPwdView.setVisibility(View.GONE);
                dealPwdMaskView.setText(maskedDealPwd);
                dealPwdView.setText(dealPwd);
                dealPwdConfirmView.setText(dealPwd);
                dealPwdLayout.setVisibility(View.GONE);

            }
            // The background changes if either password section was hidden.
            if (!TextUtils.isEmpty(loginPwd) || !TextUtils.isEmpty(dealPwd)) {
                bgLayout.setBackgroundResource(R.drawable.yjb_card_helper_wifi_small);
            }
            if (cardRequest != null) {
                cardRequest = null;
            }

        } catch (Exception e) {
            // A parsing failure only releases the request; the loading dialog stays up if the
            // throw came before its dismiss, but that dismiss runs before any parsing.
            if (cardRequest != null) {
                cardRequest = null;
            }
        }

    }

    /**
     * 获取卡片WiFi信息失败
     */
    @Override
    public void onCardWifiInfoFailed(String message) {
        try {
            cardLoaded = false;
            Logger.log(TAG, "showGetCardWifiInfoError message=" + JsonHelper.getString2(message, "message"));
            loadingDialog.dismiss();
            // Only a "500" code restores the locally saved fields; other failure codes leave the
            // form empty.
            if (JsonHelper.getString2(message, "code").equals("500")) {
                loadSpInfo();
            }
            if (cardRequest != null) {
                cardRequest = null;
            }
        } catch (Exception e) {
            if (cardRequest != null) {
                cardRequest = null;
            }
        }
    }

    @Override
    public void showAddCardWifiInfoSuccess(String message) {
        // Launches pairing with the same fields as the hotspot success path, but the SSID goes
        // under the "mSSID" key.
        try {
            Logger.log(TAG, "showAddCardWifiInfoSuccess message=" + JsonHelper.getString2(message, "message"));
            loadingDialog.dismiss();
            final String wifiPwd = wifiPwdView.getText().toString().trim();
            final String machineCode = snInput.getText().toString().trim();
            final String loginPwd = loginPwdView.getText().toString().trim();
            final String dealPwd = dealPwdView.getText().toString().trim();
            Intent intent = new Intent(this, PairConsoleActivity.class);
            intent.putExtra("mSSID", ssid);
            intent.putExtra("WIFI_PSD", wifiPwd);
            intent.putExtra("MACHINE_CODE", machineCode);
            intent.putExtra("LOGIN_PWD", loginPwd);
            intent.putExtra("DEAL_PWD", dealPwd);
            startActivityForResult(intent, 0);
            if (presenter != null) {
                presenter = null;
            }
        } catch (Exception e) {
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so the screen closes only when pairing with request code 0
        // reports success.
        if (resultCode == -1 && requestCode == 0) {
            finish();
        }
    }

    @Override
    public void showAddCardWifiInfoError(String message) {
        // On failure only the loading dialog is dismissed, so the user can edit and submit again.
        try {
            Logger.log(TAG, "showAddCardWifiInfoError message=" + JsonHelper.getString2(message, "message"));
            loadingDialog.dismiss();
            if (presenter != null) {
                presenter = null;
            }
        } catch (Exception e) {
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lowers the flag raised in onCreate, then saves typed fields only if the server provided
        // no card data, so server values are never written to local storage.
        YjbApplication.getInstance().isHotPoint = false;
        if (!cardLoaded) {
            saveSpInfo();
        }
        // Removing callbacks stops a queued refreshTask from touching views after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (wifiQuery != null) {
            wifiQuery.stop();
            wifiQuery = null;
        }


    }

    /**
     * 查询机器码绑定的用户
     */
    private void bindUser(String machineCode) {
        // Asks the server which user owns the given machine code, sending the logged-in user id
        // along; both callbacks dismiss the loading dialog in a finally block.
        String loginid = YjbApplication.getInstance().getSpUtil().getUserId();
        UserDataRequest request = new UserDataRequest(machineCode, "", "2", loginid, "Android", "http://server.example/api/user.php");

        request.setSuccessCallback(new UserDataRequest.UserDataSuccessCallback() {
            @Override
            public void onSuccess(String msg) {
                try {
                    // A non-empty owner that differs from the logged-in user gets the card_bound
                    // toast; a matching owner gets no message, and the success path never opens
                    // the dialog.
                    String userId = JsonHelper.getString2(JsonHelper.getString2(msg, "data"), "user_name");
                    if (!userId.isEmpty()) {
                        String loginId = YjbApplication.getInstance().getSpUtil().getUserId();
                        if (!userId.equals(loginId)) {
                            ToastUtils2.showToast(GetWifiInfoActivity.this, getResources().getString(R.string.card_bound));
                        }
                    }
                    if (userBindTask != null) {
                        userBindTask = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingDialog.dismiss();
                }
            }
        });
        request.setFailureCallback(new UserDataRequest.UserDataFailureCallback() {
            @Override
            public void onFailure(String msg) {
                try {
                    Logger.log(TAG, JsonHelper.getString2(msg, "message"));
                    // Only a "405" failure code continues to the hotspot dialog; any other code
                    // just ends the loading state.
                    if (JsonHelper.getString2(msg, "code").equals("405")) {
                        showWifiInfoDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingDialog.dismiss();
                }

            }
        });
        // Results come back through the two callbacks set above, which both end in dismissing
        // loadingDialog.
        request.startRequest();

    }

}
