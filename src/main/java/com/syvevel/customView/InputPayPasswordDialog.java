/*
 * Asks for a payment password against a shown amount and checks it with the server. When the
 * password field reports a complete entry, the dialog hashes it and starts a CheckPayPwdPresenter.
 * That presenter answers through the CheckPayPwdView callbacks onPayPwdChecked and onFailure. A
 * passed check is forwarded to the optional PaySuccessListener, and the dialog does not close
 * itself on either result. A separate link opens the recharge screen, and the delete icon only
 * dismisses.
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

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.AccountRechrgeActivity;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InputPayPasswordDialog extends Dialog implements CheckPayPwdView {
    private static final String TAG = "InputPayPasswordDialog";
    private Context context;
    private TextView rechargeText;
    private PayPwdEditText passwordEdit;
    private TextView moneyText;
    private String amount;
    private ImageView deleteButton;
    private Button actionButton;
    private ChatMessage redPacket;
    private CheckPayPwdPresenter moneyPresenter;

    public interface PaySuccessListener {
        void onSuccess();
    }

    /**
     * Public and null-checked when the answer arrives; if it is left unset, a correct password has
     * no further effect here.
     */
    public PaySuccessListener payListener;

    public void setListener(PaySuccessListener listener) {
        payListener = listener;
    }

    public InputPayPasswordDialog(Context context, String amount) {
        super(context, android.R.style.Theme_Dialog);
        // Called before setContentView below, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        redPacket = redPacket;
        this.context = context;
        this.amount = amount;
        // Any failure while inflating or finding views is only logged, which leaves the dialog
        // constructed but possibly without working controls.
        try {
            View layout = View.inflate(context, R.layout.edit_pay_pwd_dialog,
                    null);
            setContentView(layout);
            rechargeText = (TextView) layout.findViewById(R.id.charge_money);
            passwordEdit = (PayPwdEditText) layout.findViewById(R.id.ppe_pwd);
            passwordEdit.setStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            moneyText = (TextView) layout.findViewById(R.id.edit_pay_pwd_money);
            deleteButton = (ImageView) layout.findViewById(R.id.edit_pay_pwd_del);
            moneyText.setText(amount);
            setupListeners();
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
    }

    private void setupListeners() {
        try {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            passwordEdit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String str) {
                    try {
                        // A new presenter is built for each completed entry, sending the hashed
                        // password with the stored user identifier and user id; both result
                        // callbacks release it once the server answers.
                        moneyPresenter = new CheckPayPwdPresenter(InputPayPasswordDialog.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                                encryptPassword(str), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                        moneyPresenter.checkPayPwd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rechargeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AccountRechrgeActivity.class);
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
            Logger.info(TAG,e.toString());
        }
    }


    @Override
    public void onPayPwdChecked(String message) {
        try {
            Logger.info(TAG,"message="+JsonHelper.getString2(message,"message"));
            if (payListener!= null){
                payListener.onSuccess();
            }
        } catch (Exception e) {
            Logger.info(TAG,e.toString());
        }finally {
            // Releasing the presenter after each answer means the next completed entry starts a
            // new check with a new presenter.
            if (moneyPresenter != null){
                moneyPresenter = null;
            }
        }
    }

    @Override
    public void onFailure(String message) {
        try {
            // Only codes 201, 202 and 400 show the server's message as a toast; any other failure
            // code passes without feedback.
            if (JsonHelper.getString2(message, "code").equals("201") || JsonHelper.getString2(message, "code").equals("202")
                    || JsonHelper.getString2(message, "code").equals("400")) {
                ToastUtils2.showToast(context, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.info(TAG,e.toString());
        }finally {
            if (moneyPresenter != null){
                moneyPresenter = null;
            }
        }
    }

    /**
     * Produces a 32-character lowercase hex MD5 of the URL-encoded password. Each digest byte is
     * masked with 0xff so negative bytes print as two hex digits; byte -1 gives ff, not a
     * sign-extended value. The same buffer is reused: it holds the input, is cleared after
     * hashing, then collects the hex text.
     */
    private String encryptPassword(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        //确定计算方法
        StringBuffer sb = new StringBuffer();
        sb.append(str);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        //计算MD5函数
        md5.update(urlEncode(sb.toString()).getBytes());
        byte[] m = md5.digest();
        sb.setLength(0);
        for (byte b : m) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Encodes as UTF-8 form data, then turns the asterisk that URLEncoder leaves unchanged into
     * %2A; for example "a b*" becomes "a+b%2A".
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        String encode = URLEncoder.encode(str, "utf-8");
        return encode.replace("*", "%2A");
    }
}
