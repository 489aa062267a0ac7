/*
 * Lets the user pick a payment channel and top up by the amount passed in. initData reads the
 * UserInfo "info" extra and the "money" extra, shows them, and opens the payment dialog at once.
 * Submitting with payType 1 calls ChargeMoneyPresenter and with payType 2 calls
 * UnionpayUrlPresenter; each answers through its callback with a page address that opens in a web
 * view screen, and then this one finishes. startAssure sends a CreateTransactionGroupPresenter
 * request whose success callback opens GroupChatActivity. Presenter fields are dropped in
 * onDestroy and in most of their callbacks.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.UnionpayUrlPresenter;
import com.syvevel.im.Presenter.Im.ChargeMoneyPresenter;
import com.syvevel.im.Presenter.Im.CreateTransactionGroupPresenter;
import com.syvevel.im.Presenter.Im.group.GroupChatActivity;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.redpacket.WebviewAlpayActivity;
import com.syvevel.im.Presenter.Im.redpacket.WebviewUninActivity;
import com.syvevel.im.Presenter.Im.view.AlpayCallback;
import com.syvevel.im.Presenter.Im.view.AssureCallback;
import com.syvevel.im.Presenter.Im.view.ChargeMoneyView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 *
 * 账户充值
 *
 */

public class RechargeActivity extends Activity implements OnClickListener, AlpayCallback, ChargeMoneyView, AssureCallback {

    private String tag = RechargeActivity.class.getSimpleName();
    private ImageView backImage;
    private TextView accountText;
    private TextView moneyText;
    private Button rechargeButton;
    /**
     * The Activity itself, used to build the payment dialog.
     */
    private Context context;
    private SharePreferenceUtil spUtil;
    /**
     * The payment dialog currently on screen; showPayDialog replaces it, and it is set back to
     * null when dismissed.
     */
    private Dialog payDialog;
    /**
     * 1 selects the ChargeMoneyPresenter channel and 2 the UnionpayUrlPresenter channel; the
     * dialog rows switch between them.
     */
    private int payType;
    private UserInfo userInfo;
    /**
     * Kept from the extra and used by startAssure, while the two payment requests read the amount
     * back from moneyText.
     */
    private String money;// 交易金额
    private ChargeMoneyPresenter chargeMoneyPresenter;
    private UnionpayUrlPresenter unionpayUrlPresenter;
    private CreateTransactionGroupPresenter createGroupPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_recharge);
        bindViews();
        initData();
        setListeners();
    }


    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        accountText = (TextView) findViewById(R.id.tv_account_recharge);
        moneyText = (TextView) findViewById(R.id.tv_account_recharge_money);
        rechargeButton = (Button) findViewById(R.id.btn_account_recharge);
    }

    private void initData() {
        context = this;
        spUtil = YjbApplication.getInstance().getSpUtil();
        payType = 1;
        Intent in = getIntent();
        // The "info" extra must be present, otherwise the getUserName call below throws a
        // NullPointerException.
        userInfo = (UserInfo) in.getSerializableExtra("info");
        money = in.getStringExtra("money");
        accountText.setText(userInfo.getUserName());
        moneyText.setText(money);

        // The dialog opens as soon as the screen starts; the recharge button reopens it after it
        // has been dismissed.
        showPayDialog();
    }


    private void setListeners() {
        backImage.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_account_recharge:
                showPayDialog();
                break;
        }
    }

    private void showPayDialog() {
        // Every time the dialog opens, the choice goes back to 1, whatever was picked last time.
        payType = 1;
        View v = getLayoutInflater().inflate(R.layout.cash_dialog, null);
        RelativeLayout alpay = (RelativeLayout) v.findViewById(R.id.rv_cash_alpay);
        RelativeLayout unin = (RelativeLayout) v.findViewById(R.id.rv_cash_unin);
        Button btn_sub = (Button) v.findViewById(R.id.btn_cash_sub);
        Button btn_cancle = (Button) v.findViewById(R.id.btn_cancle);
        final ImageView img_pressed = (ImageView) v.findViewById(R.id.cash_radiobtn_pressed);
        final ImageView img_normal = (ImageView) v.findViewById(R.id.cash_radiobtn_normal);
        TextView tv_tittle = (TextView) v.findViewById(R.id.tv_cash_dialog);

        tv_tittle.setText(getResources().getString(R.string.payment_method));
        // The two images act as radio marks: tapping a row marks its own image as pressed and the
        // other as normal.
        alpay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                img_pressed.setImageResource(R.drawable.cash_radiobtn_pressed);
                img_normal.setImageResource(R.drawable.cash_radiobtn_normal);
                payType = 1;
            }
        });

        unin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                img_pressed.setImageResource(R.drawable.cash_radiobtn_normal);
                img_normal.setImageResource(R.drawable.cash_radiobtn_pressed);
                payType = 2;
            }
        });

        btn_sub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (payType == 1) {
                        startAlpay();
                        // The request is started before the dialog closes, so if starting it
                        // throws, the catch logs the error and the dialog stays open.
                        if (payDialog != null && payDialog.isShowing()) {
                            payDialog.dismiss();
                            payDialog = null;
                        }

                    }
                    if (payType == 2) {
                        startUnionpay();
                        if (payDialog != null && payDialog.isShowing()) {
                            payDialog.dismiss();
                            payDialog = null;
                        }
                    }
                } catch (Exception e) {
                    Logger.debug(tag, e.toString());
                }

            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismiss();
                    payDialog = null;
                }
            }
        });

        payDialog = new Dialog(context);
        Window window = payDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A ColorDrawable of colour 0 is fully transparent, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        payDialog.setContentView(v);
        payDialog.show();

    }

    private void startAlpay() {
        // Sends the trimmed amount from moneyText and the user name twice, with the fixed values
        // "5", "Android" and the endpoint path.
        chargeMoneyPresenter = new ChargeMoneyPresenter(this, this.userInfo.getUserName(), moneyText.getText().toString().trim(), "5", this.userInfo.getUserName(), "Android", "api/money.php");
        chargeMoneyPresenter.charge();
    }

    @Override
    public void onChargeSuccess(String result) {
        try {
            Logger.debug(tag, "URL======" + result);
            // The success result is used as the web view address as it is, without JSON parsing.
            Intent in2 = new Intent(this, WebviewAlpayActivity.class);
            in2.putExtra("url", result);
            startActivity(in2);
            if (chargeMoneyPresenter != null) {
                chargeMoneyPresenter = null;
            }
            // Finishes after starting the web view, so going back from the payment page skips this
            // screen.
            finish();

        } catch (Exception e) {
            if (chargeMoneyPresenter != null) {
                chargeMoneyPresenter = null;
            }
            Logger.debug(tag, e.toString());
        }
    }

    @Override
    public void onChargeError(String error) {
        try {
            // The error string is read as JSON and its "message" field is shown.
            Toast.makeText(RechargeActivity.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
            if (chargeMoneyPresenter != null) {
                chargeMoneyPresenter = null;
            }

        } catch (Exception e) {
            Logger.debug(tag, e.toString());
            if (chargeMoneyPresenter != null) {
                chargeMoneyPresenter = null;
            }
        }
    }

    private void startUnionpay() {
        // Unlike the other channel, the amount here is taken from moneyText without trimming.
        unionpayUrlPresenter = new UnionpayUrlPresenter(this, userInfo.getUserName(), moneyText.getText().toString(), "5", userInfo.getUserName(), "Android", "api/unionpay.php");
        unionpayUrlPresenter.start();
    }

    @Override
    public void onUnionpayUrlSuccess(String result) {
        try {
            // For this channel the address sits under data.url in the JSON reply.
            String url = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "url");
            Logger.debug(tag, "get_unionpay_url=" + url);
            Intent in3 = new Intent(this, WebviewUninActivity.class);
            in3.putExtra("url", url);
            startActivity(in3);
            finish();
            if (unionpayUrlPresenter != null) {
                unionpayUrlPresenter = null;
            }
        } catch (Exception e) {
            if (unionpayUrlPresenter != null) {
                unionpayUrlPresenter = null;
            }
        }
    }

    @Override
    public void onUnionpayUrlError(String error) {
        try {
            Toast.makeText(RechargeActivity.this, JsonHelper.getString2(error, "message"), Toast.LENGTH_SHORT).show();
            if (unionpayUrlPresenter != null) {
                unionpayUrlPresenter = null;
            }

        } catch (Exception e) {
            if (unionpayUrlPresenter != null) {
                unionpayUrlPresenter = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only drops the presenter references; no release method is called on them here.
        super.onDestroy();
        if (chargeMoneyPresenter != null) {
            chargeMoneyPresenter = null;
        }
        if (unionpayUrlPresenter != null) {
            unionpayUrlPresenter = null;
        }
        if (createGroupPresenter != null) {
            createGroupPresenter = null;
        }
    }

    private void startAssure() {
        // Sends the current user's identifier twice, the contact's id from userInfo, the money
        // extra, the current user id and the endpoint path, with the remaining arguments empty.
        createGroupPresenter = new CreateTransactionGroupPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserIdentifier(), userInfo.getUserId(), money, "", spUtil.getUserId(), "", "", "api/assure.php");
        createGroupPresenter.createTransactionGroup();
    }

    @Override
    public void onCreateTransactionGroupSuccess(String result) {
        try {
            Toast.makeText(this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            // The group_id from the reply's data object is passed to GroupMsgUtils.sendGroupDelete
            // before the group chat screen opens.
            GroupMsgUtils.sendGroupDelete(JsonHelper.getString2(JsonHelper.getString2(result, "data"), "group_id"));
            JsonHelper.getString2(JsonHelper.getString2(result, "data"), "group_id");
            startActivity(new Intent(this, GroupChatActivity.class));
            finish();
        } catch (Exception e) {
            Logger.debug(tag, e.toString());
        } finally {
            // Runs whether or not the block above threw, so the presenter reference is always
            // dropped after a success reply.
            if (createGroupPresenter != null) {
                createGroupPresenter = null;
            }
        }
    }

    @Override
    public void onCreateTransactionGroupError(String error) {
    }
}
