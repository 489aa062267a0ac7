/*
 * Turns part of the user's gold balance into a cash withdrawal. onCreate reads the chosen
 * withdrawal line from the intent and the stored balance for the current user, then wires the
 * views, the dialogs and an amount watcher. Typing an amount updates a live cash preview and
 * enables submit. Submitting, or tapping withdraw-all, opens a payment password dialog whose
 * callback sends a GoldExchangeRequest. On success the screen reports RESULT_OK, opens the success
 * screen and closes; on failure a timed error tip explains why.
 */
package com.syvevel.im.tryant.module.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.tryant.customview.popup.PayPasswordDialog;
import com.syvevel.im.tryant.model.home.WithdrawLineInfo;
import com.syvevel.im.tryant.request.GoldExchangeRequest;
import com.json.JsonHelper;

import com.log.Logger;

public class WithDrawGoldActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "WithDrawGoldActivity";
    private ImageView backImg;
    private EditText numEdt;
    private TextView ratherRmbTv;
    private TextView leftGoldTv;
    private TextView withdrawAllTv;
    private Button submitBtn;
    private QMUITipDialog loadingDialog;
    /**
     * Balance string as stored for the current user; it fills the remaining-balance label and is
     * the amount withdraw-all enters.
     */
    private String goldBalance;
    /**
     * Withdrawal line passed in by the caller; its name goes into every request, and both
     * withdrawal actions do nothing while it is null.
     */
    private WithdrawLineInfo lineInfo;


    /**
     * One dialog instance reused for every attempt; each click replaces its amount and listener
     * before showing it.
     */
    private PayPasswordDialog passwordDialog;
    /**
     * hasAmount tracks whether the amount field is non-empty; canSubmit is only set by
     * updateSubmitState, which copies it.
     */
    private boolean hasAmount = false;
    private boolean canSubmit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_withdraw_gold);
        // Expects the launching intent's extras to carry the withdrawal line under line_info; if
        // that key is absent, lineInfo stays null.
        lineInfo = (WithdrawLineInfo) getIntent().getExtras().get("line_info");
        initViews();
        initDialogs();
        addAmountWatcher();
        // The balance is looked up by user id; when it is empty, the label keeps its layout text
        // and withdraw-all does nothing.
        goldBalance = YjbApplication.getInstance().getSpUtil().getGoldBalance(YjbApplication.getInstance().getSpUtil().getUserId());
        if (!TextUtils.isEmpty(goldBalance)) {
            leftGoldTv.setText("金豆剩余 "+ goldBalance + "个  ");
        }
    }

    private void initViews() {
        backImg = findViewById(R.id.back_img);
        numEdt = findViewById(R.id.num_edt);
        ratherRmbTv = findViewById(R.id.rather_rmb_tv);
        leftGoldTv = findViewById(R.id.left_gold_tv);
        withdrawAllTv = findViewById(R.id.withdraw_all_tv);
        submitBtn = findViewById(R.id.submit_btn);

        backImg.setClickable(true);
        backImg.setOnClickListener(this);
        withdrawAllTv.setClickable(true);
        withdrawAllTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    private void initDialogs() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("加载中")
                .create();
        passwordDialog = new PayPasswordDialog(this, "");
    }

    /**
     * 弹框提示
     *
     * @param text 需提示文字
     */
    private void showToast(String text) {
        // Empty or null text shows nothing. The tip uses the fail icon and removes itself after
        // 2000 ms through a Handler on the calling thread's looper.
        if (!TextUtils.isEmpty(text)) {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
                    .setTipWord(text)
                    .create();
            tipDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 2000);
        }
    }

    private void updateSubmitState() {
        // Only the flag and the background change; the button stays clickable, so onClick checks
        // canSubmit itself.
        if (hasAmount) {
            canSubmit = true;
            submitBtn.setBackgroundResource(R.drawable.selector_topup_btn);
        } else {
            canSubmit = false;
            submitBtn.setBackgroundResource(R.drawable.shape_gold_widraw_gray);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.submit_btn:
                if (canSubmit){
                    if (lineInfo !=null) {
                        String amount = numEdt.getText().toString().trim();
                        passwordDialog.setAmount(amount);
                        passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                            @Override
                            public void onPasswordInput(String psw) {
                                loadingDialog.show();
                                submitWithdraw(numEdt.getText().toString(), lineInfo.name,psw);
                            }
                        });
                        // Clearing these flags lets the dialog window take focus and reach the
                        // input method, and the soft input mode opens the keyboard with the
                        // dialog, so the password can be typed at once.
                        passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        passwordDialog.show();
                    }
                }
                break;
            case R.id.withdraw_all_tv:
                // Withdraw-all fills the field with the whole balance, puts the cursor at its end
                // and goes straight to the password dialog; setText also fires the watcher, which
                // enables submit.
                if (!TextUtils.isEmpty(goldBalance) && lineInfo != null) {
                    numEdt.setText(goldBalance);
                    numEdt.setSelection(goldBalance.length());
                    String amount = numEdt.getText().toString().trim();
                    passwordDialog.setAmount(amount);
                    passwordDialog.setListener(new PayPasswordDialog.PasswordInputListener() {
                        @Override
                        public void onPasswordInput(String psw) {
                            loadingDialog.show();
                            submitWithdraw(numEdt.getText().toString(), lineInfo.name,psw);
                        }
                    });
                    passwordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    passwordDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen returning RESULT_OK passes that result on to this screen's caller and
        // closes this screen too; other results leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void addAmountWatcher() {
        numEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: typing 250 gives 250 / 100 = 2.5, and the preview reads 2.5元; clearing
                // the field shows 0.00 and disables submit.
                if (charSequence.toString().isEmpty()) {
                    ratherRmbTv.setText("0.00");
                    hasAmount = false;
                    updateSubmitState();
                } else {
                    hasAmount = true;
                    float rmb = Float.parseFloat(charSequence.toString());
                    rmb = rmb/100f;
                    ratherRmbTv.setText(String.valueOf(rmb) + "元");
                    updateSubmitState();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void submitWithdraw(String amount, String name, String paw) {
        GoldExchangeRequest request = new GoldExchangeRequest(
                YjbApplication.getInstance().getSpUtil().getUserId(),
                amount,
                name,
                paw,
                YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android",
                "https://service.example/api/destroy.php");
        request.setSuccessCallback(new GoldExchangeRequest.SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The result is set and the success screen started before finish, so the
                    // caller sees RESULT_OK; the finally block dismisses the loading tip whatever
                    // happens.
                    setResult(RESULT_OK);
                    startActivity(new Intent(WithDrawGoldActivity.this,WithdrawSuccessActivity.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                } finally {
                    loadingDialog.dismiss();
                }
            }
        });
        request.setFailureCallback(new GoldExchangeRequest.FailureCallback() {
            @Override
            public void onFailure(String data) {
                try {
                    loadingDialog.dismiss();
                    // noNetwork and sendError are fixed failure strings checked before any
                    // parsing. Anything else is read as JSON, and its message field is shown, with
                    // a generic system error when that field is empty.
                    if (data.equals("noNetwork")) {
                        showToast("网络出错");
                    } else if (data.equals("sendError")) {
                        showToast("发送请求失败，请检查网络连接");
                    } else {
                        String msg = JsonHelper.getStringField(data, "message");
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        } else {
                            showToast("系统出错");
                        }
                    }
                } catch (Exception e) {
                    // If handling the failure throws, the error is only logged and no tip is
                    // shown, but the loading tip is still dismissed.
                    e.printStackTrace();
                    Logger.log(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
        request.send();
    }
}
