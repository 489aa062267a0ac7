/*
 * Dialog that shows an amount with an optional fee and collects a payment password. When the
 * password field reports it is complete, the entry is hashed by encryptPwd and checked through
 * CheckPayPwdPresenter against the api/money.php endpoint. The presenter answers through the
 * CheckPayPwdView methods. On success the hashed password goes to the ResultListener; on failure
 * some server codes are shown as a toast. Both answers clear the presenter reference, so the next
 * entry builds a fresh one.
 */
package com.syvevel.im.module.finance.ui.activity.wallet;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 输入支付密码的dialog
 */

public class FinanceCashPwdDialog extends Dialog implements CheckPayPwdView {

    private static final String TAG = "FinanceCashPwdDialog";
    private PayPwdEditText    pwdEditText;
    private TextView          moneyView;
    private TextView          feesView;
    private ImageView         delView;
    private CheckPayPwdPresenter payPresenter;
    /**
     * Set after each check is started, and read by onPayPwdChecked when the check succeeds.
     */
    private String            encryptedPwd;     //下发请求加密以后的密码
    private Context           context;
    private String            money;
    private String            fees;


    public interface ResultListener {
        void onPasswordEntered(String password);
    }

    /**
     * Receives the hashed password, never the raw entry. It may stay null, in which case a
     * successful check only logs the message.
     */
    public ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public FinanceCashPwdDialog(Context context, String money, String fees) {
        // Theme_Dialog with a transparent window background lets the inflated layout supply the
        // visible shape. The no-title feature is requested before setContentView, as Android
        // requires.
        super(context, android.R.style.Theme_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.money = money;
        this.fees = fees;
        try {
            View cashView = View.inflate(context, R.layout.layout_finance_cash_pwd_dialog, null);
            this.setContentView(cashView);
            pwdEditText = (PayPwdEditText) cashView.findViewById(R.id.finance_cash_ppe_pwd);
            pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            moneyView = (TextView) cashView.findViewById(R.id.finance_cash_pwd_money);
            feesView = (TextView) cashView.findViewById(R.id.finance_cash_pwd_fees);
            delView = (ImageView) cashView.findViewById(R.id.finance_cash_pwd_del);

            // The amount is shown as given, prefixed with the currency sign. The fee line is
            // hidden when fees is null or empty.
            moneyView.setText("¥ " + money);
            if (!TextUtils.isEmpty(fees)) {
                feesView.setVisibility(View.VISIBLE);
                feesView.setText(fees);
            } else {
                feesView.setVisibility(View.GONE);
            }
            setListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void setListeners() {
        try {
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // Fires once the password field is full. Each completion starts a new check with a new
            // presenter.
            pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onFinish(String str) {

                    try {
                        payPresenter = new CheckPayPwdPresenter(FinanceCashPwdDialog.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                                encryptPwd(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android",
                                "api/money.php");
                        payPresenter.checkPayPwd();
                        encryptedPwd = encryptPwd(str);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onPayPwdChecked(String responseBody) {
        try {
            // The message is only logged; the success itself is signalled by this callback being
            // called.
            String message = JsonHelper.getString2(responseBody, "message");
            Logger.log(TAG, "message=" + message);
            if (listener != null) {
                listener.onPasswordEntered(encryptedPwd);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // The presenter reference is dropped after each answer, so a later entry never reuses
            // it.
            if (payPresenter != null) {
                payPresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String responseBody) {
        try {
            // Only codes 201, 202 and 400 show the server message; any other failure code passes
            // without feedback.
            if (JsonHelper.getString2(responseBody, "code").equals("201") || JsonHelper.getString2(responseBody, "code").equals("202") || JsonHelper.getString2(responseBody, "code").equals("400")) {
                ToastUtils2.showToast(context, JsonHelper.getString2(responseBody, "message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (payPresenter != null) {
                payPresenter = null;
            }
        }
    }

    // MD5 of the URL-encoded password, as lowercase hex
    private String encryptPwd(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The same buffer is reused: first it holds the input, then it is emptied to build the hex
        // output.
        StringBuffer sb = new StringBuffer();
        sb.append(password);
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.reset();
        // URL-encoded text is pure ASCII, so the platform charset used by getBytes doesn't change
        // the digest.
        digest.update(urlEncode(sb.toString()).getBytes());
        byte[] result = digest.digest();
        sb.setLength(0);
        for (byte b : result) {
            // Masking turns the signed byte into 0–255 so it prints as two hex digits: -1 becomes
            // ff and 10 becomes 0a. The 16-byte digest yields 32 characters.
            int number = b & 0xff;
            sb.append(String.format("%02x", number));
        }
        return sb.toString();
    }

    public static String urlEncode(String url) throws UnsupportedEncodingException {
        // URLEncoder leaves * unchanged and turns spaces into +. The replace percent-encodes *, so
        // "a*b c" becomes "a%2Ab+c".
        return URLEncoder.encode(url, "utf-8").replace("*", "%2A");
    }
}
