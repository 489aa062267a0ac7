/*
 * Lets the user enter, or confirm a preset, amount for a secured transaction with a chosen
 * counterpart, then submits it after asking for a payment password. If the starting Intent has no
 * frozen order, confirming creates a new transaction group through
 * CreateTransactionGroupPresenter, with the current user as buyer or seller. If it has one,
 * confirming accepts that order through AcceptAssureTask. This activity is the callback for both
 * requests. Each success opens ChattingActivity2 and broadcasts a close action that finishes every
 * live instance of this screen. A recharge link opens a dialog that starts one of two recharge
 * activities; the available balance is fetched once at creation.
 */
package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.ChattingActivity2;
import com.syvevel.im.Presenter.AcceptAssureTask;
import com.syvevel.im.Presenter.Im.CreateTransactionGroupPresenter;
import com.syvevel.im.Presenter.Im.recent.GroupMsgUtils;
import com.syvevel.im.Presenter.Im.redpacket.AccountRechrgeActivity;
import com.syvevel.im.Presenter.Im.redpacket.GetUnionpayUrlActivity;
import com.syvevel.im.Presenter.Im.view.AssureCallback;
import com.syvevel.im.Presenter.view.AcceptAssureCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.friend.reqaddfriend.bean.UserInfo;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.mgc.request.BalanceRequest;

/**
 * Passed as `this` to both request objects, so their results come back through the four callback
 * methods below on this instance.
 */
public class TransactionAmountActivity extends Activity implements View.OnClickListener, AssureCallback, AcceptAssureCallback {
    private ImageView backButton;
    private EditText amountInput;
    private Button confirmButton;
    private TextView balanceView;
    private TextView rechargeView;
    private UserInfo userInfo;      // 交易对象信息
    private int secureType;
    /**
     * 1 selects the buyer path and 2 the seller path when no frozen order is given; any other
     * value makes Confirm do nothing in that mode.
     */
    private int userType;
    private String frozenAmount;    // 冻结的交易金额
    private String orderId;     // 冻结的订单id
    /**
     * groupName, groupId, buyer and seller come from the Intent and are forwarded to the chat
     * screen when an existing order is accepted; groupId is overwritten when a new group is
     * created.
     */
    private String groupName;
    private String groupId;
    private String buyer;
    private String seller;
    /**
     * Set by the password dialog right before each submit method runs, which reads it.
     */
    private String payPassword = "";    // 支付密码
    private SharePreferenceUtil spUtil;
    /**
     * Request objects are kept in fields so the result callbacks can release them and set them
     * back to null.
     */
    private CreateTransactionGroupPresenter payRequest;
    private AcceptAssureTask assureRequest;
    private BalanceRequest balanceRequest;
    private Context context;
    /**
     * Holds the recharge dialog while it is shown; it is set to null whenever the dialog's own
     * buttons dismiss it.
     */
    private Dialog rechargeDialog;
    /**
     * 1 starts AccountRechrgeActivity and 2 starts GetUnionpayUrlActivity when the recharge dialog
     * is submitted.
     */
    private int rechargeChannel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation() != ActivityInfo. SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called before the layout is inflated, so the inflated views are created after it has
        // run.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.activity_transaction_amount);
        // Order matters: initData writes hints and text into the views bound here, and the text
        // watcher is attached only afterwards.
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        amountInput = (EditText) findViewById(R.id.et_money);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        rechargeView = (TextView) findViewById(R.id.tv_recharge);
    }

    private void initData() {
        context = this;
        spUtil = YjbApplication.getInstance().getSpUtil();
        Intent intent = getIntent();
        // Counterpart whose user id is sent with a new transaction group request.
        userInfo = (UserInfo) intent.getSerializableExtra("info");
        secureType = intent.getIntExtra("secureType", 0);
        userType = intent.getIntExtra("userType", 0);
        // The hint text depends on the role; it stays as in the layout for any other userType.
        if (userType == 1) {
            amountInput.setHint("请输入您与卖家谈好的金额");
        } else if (userType == 2) {
            amountInput.setHint("请输入您与买家谈好的金额");
        }
        frozenAmount = intent.getStringExtra("frozen_JBC");
        orderId = intent.getStringExtra("order_id");
        groupId = intent.getStringExtra("group_id");
        groupName = intent.getStringExtra("group_name");
        buyer = intent.getStringExtra("buyer");
        seller = intent.getStringExtra("seller");
        // Frozen-order mode needs both values to be non-blank. For example, frozen_JBC "100" with
        // order_id "A1" shows 100 and locks the field, while a blank order_id leaves the field
        // editable. onClick repeats this exact test, so the two must stay in step.
        if (frozenAmount == null || frozenAmount.trim().equals("") || orderId == null || orderId.trim().equals("")) {
        } else {
            amountInput.setText(frozenAmount);
            // Enabled by hand because the text watcher that normally enables the button is not
            // attached yet when this text is set.
            confirmButton.setEnabled(true);
            amountInput.setFocusable(false);
            amountInput.setFocusableInTouchMode(false);
        }
        // Asynchronous; the balance text is filled in later by the request's success listener.
        loadBalance();
        IntentFilter closeFilter = new IntentFilter();
        closeFilter.addAction("intent_filter_action_close_transaction_activity");
        // Registered on every creation and unregistered in onDestroy, so each live instance
        // receives the close broadcast.
        registerReceiver(closeReceiver, closeFilter);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rechargeView.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button depends only on whether the field is empty; the text itself is sent
                // on, trimmed, without further checks here.
                if (amountInput.getText().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // With no frozen order, the role chooses which side of a new group the user takes;
                // with a frozen order, userType is ignored and the order is accepted.
                if (frozenAmount == null || frozenAmount.trim().equals("") || orderId == null || orderId.trim().equals("")) {
                    if (userType == 1) {
                        // The password is stored before the submit method runs, because the submit
                        // reads payPassword rather than taking it as an argument; the dialog is
                        // dismissed after the request has started.
                        final PasswordDialog dialog = new PasswordDialog(context);
                        dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                            @Override
                            public void onPasswordEntered(String password) {
                                payPassword = password;
                                submitAsBuyer();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else if (userType == 2) {
                        final PasswordDialog dialog = new PasswordDialog(context);
                        dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                            @Override
                            public void onPasswordEntered(String password) {
                                payPassword = password;
                                submitAsSeller();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Accepting an existing order sends the order id from the Intent, not the
                    // field text, which is locked in this mode.
                    final PasswordDialog dialog = new PasswordDialog(context);
                    dialog.setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                        @Override
                        public void onPasswordEntered(String password) {
                            payPassword = password;
                            confirmFrozenOrder();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.tv_recharge:
                showRechargeDialog();
                break;
        }
    }

    private void submitAsBuyer() {
        // Compared with submitAsSeller, the second and third arguments swap: here the current
        // user's identifier fills the first two slots and the counterpart's id the third.
        payRequest = new CreateTransactionGroupPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserIdentifier(), userInfo.getUserId(),
                amountInput.getText().toString().trim(), payPassword, spUtil.getUserId(), "", "", "api/assure.php");
        payRequest.createTransactionGroup();
    }

    private void submitAsSeller() {
        // Counterpart's id goes second and the current user's identifier third, the reverse of
        // submitAsBuyer.
        payRequest = new CreateTransactionGroupPresenter(this, spUtil.getUserIdentifier(), userInfo.getUserId(), spUtil.getUserIdentifier(),
                amountInput.getText().toString().trim(), payPassword, spUtil.getUserId(), "", "", "api/assure.php");
        payRequest.createTransactionGroup();
    }

    @Override
    public void onCreateTransactionGroupSuccess(String response) {
        try {
            Toast.makeText(this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
            // Reads nested JSON: data.group_into holds group_id, title, image and small_image, and
            // data.assure_order holds the new order id passed to the chat screen.
            String data = JsonHelper.getString2(response, "data");
            String groupInto = JsonHelper.getString2(data, "group_into");
            groupId = JsonHelper.getString2(groupInto, "group_id");
            String title = JsonHelper.getString2(groupInto, "title");
            String image = JsonHelper.getString2(groupInto, "image");
            String small_image = JsonHelper.getString2(groupInto, "small_image");
            String order_id = JsonHelper.getString2(data, "assure_order");
            // Called with the newly parsed group id before the chat screen is opened.
            GroupMsgUtils.sendGroupDelete(groupId);
            Intent intent = new Intent(this, ChattingActivity2.class);
            intent.putExtra("user_name", title);
            intent.putExtra("recv_id", groupId);
            intent.putExtra("tag", "assure_trade");
            intent.putExtra("order_id", order_id);
            intent.putExtra("image", image);
            intent.putExtra("small_image", small_image);
            startActivity(intent);
            // The close broadcast reaches the closeReceiver of every live instance, so earlier
            // copies of this screen on the back stack finish too, not only this one.
            Intent intentClose = new Intent();
            intentClose.setAction("intent_filter_action_close_transaction_activity");
            sendBroadcast(intentClose);
            finish();
        } catch (Exception e) {
            // A parse or launch failure is only logged; the screen stays open and the user can
            // confirm again.
            Logger.log("WifiAdmin", e.toString());
        } finally {
            // Runs on success and on failure, so the next Confirm always builds a new presenter.
            if (payRequest != null) {
                payRequest.release();
                payRequest = null;
            }
        }
    }

    @Override
    public void onCreateTransactionGroupError(String message) {
        try {
            // The literal "sendError" marks a request that did not get a server reply; anything
            // else is treated as a JSON body whose message field is shown.
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                ToastUtils2.showToast(this, "请求失败，请重试");
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.log("WifiAdmin", e.toString());
        } finally {
            if (payRequest != null) {
                payRequest.release();
                payRequest = null;
            }
        }
    }

    private void confirmFrozenOrder() {
        // Uses the order id from the Intent together with the password just entered.
        assureRequest = new AcceptAssureTask(this, orderId, payPassword, spUtil.getUserId(), "", "", "api/assure.php");
        assureRequest.execute();
    }

    @Override
    public void onAssureAccepted(String message) {
        try {
            Toast.makeText(context, JsonHelper.getString2(message, "message"), Toast.LENGTH_SHORT).show();
            // The chat is opened for the existing group passed in through the Intent, tagged so
            // the chat screen knows an order was accepted.
            Intent intent = new Intent(this, ChattingActivity2.class);
            intent.putExtra("user_name", groupName);
            intent.putExtra("recv_id", groupId);
            intent.putExtra("tag", "accept_assure");
            intent.putExtra("buyer", buyer);
            intent.putExtra("seller", seller);
            startActivity(intent);
            Intent intentClose = new Intent();
            intentClose.setAction("intent_filter_action_close_transaction_activity");
            sendBroadcast(intentClose);
            finish();
        } catch (Exception e) {
            Logger.log("WifiAdmin", e.toString());
        } finally {
            // Released whether the accept succeeded or failed, matching the cleanup in the
            // group-creation callbacks.
            if (assureRequest != null) {
                assureRequest.release();
                assureRequest = null;
            }
        }
    }

    @Override
    public void onAcceptAssureFailed(String message) {
        try {
            // Same split as onCreateTransactionGroupError: a transport failure shows a fixed retry
            // toast, and a server reply shows its message.
            if (!TextUtils.isEmpty(message) && message.equals("sendError")) {
                ToastUtils2.showToast(this, "请求失败，请重试");
            } else {
                ToastUtils2.showToast(this, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.log("WifiAdmin", e.toString());
        } finally {
            if (assureRequest != null) {
                assureRequest.release();
                assureRequest = null;
            }
        }
    }

    /**
     * Only the close action is registered for this receiver, so every intent it gets finishes the
     * activity.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "intent_filter_action_close_transaction_activity":
                    finish();
                    break;
            }
        }
    };

    private void showRechargeDialog() {
        // Each call inflates fresh views whose first option shows as selected.
        rechargeChannel = 1;
        View dialogView = getLayoutInflater().inflate(R.layout.cash_dialog, null);
        TextView alpayTv = (TextView) dialogView.findViewById(R.id.tv_cash_alpay);
        RelativeLayout rv_alpay = (RelativeLayout) dialogView.findViewById(R.id.rv_cash_alpay);
        final TextView unionTv = (TextView) dialogView.findViewById(R.id.tv_cash_unin);//银联
        RelativeLayout rv_union = (RelativeLayout) dialogView.findViewById(R.id.rv_cash_unin);
        Button sub = (Button) dialogView.findViewById(R.id.btn_cash_sub);
        Button cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
        final ImageView iv_pressed = (ImageView) dialogView.findViewById(R.id.cash_radiobtn_pressed);
        final ImageView iv_normal = (ImageView) dialogView.findViewById(R.id.cash_radiobtn_normal);
        TextView bar_tv = (TextView) dialogView.findViewById(R.id.tv_cash_dialog);
        bar_tv.setText(getResources().getString(R.string.choice_recharge));
        rv_alpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two images act as radio indicators: the first marks the first option and the
                // second marks the union option, and each click swaps which one shows the pressed
                // drawable.
                iv_pressed.setImageResource(R.drawable.cash_radiobtn_pressed);
                iv_normal.setImageResource(R.drawable.cash_radiobtn_normal);
                rechargeChannel = 1;
            }
        });

        rv_union.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_pressed.setImageResource(R.drawable.cash_radiobtn_normal);
                iv_normal.setImageResource(R.drawable.cash_radiobtn_pressed);
                // rechargeChannel goes back to 1 each time the dialog opens, matching the
                // reinflated radio images.
                rechargeChannel = 2;

            }
        });
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Two separate checks, but rechargeChannel is only ever 1 or 2, so at most one
                    // recharge screen is started per click.
                    if (rechargeChannel == 1) {
                        startActivity(new Intent(TransactionAmountActivity.this, AccountRechrgeActivity.class));
                        if (rechargeDialog != null && rechargeDialog.isShowing()) {
                            rechargeDialog.dismiss();
                            rechargeDialog = null;
                        }
                        Logger.log("WifiAdmin", "index1-------------" + rechargeChannel);
                    }
                    if (rechargeChannel == 2) {
                        startActivity(new Intent(TransactionAmountActivity.this, GetUnionpayUrlActivity.class));
                        if (rechargeDialog != null && rechargeDialog.isShowing()) {
                            rechargeDialog.dismiss();
                            rechargeDialog = null;
                        }
                        Logger.log("WifiAdmin", "index2-------------" + rechargeChannel);
                    }
                } catch (Exception e) {
                    Logger.log("WifiAdmin", e.toString());
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rechargeDialog != null && rechargeDialog.isShowing()) {
                    rechargeDialog.dismiss();
                    rechargeDialog = null;
                }
            }
        });
        // Built after the listeners, but they read rechargeDialog only when clicked, so they see
        // this instance.
        rechargeDialog = new Dialog(this);
        Window window = rechargeDialog.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        rechargeDialog.setContentView(dialogView);
        rechargeDialog.show();
    }

    private void loadBalance() {
        // Sends the stored user identifier and user id, the platform name and the user endpoint
        // path.
        balanceRequest = new BalanceRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), YjbApplication.getInstance().getSpUtil().
                getUserId(), "Android", "api/user.php");
        balanceRequest.setSuccessListener(new BalanceRequest.SuccessListener() {
            @Override
            public void onSuccess(String message) {
                try {
                    String data = JsonHelper.getString2(message, "data");
                    // The gold field is only logged; the available balance shown comes from the
                    // money field.
                    String bean = JsonHelper.getString2(data, "gold");
                    Logger.log("WifiAdmin", "gold===" + bean);
                    String balance = JsonHelper.getString2(data, "money");
                    Logger.log("WifiAdmin", "bance===" + balance);
                    balanceView.setText(getResources().getString(R.string.available_balance) + " " + balance);
                } catch (Exception e) {
                    Logger.log("WifiAdmin", e.toString());
                }
            }
        });
        // Errors are ignored, so on failure the balance view keeps whatever text the layout gave
        // it.
        balanceRequest.setErrorListener(new BalanceRequest.ErrorListener() {
            @Override
            public void onError(String message) {
            }
        });
        balanceRequest.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(closeReceiver);
    }
}
