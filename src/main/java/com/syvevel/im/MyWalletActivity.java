/*
 * Shows the wallet balance and decides whether to show the pay-password tip, using two presenters
 * that onCreate starts one after the other. GetUserDataPresenter reports through onUserDataLoaded
 * or onUserDataFailed, and CheckPayPwdPresenter reports through onPayPwdChecked or onFailure. A
 * loaded balance is formatted, shown and cached under the user identifier. That cached value is
 * shown when there is no network or when the load fails. Each callback drops its presenter
 * reference once handled, and onDestroy releases whatever is still held along with the loading and
 * menu dialogs.
 */
package com.syvevel.im;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.module.wallet.bindaccount.AddBankCardAc;
import com.syvevel.im.module.wallet.cashvalue.MyAccountActivity;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NumberFormatUtil;
import com.syvevel.im.utils.ToastUtils2;

/**
 * Shows the wallet balance and checks whether a pay password is set. onSuccess and onError handle
 * the user-data load; onPayPwdChecked and onFailure handle the pay password check.
 */
public class MyWalletActivity extends Activity implements CheckPayPwdView, GetUserDataCallback {
    /**
     * The last formatted balance; only onUserDataLoaded sets it.
     */
    private String moneyValue;
    private ImageView backButton, deleteIcon;
    private Button moreButton;
    private LinearLayout bankCardLayout, setPwdLayout, delTipLayout;
    private TextView moneyText;
    private Dialog dialog;
    private Button paySafeButton, billButton, helpButton, cancelButton;
    /**
     * Exists only while a load started with the network up is pending. The user-data callbacks and
     * onDestroy dismiss it and set it to null.
     */
    private LoadingDialog2 loadingDialog;
    private GetUserDataPresenter userPresenter;
    private String logTag = "MyWalletActivity2";
    /**
     * Read from the launching intent's key_edit extra and only logged.
     */
    private String editKey;
    private CheckPayPwdPresenter moneyPresenter;
    private RelativeLayout moneyLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet);
        backButton = (ImageView) findViewById(R.id.my_wallet_back);
        moreButton = (Button) findViewById(R.id.my_wallet_more);
        setPwdLayout = (LinearLayout) findViewById(R.id.my_wallet_setpwd);
        deleteIcon = (ImageView) findViewById(R.id.my_wallet_del);
        moneyLayout = (RelativeLayout) findViewById(R.id.rv_my_wallet_money);
        moneyText = (TextView) findViewById(R.id.my_wallet_money);
        bankCardLayout = (LinearLayout) findViewById(R.id.lin_my_wallet_bankcard);
        delTipLayout = (LinearLayout) findViewById(R.id.lin_del);
        // With a network, the spinner waits for the load. Without one, the cached balance is shown
        // at once, but both requests below are still started.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            //网络正常
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.in_load));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        } else {
            //网络链接失败
            moneyText.setText(YjbApplication.getInstance().getSpUtil().getMoneyFor(YjbApplication.getInstance().getSpUtil().getUserIdentifier()));
        }
        userPresenter = new GetUserDataPresenter(this,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                "",
                YjbApplication.getInstance().getSpUtil().getUserId().trim(),
                "Android",
                "api/user.php");
        // The result arrives in onUserDataLoaded or onUserDataFailed, and both set userPresenter
        // to null.
        userPresenter.loadUserData();

        moneyPresenter = new CheckPayPwdPresenter(MyWalletActivity.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                "",
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "api/money.php");
        // The first check runs when the screen opens; tapping setPwdLayout repeats it with a new
        // presenter.
        moneyPresenter.checkPayPwd();
        editKey = getIntent().getStringExtra("key_edit");
        Logger.log(logTag, "call=" + editKey);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delTipLayout.setVisibility(View.GONE);

            }
        });

        moneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here means that back from the account screen does not return to the
                // wallet.
                startActivity(new Intent(MyWalletActivity.this, MyAccountActivity.class));
                finish();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Each tap builds a new view and dialog. The dialog field holds the latest one so
                // that cancel and onDestroy can dismiss it.
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.my_wallet_dialog, null);
                paySafeButton = (Button) dialogView.findViewById(R.id.my_wallet_dialog_paysafe);
                billButton = (Button) dialogView.findViewById(R.id.my_wallet_dialog_bill);
                helpButton = (Button) dialogView.findViewById(R.id.my_wallet_dialog_help);
                cancelButton = (Button) dialogView.findViewById(R.id.my_wallet_dialog_cancle);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
                cancelButton.getPaint().setFakeBoldText(true);
                dialog = new Dialog(MyWalletActivity.this);
                dialog.show();
                Window ll = dialog.getWindow();
                WindowManager.LayoutParams attributes = ll.getAttributes();
                // A zero ColorDrawable is fully transparent, so only the inflated layout shows.
                // The window sits at the bottom, fills the width and takes half the display
                // height; for example, 1920 pixels gives 960.
                ll.setBackgroundDrawable(new ColorDrawable(0));
                ll.setGravity(Gravity.BOTTOM);
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                WindowManager wm = MyWalletActivity.this.getWindowManager();
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                attributes.height = height / 2;
                ll.setAttributes(attributes);
                dialog.setContentView(dialogView);
            }
        });

        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the balance row, this opens the next screen and finishes the wallet.
                startActivity(new Intent(MyWalletActivity.this, AddBankCardAc.class));
                finish();
            }
        });

        setPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new check; the result arrives in onPayPwdChecked or onFailure.
                moneyPresenter = new CheckPayPwdPresenter(MyWalletActivity.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                        "",
                        YjbApplication.getInstance().getSpUtil().getUserId(),
                        "Android",
                        "api/money.php");
                moneyPresenter.checkPayPwd();
            }
        });

    }

    @Override
    public void onUserDataLoaded(final String json) {

        try {

            Logger.log(logTag, "showGetUserDataSuccess message=" + JsonHelper.getString2(json, "message"));
            // The balance is nested: the data field is read as a JSON string, and then its money
            // field is read from that.
            String moneys = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "money");
            moneyValue = NumberFormatUtil.formatTwoDecimals(moneys);
            moneyText.setText(moneyValue);
            // Cached per user identifier; the offline path and onUserDataFailed show this value.
            YjbApplication.getInstance().getSpUtil().setMoneyFor(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), moneyValue);
        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            // The finally block runs after success or a parse error, so the spinner is always
            // closed. Dropping userPresenter here means onDestroy no longer calls release on it.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (userPresenter != null) {
                userPresenter = null;
            }
        }
    }

    @Override
    public void onUserDataFailed(String msg) {
        try {
            // The cached balance is shown first, so a failed load still shows the last known
            // value.
            moneyText.setText(YjbApplication.getInstance().getSpUtil().getMoneyFor(YjbApplication.getInstance().getSpUtil().getUserIdentifier()));
            // The literal sendError gets a generic load-failed toast. Any other message is read as
            // JSON and its message field is shown.
            if (!TextUtils.isEmpty(msg) && msg.equals("sendError")) {
                ToastUtils2.showToast(MyWalletActivity.this, getResources().getString(R.string.load_failed));
            } else {
                ToastUtils2.showToast(MyWalletActivity.this, JsonHelper.getString2(msg, "message"));
            }

        } catch (Exception e) {
            Logger.log(logTag, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (userPresenter != null) {
                userPresenter = null;
            }
        }
    }


    @Override
    public void onPayPwdChecked(String code) {
        try {
            // A successful check hides the pay-password tip.
            delTipLayout.setVisibility(View.GONE);
            // The presenter reference is dropped on both paths, so onDestroy skips detach for it.
            if (moneyPresenter != null) {
                moneyPresenter = null;
            }
        } catch (Exception e) {
            if (moneyPresenter != null) {
                moneyPresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String err) {
        try {
            // Code 500 shows the tip and opens SetPayPwdActivity, code 501 hides the tip, and any
            // other code leaves the tip as it is. The code is parsed again for each test.
            if (JsonHelper.getString2(err, "code").equals("500")) {
                delTipLayout.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, SetPayPwdActivity.class);
                startActivity(intent);
            }
            if (JsonHelper.getString2(err, "code").equals("501")) {
                delTipLayout.setVisibility(View.GONE);
            }
            if (moneyPresenter != null) {
                moneyPresenter = null;
            }
        } catch (Exception e) {
            // A parse failure lands here and still drops the presenter.
            if (moneyPresenter != null) {
                moneyPresenter = null;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event finishes the activity; repeated events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Each object still held is cleaned up and set to null. Presenters already cleared by
        // their callbacks are skipped.
        super.onDestroy();
        if (userPresenter != null) {
            userPresenter.release();
            userPresenter = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (moneyPresenter != null) {
            moneyPresenter.detach();
            moneyPresenter = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
