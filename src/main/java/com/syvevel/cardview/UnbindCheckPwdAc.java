/*
 * Checks the user's payment password and, once it passes, unbinds one payout account chosen by the
 * "type_unbind" extra. onCreate starts GetAuthInfoPresenter, whose reply fills realName, idNo,
 * bankNo and authStatus. When the password is typed in full, it is URL-encoded, MD5-hashed and
 * sent through CheckPayPwdPresenter. onPayPwdChecked then starts the Alipay, Tenpay or bank
 * presenter, and each success callback returns to YJBCardHelperBindAc. The auth info reply must
 * arrive before the password check passes, or the unbind request is built with a null realName or
 * bankNo.
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.customView.PayPwdEditText;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.AlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.DelBankInfoView;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.Presenter.SetUserBankPresenter;
import com.syvevel.im.Presenter.SetUserTenpayPresenter;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.im.view.SetUserTenpayView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Every presenter field is set to null in the finally block of its reply callbacks, so each
 * reference lives for one request only.
 */
public class UnbindCheckPwdAc extends Activity implements BindInfoCallback,
                CheckPayPwdView, DelBankInfoView, GetAuthInfoCallback, SetUserTenpayView {
        private ImageView backButton;
        private PayPwdEditText pwdEditText;
        private SharePreferenceUtil spUtil;
        private CheckPayPwdPresenter moneyPresenter;
        private AlipayInfoPresenter cashPresenter;
        private GetAuthInfoPresenter userInfoPresenter;
        /**
         * Filled by onAuthInfoLoaded and null until its reply arrives; unbindType comes from the
         * intent.
         */
        private String unbindType, authStatus, realName, idNo, bankNo;
        private SetUserTenpayPresenter tenPayPresenter;
        private SetUserBankPresenter unionPayPresenter;

        private String TAG = "UnbindCheckPwdAc";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.cash_editpwd);
          backButton = (ImageView) findViewById(R.id.cash_editpwd_back);
          pwdEditText = (PayPwdEditText) findViewById(R.id.cash_edit_pwd);
          spUtil = YjbApplication.getInstance().getSpUtil();
          // A value of "1", "2" or "3" selects the account in onPayPwdChecked; any other value, or
          // a missing extra, unbinds nothing.
          Intent encoderType = getIntent();
          unbindType = encoderType.getStringExtra("type_unbind");     //解绑方式
            // 获取授权信息
            userInfoPresenter = new GetAuthInfoPresenter(UnbindCheckPwdAc.this,
                                spUtil.getToken(), spUtil.getUserId(), "Android", "api/user.php");
            userInfoPresenter.execute();

          pwdEditText.setStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999,
                                R.color.color999999, 20);
          // Called with the entered text; only its hash is sent, with the stored token and user
          // id. If hashing throws, the exception is logged and no check is sent.
          pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                  @Override
                public void onTextFinish(String str) {
                    try {// str就是输入的字符
                        moneyPresenter = new CheckPayPwdPresenter(UnbindCheckPwdAc.this,
                                YjbApplication.getInstance().getSpUtil().getToken(),
                                md5(str),
                                YjbApplication.getInstance().getSpUtil().getUserId(),
                                "Android", "api/money.php");
                        moneyPresenter.checkPayPwd();
                    } catch (Exception e) {
                            Logger.log(TAG, e.toString());
                    }
                }
            });

            // The back arrow opens the bind screen explicitly and closes this one.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cardHelperIntent = new Intent(UnbindCheckPwdAc.this, YJBCardHelperBindAc.class);
                    startActivity(cardHelperIntent);
                    finish();
                }
            });
        }

        @Override
            public void onPayPwdChecked(String result) {
                    try {
                      if ("1".equals(unbindType)) {   //解绑支付宝
                          cashPresenter = new AlipayInfoPresenter(
                                  UnbindCheckPwdAc.this, spUtil.getToken(), "", realName, spUtil.getUserId(),
                                        "Android", "api/money.php");
                          cashPresenter.load();

                      }
                      if ("2".equals(unbindType)) {    //解绑财付通
                          tenPayPresenter = new SetUserTenpayPresenter(
                                  UnbindCheckPwdAc.this, spUtil.getToken(), "", realName, spUtil.getUserId(),
                                        "Android", "api/money.php");
                          tenPayPresenter.requestSetUserTenpay();
                      }
                      if ("3".equals(unbindType)) {    //解绑银联
                          unionPayPresenter = new SetUserBankPresenter(
                                  UnbindCheckPwdAc.this, spUtil.getToken(), bankNo, spUtil.getUserId(),
                                        "Android", "api/unionpay.php"); // 银联支付
                          unionPayPresenter.requestSetUserBank();
                      }
                    }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }finally {
                            // The check presenter is released whether or not an unbind request
                            // started.
                            if(moneyPresenter != null) {
                                moneyPresenter = null;
                            }
                        }

            }

            @Override
            public void onFailure(String result) {
                    try {
                        // Code "500" opens SetPayPwdActivity on top, and this screen stays open
                        // behind it.
                        if(JsonHelper.getString2(result, "code").equals("500")) {    //未设密码
                            startActivity(new Intent(UnbindCheckPwdAc.this, SetPayPwdActivity.class));     //设置密码
                        }
                        if(JsonHelper.getString2(result, "code").equals("501")){     //错误
                        }
                    }catch (Exception e){
                            Logger.log(TAG, e.toString());
                        }finally {
                            if(moneyPresenter != null) {
                                moneyPresenter = null;
                            }
                        }

            }

            @Override
            public void onAuthInfoLoaded(String result) {    //获取授权信息
                    try{
                        // Each field is read from result.data. If parsing throws, the empty catch
                        // leaves any field not yet assigned with its earlier value, null on first
                        // load.
                        authStatus = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "status");
                        idNo = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "id_no");
                        realName = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "real_name");
                        bankNo = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "bank_no");
                    }catch (Exception e){

                    }finally {
                        if (userInfoPresenter != null) {
                            userInfoPresenter  = null;
                        }
                    }
            }

            @Override
            public void onAuthInfoFailed(String result) {      //获取用户认证
                    try {
                        Logger.log(TAG, "showGetAuthInfoError message=" + JsonHelper.getString2(result,"message"));
                    }catch (Exception e){

                    }finally {
                        if (userInfoPresenter != null) {
                            userInfoPresenter = null;
                        }
                    }
            }

            @Override
            public void onSubmitSuccess(String result) {        //解绑支付宝成功
                    try {
                        // Shows a fixed message, then returns to the bind screen and finishes.
                        Toast.makeText(UnbindCheckPwdAc.this, "解绑支付宝成功！", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(UnbindCheckPwdAc.this, YJBCardHelperBindAc.class));
                        finish();
                    }catch (Exception e){

                    }finally {
                        if (cashPresenter != null) {
                            cashPresenter = null;
                        }
                    }

            }

            @Override
            public void onSubmitError(String result) {
                    try {
                        // Shows the server's message and stays on this screen.
                        Toast.makeText(UnbindCheckPwdAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }finally {
                        if (cashPresenter != null) {
                            cashPresenter = null;
                        }
                    }

            }

            @Override
            public void onTenpaySet(String result) {
                try{
                    // Uses a string resource for the message, unlike the bank path, which shows
                    // the server's message.
                    Toast.makeText(UnbindCheckPwdAc.this, getResources().getString(R.string.unbundling_tenpay), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(UnbindCheckPwdAc.this, YJBCardHelperBindAc.class));
                    finish();
                }catch (Exception e){
                }finally {
                    if (tenPayPresenter != null){
                        tenPayPresenter = null;
                    }
                }
            }

            @Override
            public void onSetTenpayFailed(String result) {
                try {
                    Toast.makeText(UnbindCheckPwdAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                }finally {
                    if (tenPayPresenter != null){
                        tenPayPresenter = null;
                    }
                }

            }

            @Override
            public void onBankInfoDone(String result) {
                try{
                    // Shows the server's message even on success, then returns to the bind screen.
                    Toast.makeText(UnbindCheckPwdAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(UnbindCheckPwdAc.this, YJBCardHelperBindAc.class));
                    finish();
                }catch (Exception e){
                }finally {
                    if (unionPayPresenter != null){
                        unionPayPresenter = null;
                    }
                }

            }

            @Override
            public void onBankInfoFailed(String result) {
                try{
                    Toast.makeText(UnbindCheckPwdAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                }finally {
                    if (unionPayPresenter != null){
                        unionPayPresenter = null;
                    }
                }
            }

        /**
         * 重载物理返回键
         */
        @Override
        public void onBackPressed(){
                // super finishes this activity, then the bind screen is opened.
                super.onBackPressed();
                try{
                    startActivity(new Intent(UnbindCheckPwdAc.this, YJBCardHelperBindAc.class));
                    finish();
                }catch (Exception e){
                        Logger.log(TAG, e.toString());
                }

        }

        /**
         * md5加密
         */
    private static String md5(String str) throws UnsupportedEncodingException,
                NoSuchAlgorithmException {
            // URL-encodes the input, digests its bytes, then writes each of the 16 digest bytes as
            // two lowercase hex digits, giving 32 characters. The buffer is reused: setLength(0)
            // drops the input before the hex is appended.
            StringBuffer buffer = new StringBuffer();
            buffer.append(str);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(urlEncode(buffer.toString())
                    .getBytes());
            byte[] digestBytes = messageDigest.digest();
            buffer.setLength(0);
            int length = digestBytes.length;
            for (int i = 0; i < length; i++) {
                // The 0xFF mask widens the signed byte to 0..255 so %02x prints two digits: byte
                // -1 becomes 255, printed "ff", and byte 5 prints "05".
                buffer.append(String.format("%02x", 0xFF & digestBytes[i]));
            }
            return buffer.toString();
        }

        /**
         * urlencode转码
         */
        public static String urlEncode(String content)
                throws UnsupportedEncodingException {
            // URLEncoder keeps letters, digits, ".", "-", "_" and "*", and turns a space into "+";
            // the replace then escapes "*". Example: "a*b c" becomes "a%2Ab+c", while an all-digit
            // password such as "123456" comes back unchanged.
            return URLEncoder.encode(content, "utf-8").replace("*", "%2A");
        }
    }
