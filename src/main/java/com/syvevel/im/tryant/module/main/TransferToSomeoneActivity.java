/*
 * Lets the user send an amount to one recipient, who is passed in as a TransferInfo under the
 * intent extra "trans_info". onCreate shows the recipient's avatar and name, and starts a friend
 * check that reveals a label when the server reports type "1". A text watcher enables submit only
 * while the amount field has text. Submit opens a shared PayPasswordDialog, and entering a
 * password sends a TransferUserRequest. The request's callbacks either finish with RESULT_OK and
 * open the success screen, or report the error; code "302" offers a retry that reopens the same
 * password dialog. tipDialog is the loading indicator, shown before each request and dismissed in
 * both callbacks.
 */
package com.syvevel.im.tryant.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.log.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.yjq.util.RoundedCornersTransformation;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.customview.popup.WrongPasswordDialog;
import com.syvevel.im.tryant.model.home.TransferInfo;
import com.syvevel.im.tryant.request.TransferUserRequest;
import com.json.JsonHelper;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.request.CheckFriendRequest;

public class TransferToSomeoneActivity extends Activity implements View.OnClickListener
{

    /**
     * Log tag passed to Logger in every catch block.
     */
    private static final String TAG = TransferToSomeoneActivity.class.getSimpleName();

    private ImageView backImg;
    private ImageView headImg;
    private TextView usernameTv;
    private TextView friendTv;
    private EditText goldAmountEdt;
    private ImageView clearImg;
    private Button submitBtn;

    /**
     * Recipient data. code is loaded as the avatar, title/label/name are candidates for the
     * displayed name, name is sent as the recipient id, and desc is the friend-check key. It is
     * null when the extra is absent.
     */
    private TransferInfo transferInfo;
    private ScrollView scrollView;

    /**
     * Created once in onCreate and reused for every submit and retry; each use installs a new
     * listener, replacing the previous one.
     */
    private PayPasswordDialog passwordDialog;
    /**
     * Loading indicator built once; submitTransfer shows it and both request callbacks dismiss it.
     */
    private QMUITipDialog tipDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Locks the screen to portrait, setting it only when it differs so no redundant
        // orientation request is made.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 设置状态栏透明
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS exists from API 19, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_tryant_transfer_someone);

        // Built before anything else so tipDialog exists before any submit can call
        // submitTransfer.
        initLoadingDialog();

        initViews();
        // Absent extra gives null; bindTransferInfo, the friend check and the submit listener all
        // test for it.
        transferInfo = (TransferInfo) getIntent().getSerializableExtra("trans_info");
        bindTransferInfo();

        addAmountWatcher();
        passwordDialog = new PayPasswordDialog(this,"");
        // 检测对方是否为好友
        if (transferInfo != null && !TextUtils.isEmpty(transferInfo.desc)){
            checkFriend(transferInfo.desc);
        }
    }

    private void initViews(){
        backImg = findViewById(R.id.back_img);
        headImg = findViewById(R.id.head_img);
        usernameTv = findViewById(R.id.username_tv);
        friendTv = findViewById(R.id.friend_tv);
        goldAmountEdt = findViewById(R.id.gold_amts_edt);
        clearImg = findViewById(R.id.clear_img);
        submitBtn = findViewById(R.id.submit_btn);
        scrollView = findViewById(R.id.scroll_view);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        clearImg.setClickable(true);
        clearImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Starts disabled; addAmountWatcher enables it once the amount field has text.
        submitBtn.setEnabled(false);
        headImg.setClickable(true);
        headImg.setOnClickListener(this);
    }

    private void bindTransferInfo(){
        if (transferInfo != null){
            // The placeholder shows until the image at transferInfo.code loads.
            // RoundedCornersTransformation is given 3 as its rounding argument.
            Glide.with(this).load(transferInfo.code).placeholder(R.drawable.head_def_transfer_icon)
                    .transform(new RoundedCornersTransformation(this, 3)).into(headImg);
            // Display-name fallback: the first non-empty of title, label, name wins. If all are
            // empty, the layout's text stays. isEmpty is called directly, so each field reached
            // must be non-null.
            if (!transferInfo.title.isEmpty()){
                usernameTv.setText(transferInfo.title);
            } else if (!transferInfo.label.isEmpty()){
                usernameTv.setText(transferInfo.label);
            } else if (!transferInfo.name.isEmpty()){
                usernameTv.setText(transferInfo.name);
            }
        }
    }

    private void initLoadingDialog(){
        tipDialog = new QMUITipDialog.Builder(this).setTipWord("加载中...").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create();
    }

    /**
     * An empty or null msg shows nothing. Otherwise a fail-icon dialog appears and a Handler on
     * the calling thread's looper dismisses it 2000 ms later.
     */
    private void showTip(String msg){
        if (!TextUtils.isEmpty(msg)){
            final QMUITipDialog dialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(msg)
                    .create();
            dialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            },2000);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.back_img:
                finish();
                break;
            case R.id.clear_img:
                goldAmountEdt.setText("");
                break;
            case R.id.submit_btn:
                // The button is disabled while the field is empty, so this toast guards the same
                // case again. Only emptiness is checked, not the numeric value.
                if (goldAmountEdt.getText().toString().isEmpty()){
                    ToastUtils2.showToast(this, "请输入正确的金豆数额");
                } else {
                    // 弹出交易密码输入框
                    passwordDialog.setAmount(goldAmountEdt.getText().toString());
                    // Replacing the listener on every click means only the latest one receives the
                    // password.
                    passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                        @Override
                        public void onPasswordInput(String psw) {
                            // 发布交易请求
                            if (transferInfo != null){
                                submitTransfer(transferInfo.name,goldAmountEdt.getText().toString().trim(),psw);
                            }
                        }
                    });
                    // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the dialog take focus and
                    // bring up the keyboard; ALWAYS_VISIBLE then opens it when the dialog shows.
                    passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    passwordDialog.show();
                }
                break;
        }
    }

    private void addAmountWatcher(){
        goldAmountEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().isEmpty()){
                    clearImg.setVisibility(View.GONE);
                    submitBtn.setTextColor(Color.parseColor("#999999"));
                    submitBtn.setBackgroundResource(R.drawable.transfer_btn_gray);
                    submitBtn.setEnabled(false);
                } else {
                    clearImg.setVisibility(View.VISIBLE);
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                    submitBtn.setBackgroundResource(R.drawable.selector_transfer_btn);
                    submitBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * fid is the recipient id (transferInfo.name). The current user id is passed both as the first
     * and the fifth argument, with "Android" as the platform value.
     */
    private void submitTransfer(String fid, String amount, String psw){
        tipDialog.show();
        TransferUserRequest request = new TransferUserRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                fid,
                amount,
                psw,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "https://api.example/service/trade.php"
        );
        // Success reports RESULT_OK to the caller, opens TransferSuccessActivity and closes this
        // screen. The finally block dismisses the loader even if that throws.
        request.setSuccessListener(new TransferUserRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    setResult(RESULT_OK);
                    startActivity(new Intent(TransferToSomeoneActivity.this, TransferSuccessActivity.class));
                    finish();
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    tipDialog.dismiss();
                }
            }
        });
        request.setErrorListener(new TransferUserRequest.ErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // "noNetwork" and "sendError" are plain markers from the request; any other
                    // error text is parsed as JSON with a "code" field.
                    if (error.equals("noNetwork")){
                        showTip("网络出错，请检查网络连接是否正常");
                    } else if (error.equals("sendError")){
                        showTip("发送请求失败，请检查网络连接是否正常");
                    } else {
                        String errorCode = JsonHelper.getStringField(error,"code");
                        // Code "302" shows a wrong-password dialog whose retry reopens the
                        // password dialog. Other codes show the server's "message", or a generic
                        // tip when it is empty.
                        if (errorCode.equals("302")){
                            WrongPasswordDialog wDialog = new WrongPasswordDialog(TransferToSomeoneActivity.this);
                            wDialog.setListener(new WrongPasswordDialog.RetryListener() {
                                @Override
                                public void onRetry() {
                                    // transferInfo was non-null when the first request went out,
                                    // because that request is only reached through the
                                    // null-checked listener; this retry listener reuses it.
                                    passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                                        @Override
                                        public void onPasswordInput(String psw) {
                                            // 发布交易请求
                                            submitTransfer(transferInfo.name,goldAmountEdt.getText().toString().trim(),psw);
                                        }
                                    });
                                    passwordDialog.show();
                                }
                            });
                            // Touching outside cannot dismiss it, so the user has to answer the
                            // dialog.
                            wDialog.setCanceledOnTouchOutside(false);
                            wDialog.show();
                        } else {
                            String message = JsonHelper.getStringField(error,"message");
                            if (!TextUtils.isEmpty(message)){
                                showTip(message);
                            } else {
                                showTip("系统出错，请稍后重试");
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                } finally {
                    // Dismisses the loader on every error path, including a JSON parse exception.
                    tipDialog.dismiss();
                }
            }
        });
        request.send();
    }

    /**
     * code is the recipient's desc. The request also carries the stored base URL, user id and
     * token.
     */
    private void checkFriend(String code){
        CheckFriendRequest request = new CheckFriendRequest(
                YjbApplication.getInstance().getSpUtil().getBaseUrl(),
                code,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                YjbApplication.getInstance().getSpUtil().getToken(),
                "api/friend.php"
        );
        request.setSuccessListener(new CheckFriendRequest.CheckFriendSuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response nests the flag: the "data" object holds "type". Only "1" shows
                    // the friend label; any other value or a parse failure leaves it as it is,
                    // with the exception only logged.
                    String data = JsonHelper.getStringField(result,"data");
                    String isFriend = JsonHelper.getStringField(data,"type");
                    if (isFriend.equals("1")){
                        // 显示好友标签
                        friendTv.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e){
                    Logger.log(TAG,e.toString());
                }
            }
        });
        request.setResultListener(new CheckFriendRequest.CheckFriendResultCallback() {
            @Override
            public void onResult(String error) {
                try {
                    // This callback always hides the friend label.
                    friendTv.setVisibility(View.GONE);
                } catch (Exception e){
                    e.printStackTrace();
                    Logger.log(TAG,e.toString());
                }
            }
        });
        request.execute();
    }
}
