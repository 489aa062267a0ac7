/*
 * Shows the card detail page and, when submit is tapped, requests the card's wifi info through
 * GetCardWifiInfoPresenter, with this activity as the callback and the user identifier and id
 * taken from shared preferences. The presenter answers through onCardWifiInfoLoaded or
 * onCardWifiInfoFailed. On success, machine_code, login_passwd and pay_passwd are read from the
 * nested "data" object. If any of them is empty, a dialog that cannot be cancelled offers two
 * choices: close this page, or open GetWifiInfoActivity. Both callbacks drop the presenter
 * reference, so the next tap builds a new one.
 */
package com.syvevel.im.module.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.belvezo.init.GetWifiInfoActivity;
import com.syvevel.im.Presenter.Im.GetCardWifiInfoPresenter;
import com.syvevel.im.Presenter.Im.view.GetCardWifiInfoView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * Result callbacks for the card wifi info request. As their log labels show, onCardWifiInfoLoaded
 * handles the success body and onCardWifiInfoFailed the error body.
 */
public class SearchCardDetailAc extends Activity implements GetCardWifiInfoView {
    private String tag = "SearchCardDetailAc";
    private ImageView backButton;
    private TextView pairNameView;
    private Button submitButton;
    /**
     * Shared-preferences helper taken from the application singleton; it supplies the user
     * identifier and id for the request.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Null when the starting intent carries no "card_no" extra.
     */
    private String cardNo;
    private GetCardWifiInfoPresenter presenter;
    /**
     * The three credential fields below are overwritten on every successful response.
     */
    private String machineCode;
    private String loginPwd;
    private String payPwd;
    /**
     * Held in a field so the dialog's button listeners can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.search_card_detail);
        backButton = (ImageView) findViewById(R.id.search_card_deatil_back);
        pairNameView = (TextView) findViewById(R.id.search_card_detail_pairname);
        submitButton = (Button) findViewById(R.id.btn_search_card_deatil);
        spUtil = YjbApplication.getInstance().getSpUtil();
        cardNo = getIntent().getStringExtra("card_no");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new presenter; the last two arguments are fixed strings, the
                // second being the "api/card.php" path.
                presenter = new GetCardWifiInfoPresenter(SearchCardDetailAc.this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android", "api/card.php");
                presenter.fetch();
            }
        });
    }

    @Override
    public void onCardWifiInfoLoaded(String data) {
        try {
            Logger.log(tag, "showGetCardWifiInfoSuccess message=" + JsonHelper.getString2(data, "message"));
            // The "data" value is itself parsed as JSON, so each credential is a two-level lookup,
            // for example data.machine_code.
            machineCode = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "machine_code");
            loginPwd = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "login_passwd");
            payPwd = JsonHelper.getString2(JsonHelper.getString2(data, "data"), "pay_passwd");
            // A single empty value is enough: with machine_code and login_passwd set but
            // pay_passwd empty, the dialog still appears. When all three are present, nothing
            // visible happens beyond storing them.
            if (TextUtils.isEmpty(loginPwd) || TextUtils.isEmpty(payPwd) || TextUtils.isEmpty(machineCode)) {
                LayoutInflater factory = getLayoutInflater();
                View view1 = factory.inflate(R.layout.bind_card_dialog, null);
                Button cancelBtn = (Button) view1.findViewById(R.id.bind_card_dialog_cancel);
                Button submitBtn = (Button) view1.findViewById(R.id.bind_card_dialog_submit);
                dialog = new Dialog(SearchCardDetailAc.this);
                // Back presses and outside taps cannot close the dialog, so the user has to pick
                // one of its two buttons.
                dialog.setCancelable(false);
                dialog.show();
                // The window is adjusted only after show(), and the layout is attached after that.
                Window window = dialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                dialog.setContentView(view1);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel closes both the dialog and this page, returning to whatever
                        // screen started it.
                        finish();
                    }
                });
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchCardDetailAc.this, GetWifiInfoActivity.class);
                        // Submit leaves this page open beneath GetWifiInfoActivity.
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
            // The reference is cleared on success whether or not the dialog was shown.
            if (presenter != null) {
                presenter = null;
            }
        } catch (Exception e) {
            // Parsing or dialog errors are only printed; the user gets no feedback.
            e.printStackTrace();
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    public void onCardWifiInfoFailed(String error) {
        try {
            // The failure is only logged, with no message shown to the user.
            Logger.log(tag, "showGetCardWifiInfoError message=" + JsonHelper.getString2(error, "message"));
            if (presenter != null) {
                presenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (presenter != null) {
                presenter = null;
            }
        }
    }
}
