/*
 * Runs the coin transfer screen: the user enters a recipient and an amount, confirms with a pay
 * password, and the activity sends the transfer and then opens a done or fail screen. The typed
 * password is hashed with MD5 and checked by a presenter that calls back onPayPwdChecked or
 * onFailure, and the transfer starts only after a passing check. A recipient picked from contacts
 * is paid by user id. Typed or scanned text is first looked up as a user and, if the lookup
 * errors, is paid as a raw wallet address. After a transfer to a user succeeds, a chat message
 * with the amount and note is sent, then saved through the shared message DAO and the static
 * listener. The shared loadingDialog field is created when the password is entered and dismissed
 * in the outcome callbacks.
 */
package com.syvevel.im.module.wallet.yjbwallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.tools.TimeUtil;
import com.syvevel.customView.KeyboardHelper;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Anyone;
import com.syvevel.im.Presenter.Im.SendMsgPresenter4Many;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.recent.MessageUtils;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.dao.im.message.DataInfoFactory;
import com.syvevel.im.utils.EncryptUtils;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.utils.qr.QRScanActivity;
import com.syvevel.mgc.request.FindUserRequest;
import com.syvevel.mgc.request.TransferMgcRequest;
import com.syvevel.mgc.request.TransferToAddr;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements CheckPayPwdView and GetAuthInfoCallback so that password checks and real-name status
 * lookups report back to this activity through its callback methods.
 */
public class YjcWalletTransAc extends Activity implements CheckPayPwdView, GetAuthInfoCallback {
    private final static String TAG = "YjcWalletTransAc";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: 0 for the
     * contact picker and 1 for the QR scanner.
     */
    protected static final int REQUEST_CONTACT = 0;
    protected static final int REQUEST_SCAN = 1;
    private ImageView backButton;
    protected EditText addressInput;
    protected EditText amountInput;
    protected Button transferButton;
    private EditText noteInput;
    protected ImageView contactButton;
    protected ImageView scanButton;
    protected LoadingDialog2 loadingDialog;
    /**
     * Held only while a password check is pending; both outcome callbacks set it back to null in
     * their finally blocks.
     */
    protected CheckPayPwdPresenter transferPresenter;
    protected GetAuthInfoPresenter userPresenter;
    /**
     * Request objects are kept in fields so onDestroy can cancel any that are still referenced;
     * coinTransferTask is reused by both the by-id path and the looked-up-user path.
     */
    protected TransferMgcRequest coinTransferTask;
    private TransferToAddr directTransferTask;
    private FindUserRequest userLookupTask;
    private SharePreferenceUtil spUtil;
    /**
     * Latest note text accepted by the length watcher, at most 10 characters. It stays null if the
     * user never types one, is passed as-is to every transfer request, and is appended to the chat
     * message only when non-empty.
     */
    private String note = null;
    /**
     * User id of a recipient chosen from contacts; when set, the transfer skips the user lookup.
     * It is cleared by each picker or scan result and once a by-id transfer has started.
     */
    private String receiverId = null;
    /**
     * Bottom dialog holding the password entry; it is dismissed and nulled once the password check
     * passes, but onFailure does not dismiss it.
     */
    protected Dialog payPwdDialog;
    private KeyboardHelper keyboardHelper;
    protected String pendingAddress;
    protected TextView titleView;
    protected ImageView iconView;
    protected TextView balanceView;
    protected ImageView avatarView;
    private boolean hasScanResult;
    /**
     * Static, so one listener is shared by every instance, and the weak reference keeps this
     * activity from holding the listener alive. Each use checks both the reference and its target
     * for null.
     */
    public static WeakReference<MessageUpdateListener> messageListener;

    public interface MessageUpdateListener {
        void onMessageUpdated(ChatMessage message);
    }

    /**
     * Replaces any earlier listener; passing null wraps null, which the get() null checks then
     * skip.
     */
    public static void setMessageListener(MessageUpdateListener listener) {
        messageListener = new WeakReference<>(listener);
    }

    /**
     * Locks the screen to portrait, binds the views and prefills the address box from an "addr"
     * extra when one is non-empty. A prefilled address goes through the user lookup path, because
     * receiverId starts null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_wallet_trans);
        backButton = (ImageView) findViewById(R.id.wallet_back);
        addressInput = (EditText) findViewById(R.id.wallet_addr);
        amountInput = (EditText) findViewById(R.id.yjc_num);
        transferButton = (Button) findViewById(R.id.yjc_trans);
        noteInput = (EditText) findViewById(R.id.note);
        contactButton = (ImageView) findViewById(R.id.contact);
        scanButton = (ImageView) findViewById(R.id.scan);
        spUtil = YjbApplication.getInstance().getSpUtil();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("addr"))) {
            addressInput.setText(getIntent().getStringExtra("addr"));
        }
        bindClickListeners();
    }

    /**
     * All listeners are attached inside one try block; if one step throws, the exception is logged
     * and the steps after it are skipped.
     */
    private void bindClickListeners() {
        try {
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    YjcWalletTransAc.this.finish();
                }
            });
            transferButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only emptiness is checked here, and the amount's format and the recipient's
                    // validity are left to the server requests. A passing check opens the password
                    // dialog.
                    if (TextUtils.isEmpty(addressInput.getText().toString())) {
                        ToastUtils2.showToast(YjcWalletTransAc.this, "用户名或钱包地址不能为空!");
                    } else if (TextUtils.isEmpty(amountInput.getText().toString())) {
                        ToastUtils2.showToast(YjcWalletTransAc.this, "赢金币数量不能为空!");
                    } else {
                        showPayPwdDialog();
                    }
                }
            });
            noteInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Text over 10 characters triggers a toast and keeps the previous note.
                    // afterTextChanged then trims the box to 10, which fires this watcher again
                    // with the trimmed text, so note ends up holding it. Example: typing an 11th
                    // character shows the toast, and note then becomes the first 10 characters.
                    if (!TextUtils.isEmpty(s) && s.toString().length() > 10) {
                        ToastUtils2.showToast(YjcWalletTransAc.this, "留言超过最大长度");
                    } else {
                        note = s.toString();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Cuts everything from the eleventh character onward.
                    if (s.length() > 10) {
                        s.delete(10, s.length());
                    }
                }
            });
            contactButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(YjcWalletTransAc.this, Contact4YjcTransAc.class);
                    // The picker's reply comes back in onActivityResult under REQUEST_CONTACT,
                    // carrying "id" and "name" extras.
                    startActivityForResult(intent, REQUEST_CONTACT);
                }
            });
            scanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(YjcWalletTransAc.this, QRScanActivity.class);
                    // The SCAN_CALLBACK action is set before launching; the scanner's reply
                    // arrives in onActivityResult under REQUEST_SCAN with a "result" extra.
                    intent.setAction("SCAN_CALLBACK");
                    startActivityForResult(intent, REQUEST_SCAN);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Calls cancel on each request object still referenced and drops the reference; the password
     * and auth presenters are not cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userLookupTask != null) {
            userLookupTask.cancelRequest();
            userLookupTask = null;
        }
        if (coinTransferTask != null) {
            coinTransferTask.cancelRequest();
            coinTransferTask = null;
        }
        if (directTransferTask != null) {
            directTransferTask.cancelTransfer();
            directTransferTask = null;
        }
    }

    /**
     * A null data intent, as when the picker or scanner is closed without a result, returns before
     * any field is touched, so the earlier recipient stays in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CONTACT:
                // Clears the box and any old id first. The nickname shown in the box is for
                // display only, because receiverId is what drives the by-id transfer.
                addressInput.setText(null);
                receiverId = null;
                if (data != null) {
                    String userid = data.getStringExtra("id");
                    receiverId = userid;
                    String nickName = data.getStringExtra("name");
                    addressInput.setText(nickName);
                    Logger.log(TAG, userid);
                    Logger.log(TAG, data.getStringExtra("name"));
                }
                break;
            case REQUEST_SCAN:
                // 扫一扫返回
                addressInput.setText(null);
                // Resetting receiverId sends a scanned address through the user lookup rather than
                // paying an earlier contact's id.
                receiverId = null;
                try {
                    String scanResult = data.getStringExtra("result");
                    Logger.log(TAG, "扫描回调的数据" + scanResult);
                    String decode = null;
                    try {
                        // The scanned text is URL-decoded as UTF-8 before JSON parsing; a decoding
                        // failure is swallowed and leaves decode null.
                        decode = URLDecoder.decode(scanResult, "utf-8");
                    } catch (Exception e) {
                    }
                    // Only a payload whose "type" field equals "3" fills the box with its
                    // "address" field; any other payload leaves the box empty.
                    if ("3".equals(JsonHelper.getString2(decode, "type")))
                        addressInput.setText(JsonHelper.getString2(decode, "address"));
                    else
                        addressInput.setText(null);
                    hasScanResult = true;
                } catch (Exception e) {
                    Logger.log(TAG, e.toString());
                }
                break;
        }
    }

    /**
     * Builds a new payPwdDialog and KeyboardHelper each time the transfer button passes
     * validation. Finishing the password entry starts the server check, while the forget link asks
     * for the user's real-name status.
     */
    private void showPayPwdDialog() {
        // 加载布局文件
        View inflate = getLayoutInflater().inflate(R.layout.yjc_wallet_charge_check_pay_pwd_dialog, null);
        // 初始化Dialog
        payPwdDialog = new Dialog(this);
        // 显示
        payPwdDialog.show();
        // 设置Dialog的宽高
        Window window = payPwdDialog.getWindow();
        LayoutParams params = window.getAttributes();
        // The transparent background and bottom gravity place the dialog at the bottom of the
        // screen.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置位置
        window.setGravity(Gravity.BOTTOM);
        // The width spans the screen. The height ends as WRAP_CONTENT, the last value assigned, so
        // the content sets it.
        params.width = LayoutParams.MATCH_PARENT;
        getWindowManager().getDefaultDisplay().getWidth();
        params.height = getWindowManager().getDefaultDisplay().getHeight() / 2;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        payPwdDialog.setContentView(inflate);
        // The helper is built from the inflated layout and handed to initStyle below, which links
        // the keyboard view to the password field.
        keyboardHelper = new KeyboardHelper(this, inflate, R.id.keyboardview, R.xml.hexkbd);
        PayPwdEditText pwdInputEd = (PayPwdEditText) inflate.findViewById(R.id.ppe_pwd);// 密码输入
        TextView forgetPwdTv = (TextView) inflate.findViewById(R.id.forget_pwd);// 忘记密码
        ImageView cancelIv = (ImageView) inflate.findViewById(R.id.cancel);// 取消支付按钮
        pwdInputEd.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20, keyboardHelper);
        cancelIv.setOnClickListener(new OnClickListener() {
            // 点击取消按钮取消dialog显示
            @Override
            public void onClick(View v) {
                payPwdDialog.dismiss();
            }
        });
        // 设置监听
        pwdInputEd.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            // 文字编辑完成
            @Override
            public void onTextFinish(String text) {
                // The dialog cannot be cancelled, so the user cannot dismiss it while the check
                // and the transfer after it run; the outcome callbacks dismiss it.
                loadingDialog = new LoadingDialog2(YjcWalletTransAc.this);
                loadingDialog.setMessage("请求发送中,请稍后...");
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Only the MD5 hash of the typed password is sent. The presenter reports back
                // through onPayPwdChecked or onFailure on this activity.
                transferPresenter = new CheckPayPwdPresenter(YjcWalletTransAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), EncryptUtils.md5(text),
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                transferPresenter.checkPayPwd();
            }
        });
        forgetPwdTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the real-name lookup starts. This loading dialog
                // can be cancelled, unlike the one shown for the password check.
                if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                    loadingDialog = new LoadingDialog2(YjcWalletTransAc.this);
                    loadingDialog.setMessage("请求发送中,请稍后...");
                    loadingDialog.setCancelable(true);
                    loadingDialog.show();
                    userPresenter = new GetAuthInfoPresenter(YjcWalletTransAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/user.php");
                    userPresenter.execute();
                } else {
                    ToastUtils2.showToast(YjcWalletTransAc.this, "网络异常");
                }
            }
        });
    }

    /**
     * Runs after a passing password check and chooses the transfer path. With receiverId set, it
     * pays that id directly. Otherwise it looks up the typed address as a user, pays the id found,
     * and falls back to a raw address transfer when the lookup errors. The transfer callbacks open
     * a done or fail screen, finish the activity and dismiss the loading dialog in finally.
     */
    @Override
    public void onPayPwdChecked(String resultString) {
        try {
            // The password dialog is closed first, so only the loading dialog shows while the
            // requests run.
            if (payPwdDialog != null) {
                payPwdDialog.dismiss();
                payPwdDialog = null;
            }
            if (!TextUtils.isEmpty(receiverId)) {
                // A final copy is taken because receiverId is cleared right after the request
                // starts, before the success callback uses the id.
                final String targetId = receiverId;
                // The amount is sent as the raw text of the box, without trimming, unlike the
                // raw-address path.
                coinTransferTask = new TransferMgcRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), receiverId, amountInput.getText().toString(), note,
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/coin.php");
                coinTransferTask.setSuccessCallback(new TransferMgcRequest.TransferMgcSuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The loading dialog is released in finally, so it closes even if building
                        // the message or starting the screen throws.
                        try {
                            StringBuffer content = new StringBuffer();
                            content.append("我给你转赢金币 【" + YjcWalletTransAc.this.amountInput.getText().toString() + "】 个,请查收;");
                            if (!TextUtils.isEmpty(note)) {
                                content.append("并留言【" + note + "】");
                            }
                            // The by-id path announces the transfer through SendMsgPresenter4Many
                            // via sendMessage; the looked-up path uses sendTransferMessage
                            // instead. The send starts before the result screen opens and this
                            // activity finishes.
                            YjcWalletTransAc.this.sendMessage(targetId, content.toString());
                            Intent intent = new Intent(YjcWalletTransAc.this, YjbTransDoneDetailsAc.class);
                            intent.putExtra("num", YjcWalletTransAc.this.amountInput.getText().toString());
                            intent.putExtra("addr", YjcWalletTransAc.this.addressInput.getText().toString());
                            startActivity(intent);
                            finish();
                        } finally {
                            if (YjcWalletTransAc.this.loadingDialog != null) {
                                YjcWalletTransAc.this.loadingDialog.dismiss();
                                YjcWalletTransAc.this.loadingDialog = null;
                            }
                        }
                    }
                });
                coinTransferTask.setErrorCallback(new TransferMgcRequest.TransferMgcErrorCallback() {
                    @Override
                    public void onError(String result) {
                        try {
                            // The server's "message" field is shown as a toast before the fail
                            // screen opens.
                            ToastUtils2.showToast(YjcWalletTransAc.this, JsonHelper.getString2(result, "message"));
                            Intent intent = new Intent(YjcWalletTransAc.this, YjbTransFailDetailsAc.class);
                            intent.putExtra("num", YjcWalletTransAc.this.amountInput.getText().toString());
                            intent.putExtra("addr", YjcWalletTransAc.this.addressInput.getText().toString());
                            startActivity(intent);
                            finish();
                        } finally {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    }
                });
                coinTransferTask.startRequest();
                // After this, a later check without a new pick would take the lookup path.
                receiverId = null;
            } else {
                // The trimmed address text is looked up as a user. Success hands back a recipient
                // id, and an error falls through to the raw address transfer.
                userLookupTask = new FindUserRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), addressInput.getText().toString().trim(),
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/coin.php");
                userLookupTask.setSuccessCallback(new FindUserRequest.FindUserSuccessCallback() {
                    @Override
                    public void onSuccess(final String recipientId) {
                        // A lookup that returns the sender's own identifier is refused with a
                        // toast. The loading dialog is dismissed but the activity stays open, and
                        // because payPwdDialog is already gone, the user must tap transfer again.
                        if (recipientId.equals(YjbApplication.getInstance().getSpUtil().getUserIdentifier())) {
                            ToastUtils2.showToast(YjcWalletTransAc.this, "不能给自己赠币!");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        } else {
                            // Same request as the by-id path, but it uses the id returned by the
                            // lookup.
                            coinTransferTask = new TransferMgcRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), recipientId,
                                    amountInput.getText().toString(), note, YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                                    "api/coin.php");
                            coinTransferTask.setSuccessCallback(new TransferMgcRequest.TransferMgcSuccessCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        Intent intent = new Intent(YjcWalletTransAc.this, YjbTransDoneDetailsAc.class);
                                        StringBuffer content = new StringBuffer();
                                        content.append("我给你转赢金币 【" + amountInput.getText().toString() + "】 个,请查收;");
                                        if (!TextUtils.isEmpty(note)) {
                                            content.append("并留言【" + note + "】");
                                        }
                                        // Passing true makes handleMessageSent notify the listener
                                        // and update the stored message.
                                        sendTransferMessage(recipientId, content.toString(), true);
                                        intent.putExtra("addr", addressInput.getText().toString());
                                        intent.putExtra("num", amountInput.getText().toString());
                                        startActivity(intent);
                                        finish();
                                    } finally {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                }
                            });
                            coinTransferTask.setErrorCallback(new TransferMgcRequest.TransferMgcErrorCallback() {
                                @Override
                                public void onError(String result) {
                                    try {
                                        Intent intent = new Intent(YjcWalletTransAc.this, YjbTransFailDetailsAc.class);
                                        intent.putExtra("num", amountInput.getText().toString());
                                        intent.putExtra("addr", addressInput.getText().toString());
                                        startActivity(intent);
                                        finish();
                                    } finally {
                                        if (YjcWalletTransAc.this.loadingDialog != null) {
                                            YjcWalletTransAc.this.loadingDialog.dismiss();
                                            YjcWalletTransAc.this.loadingDialog = null;
                                        }
                                    }
                                }
                            });
                            coinTransferTask.startRequest();
                        }
                    }
                });
                userLookupTask.setErrorCallback(new FindUserRequest.FindUserErrorCallback() {
                    @Override
                    public void onError(String errorCode) {
                        try {
                            // A lookup error is treated as "not a user", and the same text is sent
                            // as a wallet address. Here the amount is trimmed, unlike the two
                            // id-based paths.
                            directTransferTask = new TransferToAddr(YjbApplication.getInstance().getSpUtil().getUserIdentifier(), addressInput.getText()
                                    .toString().trim(), amountInput.getText().toString().trim(), note, YjbApplication.getInstance().getSpUtil().getUserId(),
                                    "Android", "api/coin.php");
                            directTransferTask.setSuccessListener(new TransferToAddr.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        Intent intent = new Intent(YjcWalletTransAc.this, YjbTransDoneDetailsAc.class);
                                        intent.putExtra("addr", addressInput.getText().toString());
                                        intent.putExtra("num", amountInput.getText().toString());
                                        startActivity(intent);
                                        finish();
                                    } finally {
                                        if (YjcWalletTransAc.this.loadingDialog != null) {
                                            YjcWalletTransAc.this.loadingDialog.dismiss();
                                            YjcWalletTransAc.this.loadingDialog = null;
                                        }
                                    }
                                }
                            });
                            directTransferTask.setFailureListener(new TransferToAddr.FailureCallback() {
                                @Override
                                public void onFailure(String msg) {
                                    try {
                                        Intent intent = new Intent(YjcWalletTransAc.this, YjbTransFailDetailsAc.class);
                                        intent.putExtra("num", amountInput.getText().toString());
                                        intent.putExtra("addr", addressInput.getText().toString());
                                        startActivity(intent);
                                        finish();
                                    } finally {
                                        if (YjcWalletTransAc.this.loadingDialog != null) {
                                            YjcWalletTransAc.this.loadingDialog.dismiss();
                                            YjcWalletTransAc.this.loadingDialog = null;
                                        }
                                    }
                                }
                            });
                            directTransferTask.startTransfer();
                        } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                        }
                    }
                });
                // The lookup starts only after both callbacks are set.
                userLookupTask.startRequest();
            }
        } catch (Exception e) {
            // An exception while setting up a request is logged, and the loading dialog is closed
            // here.
            Logger.log(TAG, e.toString());
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } finally {
            // The presenter reference is dropped once its result has been handled, whichever
            // branch ran.
            if (transferPresenter != null) {
                transferPresenter = null;
            }
        }
    }

    /**
     * Handles a failed password check. A result containing "sendError" is shown as a timeout.
     * Otherwise the "code" field decides: "500" opens the set-password screen, and "201", "202" or
     * "400" show the server's message. The loading dialog is dismissed in finally; the password
     * dialog is not dismissed here.
     */
    @Override
    public void onFailure(String resultString) {
        try {
            if (!TextUtils.isEmpty(resultString) && resultString.contains("sendError")) {
                ToastUtils2.showToast(YjcWalletTransAc.this, "网络请求超时，请重试");
            } else {
                // Code "500" opens the screen for setting a pay password, and the message check
                // below still runs.
                if (JsonHelper.getString2(resultString, "code").equals("500")) {
                    Intent intent = new Intent(this, SetPayPwdActivity.class);
                    startActivity(intent);
                }
                // 输入支付密码错误
                Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(resultString, "message"));
                // Any code other than these three is only logged, with no toast.
                if (JsonHelper.getString2(resultString, "code").equals("201") || JsonHelper.getString2(resultString, "code").equals("202")
                        || JsonHelper.getString2(resultString, "code").equals("400")) {
                    ToastUtils2.showToast(YjcWalletTransAc.this, JsonHelper.getString2(resultString, "message"));
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (transferPresenter != null) {
                transferPresenter = null;
            }
        }
    }

    /**
     * Reads the "status" field nested inside "data". Only "3" opens the forgot-password screen;
     * "1", "2" and "4" show their own toasts, and any other value gets the same toast as "1".
     */
    @Override
    public void onAuthInfoLoaded(String result) {
        try {
            Logger.log(TAG, "message=" + JsonHelper.getString2(result, "message"));
            String status = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "status");
            Logger.log(TAG, "status=" + status);
            if ("1".equals(status)) {
                ToastUtils2.showToast(this, "请先进行实名认证！");
            } else if ("2".equals(status)) {
                ToastUtils2.showToast(this, "您的实名认证资料正在审核中！");
            } else if ("3".equals(status)) {
                Logger.log(TAG, "通过实名认证");
                Intent intent = new Intent(this, ForgetPayPwdAc.class);
                startActivity(intent);
            } else if ("4".equals(status)) {
                ToastUtils2.showToast(this, "提交资料未通过,请重新进行实名认证！");
            } else {
                ToastUtils2.showToast(this, "请先进行实名认证！");
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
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

    /**
     * A failed real-name lookup is only logged; the loading dialog and presenter are released the
     * same way as on success.
     */
    @Override
    public void onAuthInfoFailed(String result) {
        try {
            Logger.log(TAG, "showGetAuthInfoError message=" + JsonHelper.getString2(result, "message"));
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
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

    /**
     * Fills the address box from an already decoded scan payload using the same "type" rule as the
     * REQUEST_SCAN branch, but it does not URL-decode and does not clear receiverId.
     */
    public void onScanResult(String result) {
        addressInput.setText(null);
        try {
            Logger.log(TAG, "扫描回调的数据" + result);

            if ("3".equals(JsonHelper.getString2(result, "type")))
                addressInput.setText(JsonHelper.getString2(result, "address"));
            else
                addressInput.setText(null);
            hasScanResult = true;
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * 发送消息文本
     */
    private void sendTransferMessage(final String userId, final String msgText, final boolean persistMessage) {
        // Builds the outgoing chat message first so both callbacks update the same object. A
        // success records the server id and time, and an error marks the message unsent.
        try {
            final ChatMessage msg = buildMessage(userId, msgText);
            msg.setSending(true);
            SendMsgPresenter4Anyone sendMsgPresenter4Anyone = new SendMsgPresenter4Anyone(null, null, null, YjbApplication.getInstance()
                    .getSpUtil().getUserIdentifier(), userId, 1, msgText, "", "", "1", "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android", "api/message.php");
            sendMsgPresenter4Anyone.setCallback(new SendMsgPresenter4Anyone.SendMsgCallback4Anyone() {
                @Override
                public void onSuccess(String msgResult) {
                    try {
                        // Exceptions from handling the server reply are caught and logged, so a
                        // bad reply does not escape the callback.
                        handleMessageSent(userId, msgResult, msg, persistMessage);
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }

                @Override
                public void onError(String result) {
                    try {
                        saveSentMessage(msg, persistMessage);
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }
            });
            sendMsgPresenter4Anyone.send();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Marks a message whose send failed as unsent and no longer sending. The DAO is created on
     * first use and shared through YjbApplication. The store is changed only when containsMessage
     * finds the message, so a message that was never saved is not inserted.
     */
    protected void saveSentMessage(ChatMessage msg, boolean persistMessage) {
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
        }
    }

    /**
     * Replaces the temporary time-based id from buildMessage with the server's "message_id" and
     * the local time with the server's "create_time", then tells the peer through MessageUtils and
     * marks the message sent. Only when persistMessage is true does it notify the listener and
     * update the stored copy.
     */
    protected void handleMessageSent(String userId, String msgResult, ChatMessage msg, boolean persistMessage) {
        msg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(msgResult, "data"), "message_id")));
        SimpleDateFormat outsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // create_time is taken as seconds and multiplied by 1000, and formatting then parsing
            // drops anything below a second. Example: "60" gives 60000 ms, which formats to a
            // whole-second string and parses back to the same instant. A missing or bad value is
            // caught, which keeps the local time set by buildMessage.
            Date date = outsdf.parse(outsdf.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(msgResult, "data"), "create_time")) * 1000l));
            msg.setDate(date);
            msg.setShowTimeStr(TimeUtil.formatShowTime(outsdf.format(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the server-assigned id, so this call must come after setMsgIdAlt above.
        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), userId, msg.getMsgIdAlt());
        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        if (persistMessage) {
            if (messageListener != null && messageListener.get() != null) {
                messageListener.get().onMessageUpdated(msg);
            }

            if (YjbApplication.messageDao == null) {
                YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
            }
            if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), msg)) {
                YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
            }
        }
    }

    /**
     * Fills a ChatMessage with the sender's profile from spUtil and marks it as sending and read.
     * setNickname is called twice, and the later getNickName value is the one kept.
     */
    private ChatMessage buildMessage(String userId, String msgText) {
        final ChatMessage msg = new ChatMessage();
        msg.setMessage(msgText);
        msg.setSending(true);
        msg.setNickname(spUtil.getNick());
        msg.setUserId(spUtil.getUserId());
        msg.setFrom(spUtil.getUserId());
        msg.setTouserid(userId);
        msg.setFrouserid(spUtil.getUserIdentifier());
        msg.setNickname(spUtil.getNickName());
        msg.setMsgId(spUtil.getUserId());
        msg.setHeadImg(spUtil.getHeadImageUrl());
        msg.setType(1);
        msg.setMsgType("1");
        msg.setReaded(true);
        // A millisecond timestamp serves as the message id until the server reply replaces it.
        msg.setMsgIdAlt(String.valueOf(System.currentTimeMillis()));
        msg.setMsgSendStatus(true);
        msg.setMsgSending(true);
        SimpleDateFormat outsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Round-tripping the current time through the whole-second pattern drops milliseconds,
            // so 12:00:00.750 becomes 12:00:00.
            msg.setDate(outsdf.parse(outsdf.format(Long.valueOf(System.currentTimeMillis()))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            msg.setShowTimeStr(TimeUtil.formatShowTime(outsdf.format(msg.getDate())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 发送消息文本
     */
    private void sendMessage(final String userId, final String msgText) {
        // Same flow as sendTransferMessage, but it goes through SendMsgPresenter4Many, and its
        // success handler always notifies the listener and updates the stored copy.
        try {
            final ChatMessage msg = buildMessage(userId, msgText);
            msg.setSending(true);
            SendMsgPresenter4Many sendMsgPresenter4Many = new SendMsgPresenter4Many(null, null, null, YjbApplication.getInstance().getSpUtil()
                    .getUserIdentifier(), userId, 1, msgText, "", "", "1", "", "", "", YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                    "api/message.php");
            sendMsgPresenter4Many.setCallback(new SendMsgPresenter4Many.SendMsgCallback4Many() {
                @Override
                public void onSuccess(String msgResult) {
                    try {
                        handleSendResult(userId, msgResult, msg);
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }

                @Override
                public void onError(String result) {
                    try {
                        saveOutgoingMessage(msg);
                    } catch (Exception e) {
                        Logger.log(TAG, "发送消息异常" + e.toString());
                    }
                }
            });
            sendMsgPresenter4Many.send();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Same steps as saveSentMessage, used on the sendMessage path when the send errors.
     */
    protected void saveOutgoingMessage(ChatMessage msg) {
        msg.setMsgSendStatus(false);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
        }
    }

    /**
     * Same steps as handleMessageSent with persistMessage fixed to true: server id and time, peer
     * notice, sent flags, listener, then the stored copy.
     */
    protected void handleSendResult(String userId, String msgResult, ChatMessage msg) {
        msg.setMsgIdAlt(String.valueOf(JsonHelper.getString2(JsonHelper.getString2(msgResult, "data"), "message_id")));
        SimpleDateFormat outsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = outsdf.parse(outsdf.format(Long.parseLong(JsonHelper.getString2(JsonHelper.getString2(msgResult, "data"), "create_time")) * 1000l));
            msg.setDate(date);
            msg.setShowTimeStr(TimeUtil.formatShowTime(outsdf.format(date)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageUtils.sendMessageType04(spUtil.getUserIdentifier(), userId, msg.getMsgIdAlt());

        msg.setMsgSendStatus(true);
        msg.setMsgSending(false);
        msg.setReaded(true);
        msg.setMsgId(spUtil.getUserId());

        // The listener receives the message before the DAO update runs.
        if (messageListener != null && messageListener.get() != null)
            messageListener.get().onMessageUpdated(msg);
        if (YjbApplication.messageDao == null) {
            YjbApplication.messageDao = DataInfoFactory.getMessageDao(YjbApplication.getInstance(), spUtil.getUserId());
        }
        if (YjbApplication.messageDao.containsMessage(spUtil.getUserId(), msg)) {
            YjbApplication.messageDao.updateMessage(spUtil.getUserId(), msg);
        }
    }
}
