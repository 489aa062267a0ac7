/*
 * Collects an amount and an optional note for a transfer to one recipient, whose name and id come
 * in as intent extras, and sends the transfer once a payment password dialog succeeds. A text
 * watcher keeps the amount in money form while the user types. validateInput rejects an empty or
 * zero amount, or a note longer than 10 characters, before the dialog opens. The dialog calls back
 * onSuccess, and each request field stays set only while its request is pending, so onDestroy can
 * close the dialogs and cancel whatever is still outstanding.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.transfer.GiveMoneyConfirmSender;
import com.syvevel.transfer.GiveMoneySender;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 功能描述：转账输入金额界面
 */
public class PayMoneyAc extends Activity implements View.OnClickListener, PayPasswordDialog.OnSuccessListener {

    private static final String TAG = "PayMoneyAc";
    private TextView titleView;
    private TextView subtitleView;
    private ImageView amountInput;//返回键
    private EditText amountField;//输入转账金额
    private EditText noteField;//输入备注信息
    private Button submitButton;//转账button
    private PayPasswordDialog confirmDialog; //支付确认对话框
    private GiveMoneySender transferRequest;//转账请求
    /**
     * Confirm-step request built from the order id in the first reply; it is non-null only while
     * it is pending.
     */
    private GiveMoneyConfirmSender orderRequest;
    private Intent intent;
    /**
     * Shown while the password dialog is up and handed to PayPasswordDialog.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Non-cancelable dialog that covers the transfer requests; their finally blocks or onDestroy
     * close it.
     */
    private LoadingDialog2 requestDialog;
    /**
     * The recipient name and id come from the user_name and recv_id extras; the name appears in
     * the dialog title and the id is sent with the transfer.
     */
    private String recipientName;
    private String recipientId;

    private void initViews() {
        amountInput = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.iv_charge);
        amountField = (EditText) findViewById(R.id.money);
        subtitleView = (TextView) findViewById(R.id.iv_charge2);
        noteField = (EditText) findViewById(R.id.note);
        submitButton = (Button) findViewById(R.id.trans_btn);
        amountInput.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Gives the amount field focus so typing goes there first.
        amountField.setFocusable(true);
        amountField.setFocusableInTouchMode(true);
        amountField.requestFocus();
        intent = getIntent();
        recipientName = intent.getStringExtra("user_name");
        recipientId = intent.getStringExtra("recv_id");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 强制竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_money_trans_money_input);
        initViews();
        addInputWatchers();
    }

    private void addInputWatchers() {
        try {
            amountField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps at most two decimals: for "12.345" the dot is at index 2, and 5 - 2 =
                    // 3 > 2, so the text is cut to "12.34" with the cursor at the end.
                    if (s.toString().contains(".")) {
                        if ((s.length() - 1) - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            // setText runs this watcher again with the shortened text, which then
                            // passes every check.
                            amountField.setText(s);
                            amountField.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor placed after it.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        amountField.setText(s);
                        amountField.setSelection(2);
                    }

                    // A leading zero followed by anything other than "." is cut back to "0", so
                    // "05" becomes "0" and the method stops there.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            amountField.setText(s.subSequence(0, 1));
                            amountField.setSelection(1);
                            return;
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }
                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            noteField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    // s is the text before the edit, so the toast appears only when the note
                    // already holds more than 10 characters: typing the 12th one warns, typing the
                    // 11th does not.
                    if (!TextUtils.isEmpty(s) && s.length() > 10) {
                        ToastUtils2.showToast(PayMoneyAc.this, getResources().getString(R.string.msg_maximum_length));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.trans_btn:
                    // A false result has already shown its own toast, so no dialog opens.
                    if (validateInput()) {
                        // Offline, no progress dialog is created and the field keeps its earlier
                        // value, which is null on the first tap.
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            progressDialog= new LoadingDialog2(this);
                            progressDialog.setMessage(getResources()
                                    .getString(R.string.data_loading));
                            progressDialog.setCancelable(true);
                            progressDialog.show();
                        }
                        // The password dialog gets the trimmed amount and a title built from the
                        // recipient name; it reports success through the listener set next.
                        confirmDialog = new PayPasswordDialog(PayMoneyAc.this,
                                amountField.getText().toString().trim(),
                                "向"+recipientName+"转账",
                                progressDialog);
                        confirmDialog.setListener(PayMoneyAc.this);
                        // Back cannot cancel the password dialog.
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }
    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: empty
     * amount, then a note over 10 characters, then a zero amount.
     */
    private boolean validateInput() {
        boolean inputValid = false;
        try {
            if (TextUtils.isEmpty(amountField.getText().toString().trim())) {//输入的金额为空
                ToastUtils2.showToast(PayMoneyAc.this, getResources().getString(R.string.empty_transfer));
            } else if (!TextUtils.isEmpty(noteField.getText().toString().trim())
                    && noteField.getText().toString().trim().length() > 10) {//转账备注信息大于10个字符
                ToastUtils2.showToast(PayMoneyAc.this, getResources().getString(R.string.msg_maximum_length));
            } else if (!TextUtils.isEmpty(amountField.getText().toString())
                    && (amountField.getText().toString().equals("0")
                    || amountField.getText().toString().equals("0.")
                    || amountField.getText().toString().equals("0.0")
                    || amountField.getText().toString().equals("0.00"))) {

                ToastUtils2.showToast(PayMoneyAc.this, getResources().getString(R.string.minimum_amount));
            } else {
                inputValid = true;
            }
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }
        return inputValid;
    }

    /**
     * Hides the keyboard only when the window's soft-input mode is exactly STATE_HIDDEN and some
     * view has focus; in every other case it does nothing.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * PayPasswordDialog.OnSuccessListener callback. A two-step transfer: GiveMoneySender creates an
     * order, then GiveMoneyConfirmSender confirms it using the returned order id. The password
     * dialog is dismissed first so only the non-cancelable request dialog remains.
     */
    @Override
    public void onSuccess() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        // Offline, no request dialog is shown, but the request below is still built and sent.
        if (NetworkUtils.isNetworkAvailable(YjbApplication
                .getInstance())) {
            requestDialog = new LoadingDialog2(this);
            requestDialog.setMessage(getResources()
                    .getString(R.string.data_loading));
            requestDialog.setCancelable(false);
            requestDialog.show();
        }
        //创建转账请求（第一次）
        transferRequest = new GiveMoneySender(YjbApplication.getInstance().getSpUtil().getUserId(),
                recipientId,
                amountField.getText().toString().trim(),
                !TextUtils.isEmpty(noteField.getText().toString().trim())?
                        noteField.getText().toString().trim():"",
                YjbApplication.getInstance().getSpUtil().getToken(),
                "Android","api/money.php");
        //向服务器请求动作成功
        transferRequest.setSuccessListener(new GiveMoneySender.GiveMoneySuccessListener() {
            @Override
            public void onSuccess(String responseData) {
                // The order id is read from the data object nested in the first reply, as in
                // {"data":{"order_id":...}}.
                try {
                        //创建转账请求（第二次）
                        orderRequest = new GiveMoneyConfirmSender(YjbApplication.getInstance().getSpUtil().getUserId(),
                                JsonHelper.getString2(JsonHelper.getString2(responseData, "data"), "order_id"),
                                YjbApplication.getInstance().getSpUtil().getToken(),
                                "Android", "api/money.php");
                        //向服务器请求动作成功
                        orderRequest.setSuccessListener(new GiveMoneyConfirmSender.GiveMoneyConfirmSuccessListener() {
                            @Override
                            public void onSuccess(String responseData) {
                                // Nulling marks the confirm request finished, so onDestroy does
                                // not cancel it. The server's message tells the user it is done
                                // and the screen closes, so the amount can't be paid again.
                                if (orderRequest != null) {
                                    orderRequest = null;
                                }
                                ToastUtils2.showToast(PayMoneyAc.this, JsonHelper.getString2(responseData, "message"));
                                finish();
                            }
                        });
                        //向服务器请求动作失败
                        orderRequest.setFailListener(new GiveMoneyConfirmSender.GiveMoneyConfirmFailListener() {
                            @Override
                            public void onFailure(String responseData) {
                                try {
                                    // The literal "sendError" is shown as a timeout. Any other
                                    // reply is parsed for its "message" field.
                                    if (!TextUtils.isEmpty(responseData) && responseData.equals("sendError")) {
                                        ToastUtils2.showToast(PayMoneyAc.this, getResources().getString(R.string.request_out_time));
                                    } else {
                                        ToastUtils2.showToast(PayMoneyAc.this, JsonHelper.getString2(responseData, "message"));
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, e.toString());
                                } finally {
                                    if (orderRequest != null) {
                                        orderRequest = null;
                                    }
                                }
                            }
                        });
                        // The finally block below runs once this send returns. The request dialog
                        // therefore closes before the confirm reply arrives, whose success or
                        // failure shows a toast.
                        orderRequest.send();

                } catch (Exception e) {
                    Logger.error(TAG, e.toString());
                } finally {
                    // Runs even when building the confirm request throws, so the request dialog
                    // never stays open after the first reply.
                    if (requestDialog != null) {
                        requestDialog.dismiss();
                        requestDialog = null;
                    }
                    // The create step has answered by now; clearing the field keeps onDestroy from
                    // cancelling it.
                    if (transferRequest != null) {
                        transferRequest = null;
                    }
                }
            }
        });
        //向服务器请求动作失败
        transferRequest.setFailListener(new GiveMoneySender.GiveMoneyFailListener() {
            @Override
            public void onFailure(String responseData) {
                try {
                    // Same handling as the confirm step: "sendError" maps to the timeout text, and
                    // any other reply to the server's message.
                    if( !TextUtils.isEmpty(responseData) && responseData.equals("sendError") ){
                        ToastUtils2.showToast(PayMoneyAc.this, getResources().getString(R.string.request_out_time));
                    }else {
                        ToastUtils2.showToast(PayMoneyAc.this, JsonHelper.getString2(responseData, "message"));
                    }
                } catch (Exception e) {
                    Logger.error(TAG,e.toString());
                }finally{
                    // Runs whether or not the toast succeeds; it closes the dialog and releases
                    // the finished request.
                    if(requestDialog!=null){
                        requestDialog.dismiss();
                        requestDialog = null;
                    }
                    if(transferRequest!=null){
                        transferRequest = null;
                    }
                }
            }
        });

        // send returns before the reply arrives; the listeners above handle the outcome.
        transferRequest.send();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed so none outlives the activity window, then any request whose
        // field is still set is cancelled; the listeners clear those fields once a reply arrives,
        // so only unanswered requests are cancelled.
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (requestDialog != null) {
            requestDialog.dismiss();
            requestDialog = null;
        }
        if (transferRequest != null) {
            transferRequest.cancel();
            transferRequest = null;
        }
        if (orderRequest != null) {
            orderRequest.cancel();
            orderRequest = null;
        }
    }
}
