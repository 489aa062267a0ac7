/*
 * Lets the user enter an amount and an optional note of up to ten characters, checks them, and
 * asks for the payment password through PayPasswordDialog before sending a transfer to the contact
 * given by the "recv_id" and "user_name" extras. When the dialog calls onSuccess, a
 * TransferMoneySender posts the transfer. If the transfer succeeds, sendTransferMessage builds a
 * chat message carrying the amount and sends it through SendMsgPresenter4Many. It then stores the
 * message in the shared message DAO, tells the listener held in listenerRef, and closes the screen
 * with RESULT_OK. The dialogs and the sender are kept in fields so that the callbacks and
 * onDestroy can dismiss or cancel them. The amount and note are read again from the input fields
 * at each step rather than saved.
 */
package com.syvevel.im.module.transmoney;

import android.annotation.SuppressLint;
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
import com.tools.TimeUtil;
import com.syvevel.transfer.TransferMoneySender;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NumberFormatUtil;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransMoneyAc extends Activity implements View.OnClickListener, PayPasswordDialog.OnSuccessListener {

    private static final String TAG = "TransMoneyAc";

    private ImageView backButton;

    private TextView chargeLabel;

    private EditText moneyInput;

    private TextView charge2Label;

    private EditText noteInput;
    private Button transButton;

    /**
     * Created anew on each valid tap of the transfer button, and cleared in onSuccess once the
     * password step reports success.
     */
    private PayPasswordDialog transDialog;

    /**
     * The launching intent; the recipient's "user_name" and "recv_id" extras are read from it
     * below.
     */
    private Intent intent;

    private String userName;
    /**
     * Shown while PayPasswordDialog is open and handed to it; it is created only when the network
     * is available, and onDestroy dismisses it if it is still set.
     */
    private LoadingDialog2 loadingDialog;
    private SharePreferenceUtil spUtil;
    /**
     * Recipient id, used both as the transfer target and as the chat message's recipient.
     */
    private String recvId;
    /**
     * Held in a field so that onDestroy can cancel it.
     */
    private TransferMoneySender sender;
    /**
     * Non-cancelable progress dialog shown during the transfer; both transfer callbacks dismiss it
     * and null the field.
     */
    private LoadingDialog2 sendingDialog;

    //回调接口
    public interface MessageListener {
        void notifyMessage(ChatMessage chatMessage);
    }

    //声明静态弱引用
    public static WeakReference<MessageListener> listenerRef;

    /**
     * Replaces any earlier listener, so the last caller wins.
     */
    public static void setListener(MessageListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        chargeLabel = (TextView) findViewById(R.id.iv_charge);
        moneyInput = (EditText) findViewById(R.id.money);
        charge2Label = (TextView) findViewById(R.id.iv_charge2);
        noteInput = (EditText) findViewById(R.id.note);
        transButton = (Button) findViewById(R.id.trans_btn);

        backButton.setOnClickListener(this);
        transButton.setOnClickListener(this);

        moneyInput.setFocusable(true);

        moneyInput.setFocusableInTouchMode(true);

        moneyInput.requestFocus();

        intent = getIntent();
        // spUtil supplies the sender's ids, nicknames and head image for the message built later.
        spUtil = YjbApplication.getInstance().getSpUtil();

        userName = intent.getStringExtra("user_name");

        recvId = intent.getStringExtra("recv_id");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only when it is not already set.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_money_trans_money_input);
        initViews();

        // The watchers are attached after initViews because they use the moneyInput and noteInput
        // fields that initViews fills.
        setupTextWatchers();

    }

    /**
     * Keeps the amount text in a money shape while the user types and warns when the note grows
     * past ten characters; exceptions raised while wiring the watchers are only logged.
     */
    private void setupTextWatchers() {
        try {
            moneyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Caps the amount at two decimals. For "12.345" the dot is at index 2 and 6 -
                    // 1 - 2 = 3 > 2, so the text becomes subSequence(0, 5) = "12.34" with the
                    // cursor at the end. setText re-enters this method, but the shortened text
                    // passes all three checks unchanged, so the re-entry stops after one pass.
                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            moneyInput.setText(s);
                            moneyInput.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the dot at index 2;
                    // substring(0) is the whole trimmed string.
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        moneyInput.setText(s);
                        moneyInput.setSelection(2);
                    }
                    // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                    // "0.5" is kept because its second character is ".".
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            moneyInput.setText(s.subSequence(0, 1));
                            moneyInput.setSelection(1);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            noteInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // beforeTextChanged sees the text as it was before the edit, so the toast
                    // appears when an edit starts on a note that already has more than ten
                    // characters. It only warns; validateInput is what blocks the send.
                    if (!TextUtils.isEmpty(s)) {
                        if (s.length() > 10) {

                            ToastUtils2.showToast(TransMoneyAc.this,"留言超过最大长度");

                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }

    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen; the transfer button opens the password dialog only
        // when validateInput passes. Exceptions are logged and not shown to the user.
        try {

            switch (v.getId()) {

                case R.id.back:
                    finish();
                    break;

                case R.id.trans_btn:
                    if (validateInput()){

                        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                            // When the network is unavailable, loadingDialog keeps its previous
                            // value (null on the first tap), and that value is what
                            // PayPasswordDialog receives.
                            loadingDialog = new LoadingDialog2(this);
                            loadingDialog.setMessage("加载中,请稍后...");
                            loadingDialog.setCancelable(true);
                            loadingDialog.show();
                        }

                        // The trimmed amount and a title built from user_name are passed in;
                        // registering this activity as the listener lets the dialog call
                        // onSuccess.
                        transDialog = new PayPasswordDialog(this,moneyInput.getText().toString().trim(),"向"+userName+"转账",loadingDialog);

                        transDialog.setListener(this);

                        // Not cancelable, so the dialog closes only through its own actions or
                        // onSuccess.
                        transDialog.setCancelable(false);

                        transDialog.show();

                    }
                    break;

            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }
    }

    /**
     * Checks run in order and only the first failing one shows its toast: an empty amount, then a
     * trimmed note longer than ten characters, then an amount spelled exactly "0", "0.", "0.0" or
     * "0.00". Returns true only when all checks pass; an exception leaves the result false.
     */
    private boolean validateInput() {
        boolean flag = false;

        try {
            if (TextUtils.isEmpty(moneyInput.getText().toString().trim())) {
                ToastUtils2.showToast(this, "转账金额不能为空");
            } else if (!TextUtils.isEmpty(noteInput.getText().toString().trim())
                    && noteInput.getText().toString().trim().length() > 10) {
                ToastUtils2.showToast(this, "留言超过最大长度");
            } else if (!TextUtils.isEmpty(moneyInput.getText().toString())
                    && (moneyInput.getText().toString().equals("0")
                    || moneyInput.getText().toString().equals("0.")
                    || moneyInput.getText().toString().equals("0.0")
                    || moneyInput.getText().toString().equals("0.00"))) {
                ToastUtils2.showToast(this, "金额最低为0.01元");
            } else {
                flag = true;
            }
        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }

        return flag;
    }

    /**
     * Hides the soft keyboard only when the window's softInputMode is exactly
     * SOFT_INPUT_STATE_HIDDEN and some view has focus; in any other mode it does nothing.
     */
    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Closes the password dialog, shows the sending dialog when the network is up, and starts the
     * transfer. The amount and note are read from the inputs at this moment, and an empty note is
     * replaced by a default text.
     */
    @Override
    public void onSuccess() {

        if (transDialog != null) {
            transDialog.dismiss();
            transDialog = null;
        }

        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            sendingDialog = new LoadingDialog2(this);
            sendingDialog.setMessage("加载中,请稍后...");
            sendingDialog.setCancelable(false);
            sendingDialog.show();
        }

        // Arguments in order: the sender's user identifier, the recipient id, the trimmed amount,
        // the note or its default, an empty string, the sender's user id, the platform name and
        // the endpoint path.
        sender = new TransferMoneySender(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recvId, moneyInput.getText().toString().trim(),
                !TextUtils.isEmpty(noteInput.getText().toString().trim()) ? noteInput.getText().toString().trim() : "对方已收到转账",
                "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");

        sender.setSuccessListener(new TransferMoneySender.TransferSuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // On a successful transfer, the chat message is sent with the amount passed
                    // through NumberFormatUtil.formatTwoDecimals; the message callbacks are what
                    // close the activity.
                    sendTransferMessage(recvId,
                            !TextUtils.isEmpty(noteInput.getText().toString().trim()) ? noteInput.getText().toString().trim() : "对方已收到转账",
                            NumberFormatUtil.formatTwoDecimals(moneyInput.getText().toString().trim()));
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());

                } finally {
                    // The finally block clears the dialog and the sender even when the message
                    // step throws.
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }

                    if (sender != null) {
                        sender = null;
                    }
                }

            }
        });

        sender.setFailListener(new TransferMoneySender.TransferFailListener() {
            @Override
            public void onFailure(String reason) {
                try {

                    // Only the exact reason "sendError" gets the timeout toast; any other reason,
                    // including null or empty, shows the generic failure toast. The screen stays
                    // open so the user can try again.
                    if (!TextUtils.isEmpty(reason) && reason.equals("sendError")) {
                        ToastUtils2.showToast(TransMoneyAc.this, "网络请求超时，请重试");
                    } else {
                        ToastUtils2.showToast(TransMoneyAc.this, "转账失败");
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                } finally {
                    if (sendingDialog != null) {
                        sendingDialog.dismiss();
                        sendingDialog = null;
                    }

                    if (sender != null) {
                        sender = null;
                    }
                }

            }
        });

        // Both listeners are attached before send(), so either outcome has a handler.
        sender.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // sender is non-null only between onSuccess and one of its callbacks, so a
        // transfer still in flight is cancelled here.
        if (loadingDialog != null) {
            // loadingDialog was handed to PayPasswordDialog and is dismissed nowhere else in this
            // class.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (sendingDialog != null) {
            sendingDialog.dismiss();
            sendingDialog = null;
        }

        if (sender != null) {

            sender.cancel();
            sender = null;
        }
    }

    /**
     * Builds the local ChatMessage and sends it through SendMsgPresenter4Many. The image parameter
     * carries the formatted amount from the caller and is stored as the message image. Both
     * callbacks store the message, set RESULT_OK and finish, so the caller gets RESULT_OK whether
     * or not the chat message reached the server.
     */
    private void sendTransferMessage(String touserId, String msgNote, String image) {
        try {

            final ChatMessage chatMessage = buildMessage(touserId, msgNote, image);

            // The type values 1 and "17" match those buildMessage sets. The sender name falls back
            // from nickname to user id. An empty note falls back to a default text that differs
            // from the one the caller put into chatMessage.
            SendMsgPresenter4Many msgSender = new SendMsgPresenter4Many(
                    null,
                    null,
                    null,
                    YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    touserId,
                    1,
                    !TextUtils.isEmpty(noteInput.getText().toString().trim()) ? noteInput.getText().toString().trim() : "已收到对方转账",
                    image,
                    !TextUtils.isEmpty(spUtil.getNickName()) ? spUtil.getNickName() : spUtil.getUserId(),
                    "17",
                    "", "", "",
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android",
                    "api/message.php");

            msgSender.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String json) {
                    try {
                        saveSentMessage(touserId, json, chatMessage);
                        setResult(RESULT_OK, getIntent());
                        finish();

                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }

                }

                @Override
                public void onError(String error) {
                    try {
                        // The message keeps the temporary msgIdAlt from buildMessage, since no
                        // server id came back.
                        saveMessage(chatMessage);
                        setResult(RESULT_OK, getIntent());
                        finish();

                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }

                }
            });

            msgSender.send();

        }catch (Exception e){
            Logger.log(TAG,e.toString());
        }

    }

    /*********************************************************************** 保存至本地数据库 ***************************************************************************/
    protected void saveMessage(ChatMessage msg) {
        // Stores the message as failed: send status false, not sending, read, with msgId set to
        // the user's id. The listener is told before the DAO write, so it sees the message even if
        // the insert fails.
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().notifyMessage(msg);  //通知会话列表有消息更新
        }

        // The DAO on YjbApplication is shared; it is created on first need for the current user id
        // and reused afterwards.
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }

        // When insertMessage returns false, updateMessage is not called.
        if (YjbApplication.messageDao.insertMessage(spUtil.getUserId(), msg)) {      //数据库插入成功
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);        //更新数据库消息状态
        }

    }

    /**
     * Takes the server reply, sets msgIdAlt to data.message_id and the date to data.create_time,
     * then marks the message as sent, notifies the listener and stores it the same way saveMessage
     * does.
     */
    protected void saveSentMessage(String touserId, String json, ChatMessage chatMessage) {

        //消息发送至服务器后，服务器返回数据
        String altMsgId = JsonHelper.getString2(json, "data");
        chatMessage.setMsgIdAlt(String.valueOf(JsonHelper.getString2(altMsgId, "message_id")));

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTemp;
        try {
            String dateStr = JsonHelper.getString2(JsonHelper.getString2(json, "data"), "create_time");
            // create_time is read as seconds and multiplied by 1000, so 1500 becomes 1500000 ms;
            // formatting and then parsing again drops any milliseconds. If the field is missing or
            // is not a number, the exception is printed and the message keeps the date and
            // show-time set by buildMessage.
            dateTemp = dateTime.parse(dateTime.format(Long.parseLong(dateStr) * 1000));
            chatMessage.setDate(dateTemp);
            chatMessage.setShowTimeStr(TimeUtil.formatShowTime(dateTime.format(dateTemp)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called after msgIdAlt holds the server's message id, so it receives that id rather than
        // the temporary one.
        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), touserId, chatMessage.getMsgIdAlt());
        //发送成功
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(false);
        chatMessage.setReaded(true);
        chatMessage.setMsgId(spUtil.getUserId());

        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().notifyMessage(chatMessage);  //通知会话列表有消息更新
        }

        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }

        if (YjbApplication.messageDao.insertMessage(spUtil.getUserId(), chatMessage)) {      //数据库插入成功
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), chatMessage);        //更新数据库消息状态
        }
    }

    /**
     * Builds the outgoing transfer message with isTransMoneySend set, the sender's ids and head
     * image, the recipient id, the amount as image and userName as the real image. msgIdAlt starts
     * as the current time in milliseconds until saveSentMessage replaces it.
     */
    private ChatMessage buildMessage(String touserId, String msgNote, String image) {
        final ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessage(msgNote);

        chatMessage.isTransMoneySend = true;
        chatMessage.setNickname(spUtil.getNick());
        chatMessage.setUserId(spUtil.getUserId());
        chatMessage.setFrom(spUtil.getUserId());
        chatMessage.setTouserid(touserId);
        chatMessage.setFrouserid(spUtil.getUserIdentifier());

        // This second setNickname overwrites the spUtil.getNick() value set above, so the message
        // keeps getNickName().
        chatMessage.setNickname(spUtil.getNickName());
        chatMessage.setMsgId(spUtil.getUserId());
        chatMessage.setImage(image);
        chatMessage.setRealImage(userName);
        chatMessage.setHeadImg(spUtil.getHeadImageUrl());
        chatMessage.setType(1);
        chatMessage.setMsgType("17");
        chatMessage.setReaded(true);
        chatMessage.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        chatMessage.setMsgSendStatus(true);
        chatMessage.setMsgSending(true);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Formatting to whole seconds and parsing back drops the milliseconds, so this date
            // has the same precision as server times parsed in saveSentMessage.
            chatMessage.setDate(dateTime.parse(dateTime.format(System.currentTimeMillis())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // This step has its own try, so it still runs when the parse above fails, and a
            // failure here still lets the message be returned.
            chatMessage.setShowTimeStr(TimeUtil.formatShowTime(dateTime.format(chatMessage.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return chatMessage;
    }
}
