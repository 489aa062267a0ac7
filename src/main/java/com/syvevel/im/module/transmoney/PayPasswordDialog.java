/*
 * Shows a payment-password dialog with the payee name and the amount, and sends the entered
 * password to the server for checking. The constructor inflates the layout, fills in the labels
 * and wires the listeners in setupListeners. When the password box reports finished input, the
 * digits are MD5-hashed after URL encoding and handed to a new CheckPayPwdPresenter. The dialog
 * implements CheckPayPwdView, so results come back through onPayPwdChecked or onFailure. Both
 * callbacks close the caller's loading dialog and drop the presenter reference.
 */
package com.syvevel.im.module.transmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.AccountRechrgeActivity;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.NumberFormatUtil;
import com.syvevel.im.utils.ToastUtils2;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.json.JsonHelper;
import com.log.Logger;

public class PayPasswordDialog extends Dialog implements CheckPayPwdView {
    private Button cancelButton;
    private Context context;
    private static final String TAG = "InputPayPasswordDialog4Money";
    private ChatMessage transfer;
    /**
     * Called only from onPayPwdChecked and may stay null, in which case a successful check has no
     * visible effect.
     */
    public OnSuccessListener listener;
    private PayPwdEditText pwdEditText;
    private TextView moneyView;
    private ImageView delView;
    private TextView nameView;
    private TextView chargeMoneyView;
    private LoadingDialog2 loadingDialog;
    /**
     * Holds the presenter for the current check and is set back to null in both result callbacks.
     */
    private CheckPayPwdPresenter request;
    private String money;

    public interface OnSuccessListener {
        void onSuccess();
    }

    public void setListener(OnSuccessListener listener) {
        this.listener = listener;
    }

    public PayPasswordDialog(Context context, String money, String trans2name, LoadingDialog2
            loadingDialog) {
        super(context, android.R.style.Theme_Dialog);
        // Must come before setContentView, because Android refuses window features once content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.transfer = transfer;
        this.context = context;
        this.money = money;
        this.loadingDialog = loadingDialog;

        // If inflating or a view lookup throws, the exception is only logged and the remaining
        // setup is skipped, so some labels or listeners may stay unset.
        try {
            View root = View.inflate(context, R.layout.edit_pay_pwd_dialog4money, null);
            setContentView(root);
            chargeMoneyView = (TextView) root.findViewById(R.id.charge_money);
            pwdEditText = (PayPwdEditText) root.findViewById(R.id.ppe_pwd);
            pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            moneyView = (TextView) root.findViewById(R.id.edit_pay_pwd_money);
            delView = (ImageView) root.findViewById(R.id.edit_pay_pwd_del);
            nameView = (TextView) root.findViewById(R.id.trans2name);
            nameView.setText(trans2name);
            moneyView.setText(NumberFormatUtil.formatTwoDecimals(money) + "元");
            setupListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    private void setupListeners() {
        try {
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading dialog belongs to the caller but is dismissed here too, so it
                    // does not stay on screen after the user closes this dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    PayPasswordDialog.this.dismiss();
                }
            });
            // Each completed entry builds a fresh presenter, so entering the password again after
            // a failure starts a new request.
            pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String s) {
                    try {
                        // 密码输入完成后提交验证
                        request = new CheckPayPwdPresenter(PayPasswordDialog.this, YjbApplication.getInstance()
                                .getSpUtil().getUserId(), encryptPassword(s), YjbApplication.getInstance().getSpUtil()
                                .getToken(), "Android", "api/money.php");
                        request.checkPayPwd();
                        // Logs a fixed masked string, not the entered digits.
                        Logger.log(TAG, "密码===******");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            chargeMoneyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //充值
                    Intent intent = new Intent(context, AccountRechrgeActivity.class);
                    context.startActivity(intent);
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
            // Any response that reaches this callback counts as success, and only its message
            // field is read, for the log.
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (request != null) {
                request = null;
            }
        }

    }

    @Override
    public void onFailure(String message) {
        try {
            if (pwdEditText != null) {
                // Clears the digits so the user can type the password again.
                pwdEditText.clearText();
            }
            Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(message, "message"));
            // A toast appears only for these three codes, and any other failure is only logged.
            if (JsonHelper.getString2(message, "code").equals("201") || JsonHelper.getString2(message,
                    "code").equals
                    ("202") || JsonHelper.getString2(message, "code").equals("400")) {
                ToastUtils2.showToast(context, JsonHelper.getString2(message, "message"));
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (request != null) {
                request = null;
            }
        }
    }

    //md5转换字符串
    private String encryptPassword(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuffer buf = new StringBuffer();
        // 加密对象
        buf.append(password);
        // MD5 yields 16 bytes, which the loop below turns into 32 lowercase hex characters.
        MessageDigest md = MessageDigest.getInstance("MD5");
        //清空
        md.reset();
        // 进行加密处理
        md.update(urlEncode(buf.toString()).getBytes());
        // 获取加密过后的16个字节长度的byte数组
        byte[] bytes = md.digest();
        // The buffer is reused for the hex output.
        buf.setLength(0);
        for (byte aByte : bytes) {
            // Masking with 0xFF makes negative bytes positive before formatting, so byte -1
            // becomes 255 and prints as "ff", and byte 10 prints as "0a".
            buf.append(String.format("%02x", 0xFF & aByte));
        }
        //返回
        return buf.toString();
    }

    /*以utf-8格式编码,并将*替换为%2A*/
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // URLEncoder leaves '*' as it is and turns a space into '+', so "a*b c" becomes "a%2Ab+c"
        // after the replace.
        return URLEncoder.encode(str, "utf-8").replace("*", "%2A");
    }
}
