/*
 * Transfer screen for sending energy to one friend. The starting intent supplies the recipient's
 * display name, avatar URL and id, and the amount field's content switches the submit button
 * between orange and grey backgrounds. Tapping submit shows a loading dialog when the network is
 * up and asks CheckPayPwdPresenter about the user's payment password. The answer returns through
 * onPayPwdChecked or onFailure. onFailure picks the next step from the response: a timeout toast,
 * a lock notice that offers a password reset, the set-password screen, or the payment dialog
 * carrying the amount, note and recipient id. The loadingDialog field is shared by the click
 * handler and both callbacks, and every callback path dismisses and clears it.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvevel.customView.EnergyTransPayDialog;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ImageLoaderUtils;
import com.syvevel.im.utils.LoadingDialog2;

/**
 * 能量转帐（转账给朋友）
 */
public class EnergyTransferToFriendAc extends Activity implements CheckPayPwdView {

    /**
     * Log tag used when onFailure records the server message.
     */
    private String TAG = "EnergyTransferToFriendAc";
    private ImageView backView, headView;
    private TextView nameView;
    private EditText amountInput, explainInput;
    private Button submitButton;
    /**
     * Filled once from intent extras in onCreate; receiveId is handed unchanged to the payment
     * dialog.
     */
    private String showName, showHead, receiveId;//显示名字，显示头像，接收者id
    private CheckPayPwdPresenter presenter;
    /**
     * Non-null only while a loading dialog opened by a submit tap is showing; the callbacks set it
     * back to null after dismissing it.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Kept as a field so the dialog's own done listener can reach and dismiss it.
     */
    private EnergyTransPayDialog confirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws if the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The screen is locked to portrait, and the request is only made when a different
        // orientation is currently set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.energy_transfer_to_friend);
        backView = (ImageView) findViewById(R.id.entrans_to_friend_back);
        nameView = (TextView) findViewById(R.id.entrans_to_friend_name);
        headView = (ImageView) findViewById(R.id.entrans_to_friend_head);
        amountInput = (EditText) findViewById(R.id.entrans_to_friend_num);
        explainInput = (EditText) findViewById(R.id.entrans_to_friend_explain);
        submitButton = (Button) findViewById(R.id.entrans_to_friend_sub);
        // Missing extras come back as null; the name then shows as empty text, and a null or empty
        // avatar falls through to the default head image below.
        Intent intent = getIntent();
        showName = intent.getStringExtra("show_name");
        showHead = intent.getStringExtra("show_head");
        receiveId = intent.getStringExtra("rece_id");
        //设置交易对手的名字，头像
        nameView.setText(showName);
        if (!TextUtils.isEmpty(showHead)) {
            // Loads the avatar asynchronously into headView using the shared head-image display
            // options.
            ImageLoader.getInstance().displayImage(showHead, headView, ImageLoaderUtils.buildHeadOptions());
        } else {
            headView.setImageResource(R.drawable.head_inage_icon);
        }
        //edittext监听
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field's current text rather than the callback arguments, so any
                // non-empty text, even "0", gives the orange background. Only the background
                // changes here.
                if (!TextUtils.isEmpty(amountInput.getText().toString())) {
                    submitButton.setBackgroundResource(R.drawable.btn_onclick_orange);
                } else {
                    submitButton.setBackgroundResource(R.drawable.btn_gray_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //返回
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the loading dialog is skipped but the password check still runs,
                // which is why every callback checks loadingDialog for null before dismissing it.
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    loadingDialog = new LoadingDialog2(EnergyTransferToFriendAc.this);
                    loadingDialog.setMessage("正在加载,请稍后...");
                    // Cancelable, so the user can close the wait with Back while the request is
                    // still in flight.
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                }
                // A new presenter is built on each tap with the current user id and token. Its
                // result comes back through onPayPwdChecked or onFailure on this activity.
                presenter = new CheckPayPwdPresenter(EnergyTransferToFriendAc.this, YjbApplication.getInstance().getSpUtil().getUserId()
                        , "", YjbApplication.getInstance().getSpUtil().getToken(), "Android", "api/money.php");
                presenter.checkPayPwd();
            }
        });
    }

    @Override
    public void onPayPwdChecked(String json) {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onFailure(String json) {
        try {
            // Logs the response's message field before any branching, so every failure leaves a
            // log line.
            Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(json, "message"));
            // A plain substring test on the raw text, made before the code field is read. A
            // response containing "sendError" is treated as a request timeout, and no code branch
            // runs.
            if (!TextUtils.isEmpty(json) && json.contains("sendError")) {
                //走这里 代表请求超时
                Toast.makeText(getApplicationContext(), "网络请求超时，请重试", Toast.LENGTH_SHORT).show();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else {
                // Codes are compared as strings, and each branch reads the code field again. An
                // unlisted code runs no branch and only closes the loading dialog.
                if (JsonHelper.getString2(json, "code").equals("201")) {//账户被锁定
                    // Builds a centred lock-notice dialog from check_pay_pwd_dialog. Its edit
                    // button is relabelled as cancel and only closes the dialog, while the forget
                    // button opens ForgetPayPwdAc.
                    final View view = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView tvshow = (TextView) view.findViewById(R.id.tv_check_paypwd_dialog);
                    Button btcancell = (Button) view.findViewById(R.id.check_paypwd_dialog_edit);
                    Button btagain = (Button) view.findViewById(R.id.check_paypwd_dialog_forget);
                    tvshow.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    btcancell.setText("取消");
                    final Dialog dialog = new Dialog(this);
                    // The dialog is shown before its window is styled and its content is set. The
                    // transparent ColorDrawable lets only the inflated layout's own background
                    // show, and the window attributes are read and written back unchanged.
                    dialog.show();
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);//居中
                    window.setAttributes(lp);
                    dialog.setContentView(view);
                    btcancell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The notice dialog is not dismissed here, so it is still showing when
                            // the user returns from the reset screen.
                            Intent intf = new Intent(EnergyTransferToFriendAc.this, ForgetPayPwdAc.class);
                            startActivity(intf);
                        }
                    });
                }
                // Same dialog as the 201 branch; only the notice text differs.
                if (JsonHelper.getString2(json, "code").equals("202")) {//输入错误5次，账户被锁定
                    final View view = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView tvshow = (TextView) view.findViewById(R.id.tv_check_paypwd_dialog);
                    Button btcancell = (Button) view.findViewById(R.id.check_paypwd_dialog_edit);
                    Button btagain = (Button) view.findViewById(R.id.check_paypwd_dialog_forget);
                    tvshow.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    btcancell.setText("取消");
                    final Dialog dialog = new Dialog(this);
                    dialog.show();
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);//居中
                    window.setAttributes(lp);
                    dialog.setContentView(view);
                    btcancell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btagain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intf = new Intent(EnergyTransferToFriendAc.this, ForgetPayPwdAc.class);
                            startActivity(intf);
                        }
                    });
                }

                // The user has no payment password yet, so the set-password screen opens and no
                // payment dialog is shown.
                if (JsonHelper.getString2(json, "code").equals("500")) {//设置支付密码
                    Intent intf = new Intent(EnergyTransferToFriendAc.this, SetPayPwdActivity.class);
                    startActivity(intf);
                }
                if (JsonHelper.getString2(json, "code").equals("501")) {//输入支付密码
                    // Amount and note are read from the fields when the response arrives, not when
                    // submit was tapped, so edits made during the wait are included. The amount is
                    // passed as the typed text, without parsing.
                    confirmDialog = new EnergyTransPayDialog(EnergyTransferToFriendAc.this, amountInput.getText().toString(), explainInput.getText().toString(), receiveId, "1", "");
                    confirmDialog.setResultListener(new EnergyTransPayDialog.OnDoneListener() {
                        @Override
                        public void onDone() {
                            // The payment dialog reports completion through this listener; the
                            // activity only closes the dialog and stays on this screen.
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
                // Runs after every non-timeout branch, including when a dialog or another screen
                // was just opened.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

    }
}
