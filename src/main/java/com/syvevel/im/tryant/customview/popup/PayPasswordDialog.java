/*
 * Collects a payment password for a displayed amount through a digit entry view, then passes the
 * finished entry to a listener. The constructor inflates the layout, styles the entry, shows the
 * amount and finally calls initListeners. When the entry view reports completion, the text goes to
 * the listener if one is set, and the dialog closes. dismiss also clears the entry, so a reused
 * instance starts empty. setAmount, setUnit and hideTitle adjust the views after construction.
 */
package com.syvevel.im.tryant.customview.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.log.Logger;

public class PayPasswordDialog extends Dialog {
    private static final String tag = "InputPayPasswordDialog";

    private PayPwdEditText passwordEditText;
    private TextView moneyTv, titleTv, unitTv;
    private ImageView deleteImg;
    private Context context;
    private String amount;

    public PasswordInputListener listener;
    public void setListener(PasswordInputListener listener) {
        this.listener = listener;
    }

    public PayPasswordDialog(Context context, String amount) {
        super(context, android.R.style.Theme_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        this.context = context;
        this.amount = amount;

        try {
            View mRootView = View.inflate(context, R.layout.dialog_mine_paypwd, null);
            setContentView(mRootView);

            passwordEditText = (PayPwdEditText) mRootView.findViewById(R.id.ppe_pwd);
            passwordEditText.setStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            passwordEditText.requestFocus();
            moneyTv = (TextView) mRootView.findViewById(R.id.edit_pay_pwd_money);
            deleteImg = (ImageView) mRootView.findViewById(R.id.edit_pay_pwd_del);

            // set up logic
            moneyTv.setText(this.amount);
            titleTv = (TextView) mRootView.findViewById(R.id.title_tv);
            unitTv = (TextView) mRootView.findViewById(R.id.unit_tv);
            // This call comes last because the listeners reference deleteImg and passwordEditText,
            // which must already be assigned.
            initListeners();
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    private void initListeners() {
        try {
            deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            passwordEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String text) {
                    // The finally block dismisses after every completion, whether the listener is
                    // absent, returns normally or throws, so the dialog closes in every case.
                    try {
                        if (null != listener) {
                            listener.onPasswordInput(text);
                            // The entry is cleared only after the listener has received the text;
                            // the dismiss in finally clears it again.
                            passwordEditText.clear();
                        }
                    } catch (Exception e) {
                        Logger.log(tag, "paydialog Exception: " + e.toString());
                        e.printStackTrace();
                    } finally {
                        // close this popup dialog window
                        dismiss();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(tag, e.toString());
        }
    }

    @Override
    public void dismiss() {
        // Clearing after super.dismiss means every close path, including the delete image, leaves
        // no typed digits for the next time the dialog is shown.
        super.dismiss();
        passwordEditText.clear();
    }

    /**
     * interfaces
     */
    public interface PasswordInputListener {
        void onPasswordInput(String password);
    }

    public void hideTitle() {
        this.titleTv.setVisibility(View.GONE);
    }

    public void setUnit(String unit) {
        this.unitTv.setText(unit);
    }

    /**
     * Replaces the amount given to the constructor and refreshes the displayed text. It needs
     * construction to have found moneyTv.
     */
    public void setAmount(String amount) {
        this.amount = amount;
        this.moneyTv.setText(this.amount);
    }

    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // URLEncoder leaves '*' unencoded, so it is replaced with %2A afterwards. For example,
        // "a*b c" becomes "a%2Ab+c", with the space still encoded as '+'.
        return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
    }

}
