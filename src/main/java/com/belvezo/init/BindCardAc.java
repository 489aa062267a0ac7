/*
 * Lets the user bind a card by typing a card number and a confirmed Wi-Fi password, then sends the
 * card number through BindCardPresenter, which reports back through onSuccess or onError. The
 * Wi-Fi password fields are only checked here; the request carries the typed card number plus the
 * user identifier and user id from SharePreferenceUtil. On each resume, a dialog that cannot be
 * cancelled appears while the card number, card password or exchange password for the current user
 * identifier is still empty in preferences. Its confirm button opens GetWifiInfoActivity, and its
 * cancel button closes this screen. The AddCardWifiView callbacks toast the server's "message"
 * field; on success they also start an AddCardWifiInfoPresenter built entirely from stored
 * preference values.
 */
package com.belvezo.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.Presenter.BindCardPresenter;
import com.syvevel.im.Presenter.Im.AddCardWifiInfoPresenter;
import com.syvevel.im.Presenter.Im.view.AddCardWifiView;
import com.syvevel.im.Presenter.view.BindCardCallback;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

public class BindCardAc extends Activity implements AddCardWifiView, BindCardCallback {
    private ImageView backButton;
    private String TAG = "BindCardAc";
    private EditText cardNoInput, wifiPwdInput, wifiPwdConfirmInput;

    private Button submitButton;
    /**
     * A new presenter is made on each valid submit, and both bind callbacks clear it again.
     */
    private BindCardPresenter presenter;
    private SharePreferenceUtil spUtil;
    /**
     * Made fresh on each valid submit. The callbacks dismiss it; if none was ever made, the
     * dismiss throws, the catch runs, and the presenter is still cleared.
     */
    private LoadingDialog2 loadingDialog;
    private String cardNumber, cardPassword, cardExPassword;

    /**
     * Holds the "wifi_passwd" extra, which prefills both password fields.
     */
    private String wifiPasswd;
    /**
     * Kept so onResume can tell whether the prompt is already on screen.
     */
    private Dialog bindDialog;
    private AddCardWifiInfoPresenter imPresenter;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Locks the screen to portrait, and only asks for it when it is not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Runs before setContentView, so it takes effect before the layout is inflated.
        YjbApplication.getInstance().changeAppLanguage();

        setContentView(R.layout.bind_card);
        backButton = (ImageView) findViewById(R.id.bind_card_back);
        cardNoInput = (EditText) findViewById(R.id.bind_card_cardno);
        wifiPwdInput = (EditText) findViewById(R.id.bind_card_wifipwd);
        wifiPwdConfirmInput = (EditText) findViewById(R.id.bind_card_wifipwd_com);
        submitButton = (Button) findViewById(R.id.bind_card_submit);
        spUtil = YjbApplication.getInstance().getSpUtil();

        // If the extra is missing, getStringExtra gives null and setText(null) leaves both fields
        // empty. Submit then asks for a Wi-Fi password. A stored password stands confirmed.
        wifiPasswd = getIntent().getStringExtra("wifi_passwd");
        wifiPwdInput.setText(wifiPasswd);
        wifiPwdConfirmInput.setText(wifiPasswd);
        Logger.log(TAG, "wifi_passwd=***");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first empty field or the confirmation that
                // differs. The card number is tested as typed, so spaces alone pass. The Wi-Fi
                // password is trimmed first, so spaces alone count as empty.
                if (TextUtils.isEmpty(cardNoInput.getText().toString())) {
                    Toast.makeText(BindCardAc.this, getResources().getString(R.string.bind_card_cardno), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(wifiPwdInput.getText().toString().trim())) {
                    Toast.makeText(BindCardAc.this, getResources().getString(R.string.input_wifi_pwd), Toast.LENGTH_SHORT).show();
                } else if (!wifiPwdInput.getText().toString().equals(wifiPwdConfirmInput.getText().toString())) {
                    Toast.makeText(BindCardAc.this, getResources().getString(R.string.cipher_wifi_pwd), Toast.LENGTH_SHORT).show();
                } else {
                    // Each submit replaces the previous dialog reference with a new one.
                    loadingDialog = new LoadingDialog2(BindCardAc.this);
                    loadingDialog.show();
                    // The card number is sent untrimmed, as typed. The other arguments are an
                    // empty string, the user id, the platform string and the endpoint path; this
                    // activity is passed as the callback.
                    presenter = new BindCardPresenter(BindCardAc.this, spUtil.getUserIdentifier(), cardNoInput.getText().toString(), "", spUtil.getUserId(), "Android", "api/card.php");
                    // The result comes back through onSuccess or onError below, and the loading
                    // dialog stays up until then.
                    presenter.execute();

                    // These lines log the values already stored in preferences, not the form
                    // contents; secrets are masked.
                    Logger.log(TAG, "getWifiSSID =" + spUtil.getWifiSsid());
                    Logger.log(TAG, "getWifiPassword =***");
                    Logger.log(TAG, "getCardNo =" + spUtil.getCardNo(spUtil.getUserIdentifier()));
                    Logger.log(TAG, "getCardPassword =***");
                    Logger.log(TAG, "getCardExPwd =***");

                }
            }
        });
    }

    @Override
    public void onSuccess(String s) {
        // finish only schedules the close, so the lines after it still run and drop the presenter.
        try {
            loadingDialog.dismiss();
            finish();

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

    @Override
    public void onError(String s) {
        try {
            loadingDialog.dismiss();
            // The text shown is the "message" key parsed from the response string s. If parsing
            // throws, the catch still clears the presenter.
            Toast.makeText(BindCardAc.this, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();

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

    @Override
    public void showAddCardWifiInfoSuccess(String s) {
        try {
            Logger.log(TAG, "add_card_wifi_info message=" + JsonHelper.getString2(s, "message"));
            ToastUtils2.showToast(BindCardAc.this, JsonHelper.getString2(s, "message"));
            // Every argument comes from preferences, and the card number, card password and
            // exchange password are keyed by the user identifier. The toast above runs first, so a
            // failure here still leaves the message shown.
            imPresenter = new AddCardWifiInfoPresenter(BindCardAc.this, spUtil.getUserIdentifier(), spUtil.getWifiSsid(), spUtil.getWifiPassword(),
                    spUtil.getCardNo(spUtil.getUserIdentifier()), spUtil.getCardPassword(spUtil.getUserIdentifier()),
                    spUtil.getExchangePassword(spUtil.getUserIdentifier()), YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                    "api/card.php");
            // The reference is dropped straight after start, so this activity holds no presenter
            // once the method returns.
            imPresenter.start();
            if (imPresenter != null) {
                imPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (imPresenter != null) {
                imPresenter = null;
            }
        }
    }

    @Override
    public void showAddCardWifiInfoError(String s) {
        try {
            Logger.log(TAG, "add_card_wifi_info message=" + JsonHelper.getString2(s, "message"));
            ToastUtils2.showToast(BindCardAc.this, JsonHelper.getString2(s, "message"));
            if (imPresenter != null) {
                imPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (imPresenter != null) {
                imPresenter = null;
            }
        }
    }

    /**
     * Runs on every resume, including the return from GetWifiInfoActivity. The dialog keeps coming back
     * until the card number, card password and exchange password are all stored for the current
     * user identifier. A dialog still showing from before is kept, not stacked on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // For example, with a stored card number and exchange password but an empty card password,
        // and no dialog showing, the dialog is built. Once all three values are stored, no dialog
        // appears.
        if ((bindDialog == null || !bindDialog.isShowing()) && (TextUtils.isEmpty(spUtil.getCardNo(spUtil.getUserIdentifier())) || TextUtils.isEmpty(spUtil.getCardPassword(spUtil.getUserIdentifier())) || TextUtils.isEmpty(spUtil.getExchangePassword(spUtil.getUserIdentifier())))) {
            View view = getLayoutInflater().inflate(R.layout.bind_card_dialog, null);
            Button cancel = (Button) view.findViewById(R.id.bind_card_dialog_cancel);
            Button confirm = (Button) view.findViewById(R.id.bind_card_dialog_submit);
            bindDialog = new Dialog(BindCardAc.this);
            // The back key cannot dismiss the dialog, so the user has to choose cancel or confirm.
            bindDialog.setCancelable(false);
            // The dialog is shown before its window attributes and content view are set, because
            // the window settings below are applied to it after that.
            bindDialog.show();
            Window dialogWindow = bindDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Colour value 0 is fully transparent, so only the inflated layout is visible around
            // the content.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(lp);
            bindDialog.setContentView(view);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindDialog.dismiss();
                    finish();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes after the activity starts. When the user returns, onResume
                    // checks the stored values again.
                    startActivity(new Intent(BindCardAc.this, GetWifiInfoActivity.class));
                    bindDialog.dismiss();
                }
            });
        }
    }
}
