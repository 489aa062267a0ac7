package com.syvevel.im.module.wallet.securedtransaction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.R;

import app.crypto.Md5Utils;

/**
 * Asks for the 6-digit pay password of a secured transaction and hands it on, digested as the
 * other pay-password dialogs send it, to the listener; the caller submits it with its request.
 */
public class PasswordDialog extends Dialog {
    public interface OnPasswordListener {
        void onPasswordEntered(String password);
    }

    private OnPasswordListener listener;

    public PasswordDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = View.inflate(context, R.layout.transaction_password_dialog, null);
        setContentView(root);
        PayPwdEditText pwdEditText = (PayPwdEditText) root.findViewById(R.id.ppe_pwd);
        pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
        pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
                if (listener != null) {
                    listener.onPasswordEntered(Md5Utils.md5(text));
                }
            }
        });
        ((ImageView) root.findViewById(R.id.edit_pay_pwd_del)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public void setPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }
}
