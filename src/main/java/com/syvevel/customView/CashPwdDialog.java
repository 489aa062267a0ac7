/*
 * Asks for a payment password before a cash action, showing the amount and an optional fee. When
 * the password field reports a finished entry, the MD5 of the input goes to a CheckPayPwdPresenter
 * together with the stored user identifier and user id. The presenter reports back through
 * onPayPwdChecked or onFailure. A success calls the PasswordVerifiedListener if one is set, and
 * either outcome clears the presenter reference so the next entry builds a fresh one.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.crypto.Md5Utils;
import com.json.JsonHelper;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.ToastUtils2;
import com.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CashPwdDialog extends Dialog implements CheckPayPwdView {

    private static final String TAG = "CashPwdDialog";
    private Context context;
    private ChatMessage cashInfo;
    private TextView moneyView, feeView;
    private PayPwdEditText passwordEdit;
    private ImageView dismissView;
    private Button confirmButton;
    /**
     * Must be set before the password is finished, or a successful check is only logged.
     */
    public PasswordVerifiedListener resultCallback;
    private String money;
    private CheckPayPwdPresenter moneyRequest;

    public void setResultCallback(PasswordVerifiedListener resultCallback) {
        this.resultCallback = resultCallback;
    }

    public CashPwdDialog(Context context, String money, String fee) {
        super(context, android.R.style.Theme_Dialog);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        this.context = context;
        this.money = money;
        try {

            final View view = View.inflate(context,
                    R.layout.cash_pwd_dialog, null);

            this.setContentView(view);
            this.moneyView = (TextView) view.findViewById(R.id.cash_pwd_money);
            this.feeView = (TextView) view.findViewById(R.id.cash_pwd_fee);
            this.passwordEdit = (PayPwdEditText) view
                    .findViewById(R.id.edit_cash_pwd);
            this.dismissView = (ImageView) view
                    .findViewById(R.id.cash_pwd_dismiss);
            passwordEdit.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            moneyView.setText(money);
            // An empty or null fee hides the fee row entirely rather than showing a blank line.
            if(!TextUtils.isEmpty(fee)){
                this.feeView.setVisibility(View.VISIBLE);
                feeView.setText(fee);
            } else {
                this.feeView.setVisibility(View.GONE);
            }
            bindListeners();

        } catch (Exception e) {
            // Failures while building the view are logged, and the dialog keeps whatever parts
            // were already set up.
            Logger.log(TAG, e.toString());
        }
    }

    private void bindListeners() {

        try {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CashPwdDialog.this.dismiss();
                }
            });


            passwordEdit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String str) {
                    try {
                        // Only the MD5 hash of the typed password is sent, and a new presenter is
                        // built for every completed entry.
                        moneyRequest = new CheckPayPwdPresenter(CashPwdDialog.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), Md5Utils.md5(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                        moneyRequest.checkPayPwd();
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
    public void onPayPwdChecked(String result) {
        try {
            Logger.log(TAG, "message=" + JsonHelper.getString2(result, "message"));
            if (resultCallback != null) {
                resultCallback.onConfirmed();
            }

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // Clearing the reference in finally drops it even when reading the result throws.
            if (moneyRequest != null) {
                moneyRequest = null;
            }
        }
    }

    @Override
    public void onFailure(String message) {
        try {
            Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(message, "message"));
            // Only codes 201, 202 and 400 show the server's message as a toast; other codes are
            // only logged.
            if (JsonHelper.getString2(message, "code").equals("201") || JsonHelper.getString2(message, "code").equals("202")|| JsonHelper.getString2(message, "code").equals("400")) {
                ToastUtils2.showToast(context, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (moneyRequest != null) {
                moneyRequest = null;
            }
        }
    }


    /**
     * Encodes as UTF-8 and also turns "*", which URLEncoder leaves as is, into %2A; spaces come
     * out as "+". For example, "a b*" becomes "a+b%2A".
     */
    public static String urlEncode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "utf-8").replace("*", "%2A");
    }


    /**
     * 校验密码通过时使用的回调
     *
     */
    public interface PasswordVerifiedListener {

        // 密码校验通过时调用
        public void onConfirmed();

    }


}
