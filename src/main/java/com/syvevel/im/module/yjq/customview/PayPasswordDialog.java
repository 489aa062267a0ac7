/*
 * A modal dialog that takes a payment password under a shown amount and hands the finished
 * password to a caller-supplied listener. The constructor inflates the layout, styles the password
 * box and wires the close icon and the completion callback. When the box reports that the password
 * is complete, the listener gets the text, the box is cleared and the dialog closes.
 */
package com.syvevel.im.module.yjq.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayPasswordDialog extends Dialog {
    private static final String TAG = "InputPayPasswordDialog";
    private Context context;
    private PayPwdEditText payPwdEditText;
    /**
     * Set this directly or through setListener before the password is complete. If it is null at
     * that point, the dialog still closes, but nobody receives the password and the box is not
     * cleared.
     */
    public OnPayPwdFinishListener listener;
    private TextView moneyTextView;
    private TextView titleTextView;
    private TextView unitTextView;
    private String amount;
    private ImageView deleteImageView;
    public void setListener(OnPayPwdFinishListener listener) {
        this.listener = listener;
    }

    public PayPasswordDialog(Context context, String amount) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题栏
        // 设置透明背景
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.context = context;
        this.amount = amount;
        // Any failure while inflating or wiring the views is only logged, so the view fields can
        // stay null. setAmount, hideTitle and setUnit rely on this block having finished.
        try {
            View view = View.inflate(context, R.layout.dialog_yjq_paypwd, null);
            setContentView(view);
            //密码框
            payPwdEditText = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);
            payPwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            payPwdEditText.requestFocus();
            moneyTextView = (TextView) view.findViewById(R.id.edit_pay_pwd_money);
            deleteImageView = (ImageView) view.findViewById(R.id.edit_pay_pwd_del);
            moneyTextView.setText(this.amount);

            titleTextView = (TextView) view.findViewById(R.id.title_tv);
            unitTextView = (TextView) view.findViewById(R.id.unit_tv);


            setupListeners();

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setupListeners() {
        try {
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            payPwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {

                @Override
                public void onPasswordFinish(String str) {
                    // The dismiss in finally runs whether the listener returns, throws or is
                    // absent. Clearing the box comes after the listener so the listener sees the
                    // text first, and clearing is skipped if the listener throws.
                    try {
                        if (listener != null) {
                            listener.onPasswordFinish(str);
                            payPwdEditText.clearText();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "paydialog Exception: " + e.toString());
                        e.printStackTrace();
                    } finally {
                        dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public interface OnPayPwdFinishListener {
        public void onPasswordFinish(String str);
    }

    /**
     * URLEncoder gives form encoding, which leaves '*' as it is and turns spaces into '+'. With
     * the extra replace, "a b*c" becomes "a+b%2Ac".
     */
    public static String encodeUrlComponent(String url)
            throws UnsupportedEncodingException {
        url = URLEncoder.encode(url, "utf-8").replace("*", "%2A");
        return url;
    }


    public void setAmount(String amount) {
        this.amount = amount;
        moneyTextView.setText(amount);
    }

    public void hideTitle() {
        titleTextView.setVisibility(View.GONE);
    }

    public void setUnit(String s) {
        unitTextView.setText(s);
    }


}
