/*
 * Collects a transfer amount and an optional note for a known recipient. It sends the money
 * transfer once the pay password dialog reports success. The recipient id, the recipient name and
 * an optional preset amount come from the launching intent. Tapping the transfer button runs
 * checkInput, then opens PayPasswordDialog with this activity as its listener. Its onSuccess
 * builds a GetMoneySender, whose success listener opens the done page and finishes. onDestroy
 * dismisses the dialogs and cancels any request still held in the fields.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.tools.TimeUtil;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NumberFormatUtil;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.transfer.GetMoneySender;
import com.syvevel.transfer.GiveMoneyConfirmSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：转账金额输入页面
 */
public class ReceiveMoneyAc extends Activity implements View.OnClickListener, PayPasswordDialog.OnSuccessListener {
    /**
     * Tag given to Logger for each exception caught in this activity.
     */
    private static final String TAG = "TransMoneyAc";
    private ImageView backButton;
    private TextView chargeTitle;
    private EditText moneyEdit;
    private TextView chargeSubtitle;
    private EditText noteEdit;
    private Button transButton;
    private String recvId;
    private String userName;
    private Intent intent;
    private PayPasswordDialog transferDialog;
    private LoadingDialog2 loadingDialog;
    private GiveMoneyConfirmSender networkTask;
    private LoadingDialog2 sendingDialog;
    private GetMoneySender sendRequest;
    /**
     * Set at the end of onCreate, after initViews and initListeners. createTransferMessage reads
     * the sender's identity from it.
     */
    private SharePreferenceUtil spUtil;
    /**
     * Preset amount from the intent. When it is non-empty, the amount field is filled with it and
     * locked.
     */
    private String money;

    /**
     * Binds the views, attaches the click handlers and reads the extras user_name, recv_id and
     * money. Focus is requested on the amount field so typing goes there first.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        chargeTitle = (TextView) findViewById(R.id.iv_charge);
        moneyEdit = (EditText) findViewById(R.id.money);
        chargeSubtitle = (TextView) findViewById(R.id.iv_charge2);
        noteEdit = (EditText) findViewById(R.id.note);
        transButton = (Button) findViewById(R.id.trans_btn);
        backButton.setOnClickListener(this);
        transButton.setOnClickListener(this);
        moneyEdit.setFocusable(true);
        moneyEdit.setFocusableInTouchMode(true);
        moneyEdit.requestFocus();
        intent = getIntent();
        userName = intent.getStringExtra("user_name");
        recvId = intent.getStringExtra("recv_id");
        money = intent.getStringExtra("money");
        // A preset amount is shown through NumberFormatUtil.formatTwoDecimals and the field is
        // disabled. checkInput and the sender then read that formatted text.
        if (!TextUtils.isEmpty(money)) {
            moneyEdit.setText(NumberFormatUtil.formatTwoDecimals(money));
            moneyEdit.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.yjb_money_trans_money_input);
        // initViews must come before initListeners because the watchers are attached to fields
        // that it looks up.
        initViews();
        initListeners();
        spUtil = YjbApplication.getInstance().getSpUtil();
    }

    /**
     * Attaches the amount sanitizer and the note length warning. An exception while attaching is
     * only logged, which leaves the fields unfiltered.
     */
    private void initListeners() {
        try {
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // 金额最多保留两位小数，"."前补0，去掉多余的前导0
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Cuts digits past the second decimal. For "12.345", length 6 minus 1 minus
                    // dot index 2 gives 3, so the text becomes "12.34" with the cursor at the end.
                    // setText re-enters this watcher with the shorter text, which then passes
                    // unchanged.
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            moneyEdit.setText(s);
                            moneyEdit.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor placed after the dot.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(2);
                    }

                    // A leading zero not followed by a dot collapses to just "0". So "05" and
                    // "012" both become "0", while "0." and "0.5" are kept.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            moneyEdit.setText(s.subSequence(0, 1));
                            moneyEdit.setSelection(1);
                            return;
                        }
                    }
                }

                public void afterTextChanged(Editable s) {

                }
            });

            noteEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged sees the text as it was before the edit. So the toast
                    // appears when editing a note that already has more than 10 characters.
                    // Nothing is truncated here; checkInput enforces the limit at submit.
                    if (!TextUtils.isEmpty(s) && s.length() > 10) {
                        ToastUtils2.showToast(ReceiveMoneyAc.this, "留言超过最大长度");
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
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
                    if (checkInput()) {
                        // The loading dialog is only built when a network is available. Otherwise
                        // PayPasswordDialog gets whatever loadingDialog already holds, which is
                        // null until a tap made while online.
                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            loadingDialog = new LoadingDialog2(ReceiveMoneyAc.this);
                            loadingDialog.setMessage("加载中,请稍后...");
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();
                        }
                        // Amount is the trimmed field text and the title reads "向" + userName +
                        // "转账". The dialog cannot be cancelled, so it closes through its own
                        // controls or onSuccess.
                        transferDialog = new PayPasswordDialog(ReceiveMoneyAc.this, moneyEdit.getText().toString().trim(), "向" + userName + "转账", loadingDialog);
                        transferDialog.setListener(ReceiveMoneyAc.this);
                        transferDialog.setCancelable(false);
                        transferDialog.show();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Returns true only when all three hold: the trimmed amount is non-empty, the trimmed note has
     * at most 10 characters, and the amount is not "0", "0.", "0.0" or "0.00". The watcher turns
     * "00" into "0" and "0.000" into "0.00", so those reach the same strings. Each failed check
     * shows its own toast and returns false, and so does any exception.
     */
    private boolean checkInput() {
        boolean isInputOK = false;
        try {
            if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
                ToastUtils2.showToast(ReceiveMoneyAc.this, "转账金额不能为空");
            } else if (!TextUtils.isEmpty(noteEdit.getText().toString().trim())
                    && noteEdit.getText().toString().trim().length() > 10) {
                ToastUtils2.showToast(ReceiveMoneyAc.this, "留言超过最大长度");
            } else if (!TextUtils.isEmpty(moneyEdit.getText().toString()) &&
                    (moneyEdit.getText().toString().equals("0")
                            || moneyEdit.getText().toString().equals("0.")
                            || moneyEdit.getText().toString().equals("0.0")
                            || moneyEdit.getText().toString().equals("0.00"))) {
                ToastUtils2.showToast(ReceiveMoneyAc.this, "金额最低为0.01元");
            } else {
                isInputOK = true;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return isInputOK;
    }

    /**
     * Hides the soft keyboard only when the window's soft input mode equals
     * SOFT_INPUT_STATE_HIDDEN and some view has focus. HIDE_NOT_ALWAYS leaves a keyboard that was
     * shown with SHOW_FORCED.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * OnSuccessListener callback from the dialog registered in onClick. It closes that dialog and
     * shows a progress dialog when online. It then posts the transfer to api/money.php with the
     * sender identifier, recvId, the trimmed amount, the trimmed note or "", and the user id.
     */
    @Override
    public void onSuccess() {
        if (transferDialog != null) {
            transferDialog.dismiss();
            transferDialog = null;
        }
        // This progress dialog cannot be cancelled by the user, so it stays up until a sender
        // listener below or onDestroy dismisses it.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendingDialog = new LoadingDialog2(ReceiveMoneyAc.this);
            sendingDialog.setMessage("加载中,请稍后...");
            sendingDialog.setCancelable(false);
            sendingDialog.show();
        }
        sendRequest = new GetMoneySender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId,
                moneyEdit.getText().toString().trim(), !TextUtils.isEmpty(noteEdit.getText().toString().trim()) ?
                noteEdit.getText().toString().trim() : "",
                 YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
        // Both listeners are attached before send() is called at the end of this method.
        sendRequest.setSuccessListener(new GetMoneySender.GetMoneySuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Passes the sent amount and the recipient name to the done page, then
                    // finishes so that back does not return to this form.
                    Intent successIntent = new Intent(ReceiveMoneyAc.this, TransMoneySendDone4QrDetailAc.class);
                    successIntent.putExtra("money", moneyEdit.getText().toString().trim());
                    successIntent.putExtra("account",userName);
                    startActivity(successIntent);
                    finish();
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    // The finally block closes the progress dialog and clears sendRequest whether
                    // or not starting the next page threw. The null field keeps onDestroy from
                    // cancelling a request that has already answered.
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    if (sendRequest != null) {
                        sendRequest = null;
                    }
                }
            }
        });
        sendRequest.setFailListener(new GetMoneySender.GetMoneyFailListener() {
            @Override
            public void onFailure(String response) {
                try {
                    // "sendError" gets a fixed timeout toast. Any other response is read as JSON
                    // and its "message" field is shown.
                    if (!TextUtils.isEmpty(response) && response.equals("sendError")) {
                        ToastUtils2.showToast(ReceiveMoneyAc.this, "网络请求超时，请重试");
                    } else {
                        ToastUtils2.showToast(ReceiveMoneyAc.this, JsonHelper.getString2(response, "message"));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }
                    if (sendRequest != null) {
                        sendRequest = null;
                    }
                }
            }
        });
        sendRequest.send();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses any dialog still showing and cancels any request still referenced, nulling
        // each field to drop it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (sendingDialog != null) {
            sendingDialog.dismiss();
            sendingDialog = null;
        }

        if (sendRequest != null) {
            sendRequest.cancel();
            sendRequest = null;
        }

        if (networkTask != null) {
            networkTask.cancel();
            networkTask = null;
        }
    }

    /**
     * 功能描述：创建转账消息
     */
    private ChatMessage createTransferMessage(String recvId, String msg) {
        // Fills a ChatMessage for recvId from the stored profile of the signed-in user: type 1,
        // msg type "1", marked read and sending. setNickname is called twice, and the later
        // getNickName value is the one kept. msgIdAlt starts as the current time in milliseconds;
        // fillMessageFromResponse replaces it with the server's message_id.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(msg);
        chatMessage.setSending(true);
        chatMessage.setNickname(spUtil.getNick());
        chatMessage.setUserId(spUtil.getUserId());
        chatMessage.setFrom(spUtil.getUserId());
        chatMessage.setTouserid(recvId);
        chatMessage.setFrouserid(spUtil.getUserIdentifier());
        chatMessage.setNickname(spUtil.getNickName());
        chatMessage.setMsgId(spUtil.getUserId());
        chatMessage.setHeadImg(spUtil.getHeadImageUrl());
        chatMessage.setType(1);
        chatMessage.setMsgType("1");
        chatMessage.setReaded(true);
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);

        // Formatting the current time as "yyyy-MM-dd HH:mm:ss" and parsing it back drops the
        // milliseconds. The stored date therefore matches the second used for the show time
        // string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            chatMessage.setDate(format.parse(format.format(System.currentTimeMillis())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(chatMessage.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * Builds the local message, then posts msg with type "1" to api/message.php through
     * SendMsgPresenter4Many. On success the message takes the server id and time, and
     * MessageUtils.sendMessageType04 is called with the sender, recvId and that id. onError does
     * nothing, so a failed send has no effect here.
     */
    private void sendMessage(final String recvId, final String msg) {
        try {
            final ChatMessage chatMessage = createTransferMessage(recvId, msg);
            chatMessage.setSending(true);
            SendMsgPresenter4Many presenter = new SendMsgPresenter4Many(null, null, null,YjbApplication.getInstance().getSpUtil().getUserIdentifier()
                    , recvId, 1, msg, "", "", "1",
                    "", "", "",YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/message.php");
            presenter.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String response) {
                    try {
                        fillMessageFromResponse(recvId, response, chatMessage);
                        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(),recvId,chatMessage.getMsgIdAlt());
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }

                @Override
                public void onError(String response) {
                }
            });
            presenter.send();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Reads data.message_id and data.create_time from the JSON reply. create_time is in seconds
     * and is multiplied by 1000, so "100" becomes 100000 ms, then formatted and parsed to whole
     * seconds. If the number or date conversion fails, the message keeps its local date but
     * already carries the new id.
     */
    protected void fillMessageFromResponse(String toId, String response, ChatMessage chatMessage) {
        String msgIdNew = String.valueOf(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "message_id"));
        chatMessage.setMsgIdAlt(msgIdNew);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date time = format.parse(format.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(response, "data"), "create_time")) * 1000));
            chatMessage.setDate(time);
            chatMessage.setShowTimeStr(TimeUtil.getShowTime(format.format(chatMessage.getDate())));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
