/*
 * Payment-password step before an Alipay withdrawal. When the password field reports its input
 * complete, the text is MD5-hashed and checked by CheckPayPwdPresenter. A passing check, or code
 * 501, makes GetAlipayInfoPresenter fetch the bound account. A found account opens
 * CashAccountAcAlipayCashOut2, and a failed lookup opens CashAlpayInfoAc so an account can be
 * bound; both carry the caller's totalmoney extra and finish this screen.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.view.AuthInfoView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CashAlpayEditPwd2 extends Activity implements AuthInfoView,CheckPayPwdView {
    private String tag = "CashAlpayEditPwd2";

    private ImageView backButton;
    private PayPwdEditText pwdEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_editpwd);
        backButton = (ImageView) findViewById(R.id.cash_editpwd_back);
        pwdEditText = (PayPwdEditText) findViewById(R.id.cash_edit_pwd);
        pwdEditText.setStyle(R.drawable.edit_num_bg, 6, 0.33F, R.color.color999999, R.color.color999999, 20);
        // Fires when the field reports entry finished; the raw text goes only into encryptPwd, so
        // the presenter receives the hex digest instead.
        pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(String text) {
                try {
                    // A new presenter is built for each attempt with identifier, hashed password,
                    // user id, platform and endpoint path, and it is given this activity as its
                    // view for the outcome.
                    new CheckPayPwdPresenter(CashAlpayEditPwd2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            encryptPwd(text), YjbApplication.getInstance().getSpUtil().getUserId(), "Android" ,
                            "api/money.php").checkPayPwd();
                } catch (Exception e) {
                    // Hashing or request errors are only logged, leaving the user on this screen
                    // without a message.
                    Logger.print(tag, e.toString());
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPayPwdChecked(String data) {
        // The response body is ignored; a passed check leads straight to looking up the bound
        // Alipay account.
        try {
            new GetAlipayInfoPresenter(CashAlpayEditPwd2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php").getAlipayInfo();
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }

    @Override
    public void onFailure(String data) {
        try {
            // Each code is tested on its own: 400 shows the server's message and keeps the user
            // here to try again.
            if (JsonHelper.getString2(data, "code").equals("400")) {
                Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            }
            // 500 opens SetPayPwdActivity without finishing this screen, so coming back lands on
            // the password entry again.
            if (JsonHelper.getString2(data, "code").equals("500")) {
                startActivity(new Intent(CashAlpayEditPwd2.this, SetPayPwdActivity.class));
            }
            // 501 continues to the account lookup exactly as a passed check does.
            if (JsonHelper.getString2(data, "code").equals("501")) {
                new GetAlipayInfoPresenter(CashAlpayEditPwd2.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                        YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php").getAlipayInfo();
            }
        } catch (Exception e) {
            try {
                Logger.print(tag, e.toString());
            } catch (Exception e1) {
                Logger.print(tag, e1.toString());
            }
        }
    }

    @Override
    public void onGetAlipayInfoSuccess(String data) {
        try {
            // Forwards the amount this screen received plus the alipay and real_name fields of the
            // response's data object, then finishes so back does not return to password entry.
            Intent intent = new Intent(this, CashAccountAcAlipayCashOut2.class);
            intent.putExtra("totalmoney",getIntent().getStringExtra("totalmoney"));
            intent.putExtra("alipay", JsonHelper.getString2(JsonHelper.getString2(data, "data"), "alipay"));
            intent.putExtra("real_name", JsonHelper.getString2(JsonHelper.getString2(data, "data"), "real_name"));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }

    @Override
    public void onGetAlipayInfoError(String data) {
        try {
            Logger.print(tag, JsonHelper.getString2(data, "message"));
            // With no bound account the message is only logged, and the user is sent to the
            // binding form with the amount carried along.
            Intent intent = new Intent(CashAlpayEditPwd2.this, CashAlpayInfoAc.class);
            intent.putExtra("totalmoney",getIntent().getStringExtra("totalmoney"));
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }


    public void doBack(View v) {
        try {
            finish();
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }

    ;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }

    /**
     * Hashes the URL-encoded text with MD5 and returns it as lowercase hex; the 16-byte digest
     * always gives 32 characters.
     */
    private String encryptPwd(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuffer sb = new StringBuffer();
        sb.append(str);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        // URLEncoder output is pure ASCII, so the platform default charset used by getBytes yields
        // the same bytes on any device.
        md5.update(urlEncode(sb.toString()).getBytes());
        byte[] result = md5.digest();

        sb.setLength(0);
        for (byte b : result) {
            // Masking turns the signed byte into 0..255 so %02x prints exactly two digits, e.g.
            // byte -1 becomes 255 and prints ff, byte 10 prints 0a.
            int number = b & 0xff;
            sb.append(String.format("%02x", number));
        }
        return sb.toString();
    }

    /**
     * 按 UTF-8 进行 URLEncode，并把 * 编码为 %2A
     *
     * @param text 需要编码的字符串
     * @return 编码后的字符串
     */
    public static String urlEncode(String text) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into + and leaves * alone, hence the replace; for example a b*
        // becomes a+b%2A.
        return URLEncoder.encode(text, "utf-8").replace("*", "%2A");
    }
}
