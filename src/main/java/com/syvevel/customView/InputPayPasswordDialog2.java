/*
 * Shows a payment amount and a password entry box. When PayPwdEditText reports the entry finished,
 * the text is MD5-hashed and sent with the stored user identifier and user id through a new
 * CheckPayPwdPresenter. The presenter answers through onPayPwdChecked or onFailure: the first logs
 * the server message and calls the optional PaySuccessCallback, the second toasts the message, and
 * both drop the presenter reference. A charge link opens AccountRechrgeActivity, and the delete
 * icon just dismisses the dialog.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.AccountRechrgeActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.log.Logger;
import app.crypto.Md5Utils;

/**
 * Dialog that takes a pay password for the amount shown in moneyView and gets the server's answer
 * through the CheckPayPwdView callbacks.
 */
public class InputPayPasswordDialog2 extends Dialog implements CheckPayPwdView {
    private static final String TAG = "InputPayPasswordDialog2";
    private PayPwdEditText pwdEditText;
    private Context context;
    private TextView moneyView;
    private TextView chargeMoneyView;
    private String amountText;
    private CheckPayPwdPresenter payPresenter;
    /**
     * May stay null, in which case a successful check is only logged; it is public, so it can be
     * set directly or through setCallback.
     */
    public InputPayPasswordDialog2.PaySuccessCallback callback;
    private ChatMessage payInfo;
    private ImageView deleteView;
    private Button cancelButton;

    public void setCallback(InputPayPasswordDialog2.PaySuccessCallback callback) {
        this.callback = callback;
    }

    public interface PaySuccessCallback {
        public void onPaySuccess();
    }

    public InputPayPasswordDialog2(Context context, String amountText) {
        super(context, android.R.style.Theme_Dialog);
        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of the inflate below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.payInfo = payInfo;
        this.context = context;
        this.amountText = amountText;
        try {

            View view = View.inflate(context, R.layout.edit_pay_pwd_dialog2, null);
            setContentView(view);

            chargeMoneyView = (TextView) view.findViewById(R.id.charge_money);
            pwdEditText = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);
            pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            moneyView = (TextView) view.findViewById(R.id.edit_pay_pwd_money);
            deleteView = (ImageView) view.findViewById(R.id.edit_pay_pwd_del);

            // The amount string is displayed exactly as passed in; no formatting happens here.
            moneyView.setText(amountText);

            // Listeners are bound only after every view is looked up; if a lookup above throws,
            // the catch skips this call and nothing is clickable.
            initListeners();

        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void initListeners() {
        try {
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onFinish(String str) {
                    // A fresh presenter is built for every finished entry, replacing any earlier
                    // reference; only the MD5 hash of str is handed on, never the raw text.
                    payPresenter = new CheckPayPwdPresenter(InputPayPasswordDialog2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), Md5Utils.md5(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                    payPresenter.checkPayPwd();
                }

            });

            chargeMoneyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent2 = new Intent(context, AccountRechrgeActivity.class);
                    context.startActivity(mIntent2);

                }
            });


        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


    @Override
    public void onPayPwdChecked(String str) {
        try {
            Logger.log(TAG, "message=" + JsonHelper.getString2(str, "message"));
            // With no callback set, success is only logged; the dialog is not dismissed here.
            if (callback != null) {
                callback.onPaySuccess();
            }
            // Clearing the reference releases this round's presenter; the next finished entry
            // creates a new one.
            if (payPresenter != null) {
                payPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onFailure(String str) {
        try {
            // Only the message field of the response is shown, and the dialog stays open.
            Toast.makeText(context, JsonHelper.getString2(str, "message"), Toast.LENGTH_SHORT).show();
            if (payPresenter != null) {
                payPresenter = null;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }


}
