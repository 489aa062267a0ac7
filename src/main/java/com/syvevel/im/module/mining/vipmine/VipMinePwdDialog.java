/*
 * Collects a payment password in a dialog, sends its MD5 hash with the stored user identifiers to
 * a check request, and passes the plain entry to a registered listener once the check succeeds.
 * The password view reports each finished entry into a field that both the continue button and the
 * success callback read. Cancelling closes this dialog and opens a second dialog that can either
 * end the flow or reopen this one. Results of the check come back through the two view callbacks,
 * which log the server message and drop the presenter reference.
 */
package com.syvevel.im.module.mining.vipmine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.bean.ChatMessage;
import com.syvevel.im.utils.ToastUtils2;
import app.crypto.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VipMinePwdDialog extends Dialog implements CheckPayPwdView {

    private Context context;
    private static final String TAG = "VipMinePwdDialog";
    //提示内容区域
    private TextView contentText;
    //密码框
    private PayPwdEditText pwdEditText;
    //取消按钮
    private Button cancelButton;
    //继续按钮
    private Button continueButton;
    private Button okButton;
    //支付密码
    private String payPwd;
    /**
     * Created anew on every continue tap and set back to null in both result callbacks, so it
     * holds a value only while a check is outstanding.
     */
    private CheckPayPwdPresenter presenter;
    //提示文案
    private String content;
    private ChatMessage userBean;
    /**
     * Public and also settable through setListener; when it is null, a successful check is only
     * logged.
     */
    public PwdResultListener listener;

    public interface PwdResultListener {
        void onPwdResult(String pwd);
    }

    public void setListener(PwdResultListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the platform dialog theme with no title and a transparent window background, so the
     * inflated layout supplies the visible frame. Any failure while inflating or finding views is
     * logged and swallowed, which can leave the dialog without its listeners.
     */
    public VipMinePwdDialog(Context context, String content) {
        super(context, android.R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.content = content;
        try {
            View view = View.inflate(context, R.layout.vip_mine_pwd_dialog, null);
            setContentView(view);
            contentText = (TextView)view.findViewById(R.id.vip_mine_dialog_con);
            contentText.setText(content);
            pwdEditText = (PayPwdEditText)view.findViewById(R.id.vip_mine_dialog_pwd);
            cancelButton = (Button)view.findViewById(R.id.vip_mine_dialog_cancle);
            continueButton = (Button)view.findViewById(R.id.vip_mine_dialog_continue);
            pwdEditText.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999, 20);
            // Must come after the view lookups, because it dereferences the buttons and the
            // password view found above.
            initListeners();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * 初始化监听事件
     */
    private void initListeners() {
        try {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipMinePwdDialog.this.dismiss();
                    // Built after this dialog is dismissed. The close icon only dismisses the
                    // second dialog, which ends the flow, while its button dismisses it and shows
                    // this same dialog instance again.
                    final View view1 = getLayoutInflater().inflate( R.layout.vip_mine_pwd_continue_dialog, null);
                    ImageView dimage = (ImageView)view1.findViewById(R.id.vip_mine_pwdco_close);
                    Button dbutton = (Button)view1.findViewById(R.id.btn_vip_mine_pwdco);
                    final Dialog dialog = new Dialog(context);
                    dialog.show();
                    android.view.Window window = dialog.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    // The transparent background and centred gravity are applied to the already
                    // shown window, and the layout is attached last.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    window.setGravity(Gravity.CENTER);
                    window.setAttributes(params);
                    dialog.setContentView(view1);
                    dimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            VipMinePwdDialog.this.show();
                        }
                    });
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Hashes the last finished entry with MD5 before sending, while the plain
                        // text stays in payPwd for the listener. The dialog passes itself as the
                        // view, so the outcome arrives in onPayPwdChecked or onFailure.
                        presenter = new CheckPayPwdPresenter(VipMinePwdDialog.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), Md5Utils.md5(payPwd),
                                YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                        presenter.checkPayPwd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onFinish(String str) {
                    // This keeps the plain entry, which is what onPayPwdChecked hands to the
                    // listener.
                    payPwd = str;
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Success path: the listener receives the plain entry captured by the password view, and this
     * method leaves the dialog as it is.
     */
    @Override
    public void onPayPwdChecked(String data) {
        try {
            Logger.log(TAG, "message=" + JsonHelper.getString2(data, "message"));
            if (listener != null) {
                listener.onPwdResult(payPwd);
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            // Clears the reference even when logging or the listener throws.
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    @Override
    public void onFailure(String data) {
        try {
            Logger.log(TAG, "showCheckPayPwdError message=" + JsonHelper.getString2(data, "message"));
            // Only codes 201, 202 and 400 show the server message to the user; any other code is
            // just logged.
            if (JsonHelper.getString2(data, "code").equals("201") ||
                    JsonHelper.getString2(data, "code").equals("202")
                    ||JsonHelper.getString2(data, "code").equals("400")) {
                ToastUtils2.showToast(context, JsonHelper.getString2(data, "message"));

            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        } finally {
            if (presenter != null) {
                presenter = null;
            }
        }
    }

    /**
     * URL 编码，并把 * 转为 %2A
     */
    public static String urlEncode(String src) throws UnsupportedEncodingException {
        // URLEncoder applies form encoding, which turns spaces into + and leaves * untouched,
        // hence the extra replace; for example, a*b c becomes a%2Ab+c.
        return URLEncoder.encode(src, "utf-8").replace("*", "%2A");
    }
}
