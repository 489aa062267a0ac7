/*
 * Lets the user top up their balance through a UnionPay payment page. On creation it shows a
 * blocking loading dialog and requests the user's data through GetUserDataPresenter.
 * onUserDataLoaded fills in balance and userName and closes the dialog. A TextWatcher on the
 * amount field rebuilds a summary of current balance, amount and resulting balance once balance is
 * known. The recharge button sends the typed amount and userName to UnionpayUrlPresenter; on
 * success the returned URL opens in WebviewUninActivity and this screen closes, and on error the
 * server message is toasted.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.UnionpayUrlPresenter;
import com.syvevel.im.Presenter.Im.view.AlpayCallback;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.util.Locale;

public class GetUnionpayUrlActivity extends Activity implements AlpayCallback ,GetUserDataCallback {

    private ImageView ivBack;
    private TextView tvUsername;
    private EditText etMoney;
    private TextView tvInfo;
    private Button btnRecharge;
    private String TAG = "GetUnionpayUrlActivity";
    /**
     * Amount last typed, formatted to two decimals as text; null until the field first changes.
     */
    private String money;
    /**
     * Balance string from the user-data response; null until onUserDataLoaded succeeds, and
     * afterTextChanged checks this before computing a sum.
     */
    private String balance;
    /**
     * balance plus money, formatted to two decimals; used only to build the summary text.
     */
    private String realBalance;
    /**
     * user_name from the user-data response; sent with the recharge request, so it is null if the
     * button is pressed before the data arrives.
     */
    private String userName;

    private SharePreferenceUtil spUtil;
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_unionpay_url);
        ivBack = (ImageView) findViewById(R.id.get_unionpay_url_back);
        tvUsername = (TextView) findViewById(R.id.get_unionpay_url_username);
        etMoney = (EditText) findViewById(R.id.get_unionpay_url_recharge_money);
        tvInfo = (TextView) findViewById(R.id.get_unionpay_url_info);
        btnRecharge = (Button) findViewById(R.id.btn_get_unionpay_url_recharge);
        spUtil = YjbApplication.getInstance().getSpUtil();

        try {
            // The dialog cannot be cancelled, so it stays up until a user-data callback dismisses
            // it.
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("数据加载中,请稍后...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // Sends the stored user id twice, once as read and once trimmed, with the user
            // identifier and an empty string; this activity is passed as the GetUserDataCallback
            // listener.
            GetUserDataPresenter task = new GetUserDataPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", YjbApplication.getInstance().getSpUtil().getUserId().trim(), "Android", "api/user.php");
            task.loadUserData();

            etMoney.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    if (!TextUtils.isEmpty(etMoney.getText().toString().trim())) {
                        // A lone point is skipped because Float.valueOf cannot parse it.
                        if (!".".equals(etMoney.getText().toString())) {
                            float f = Float.valueOf(etMoney.getText().toString().trim());
                            // Uses the default locale; once balance is loaded, afterTextChanged
                            // runs after this method for the same edit and replaces money with a
                            // Locale.US value.
                            money = String.format("%.2f", f);//format 返回的是字符串
                            Logger.log(TAG, "money=" + money);
                            Logger.log(TAG, "arg0=" + arg0);

                            String string2 = money;
                        }
                    } else {
                        // When the field is emptied the summary shows no top-up; the double
                        // literal 0.00 concatenates as "0.0".
                        tvInfo.setText("当前账户余额" + balance + "元，充值金额为" + 0.00 + "元，实际账户余额为" + balance + "元");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    Logger.log(TAG, "Editable=" + editable.toString());

                    if (!TextUtils.isEmpty(editable.toString())) {
                        // Waits for balance so no sum is attempted before the user data arrives;
                        // onUserDataLoaded computes the summary for any amount typed earlier.
                        if (!".".equals(etMoney.getText().toString()) && balance != null) {
                            StringBuffer sb = new StringBuffer();
                            float f = Float.valueOf(editable.toString());
                            // Locale.US keeps a decimal point in money, so Float.valueOf can parse
                            // it back here and in onUserDataLoaded.
                            money = String.format(Locale.US, "%.2f", f);//format 返回的是字符串
                            // Example: balance "10.5" and input "3" give money "3.00", f2 13.5 and
                            // realBalance "13.50".
                            float f2 = Float.valueOf(balance) + Float.valueOf(money);
                            realBalance = String.format("%.2f", f2);//format 返回的是字符串
                            Logger.log(TAG, "money=" + money);
                            Logger.log(TAG, "arg0=" + editable);
                            Logger.log(TAG, "Float.valueOf(balance)=" + Float.valueOf(balance));
                            Logger.log(TAG, "Float.valueOf(money)=" + Float.valueOf(money));
                            Logger.log(TAG, "总=" + f2);
                            Logger.log(TAG, "总=" + Float.valueOf(balance) + Float.valueOf(money));
                            Logger.log(TAG, "总小数点=" + realBalance);
                            sb.append("当前账户余额" + balance + "元，充值金额为" + money + "元，实际账户余额为" + realBalance + "元");
                            tvInfo.setText(sb.toString());
                        }

                    } else {
                        tvInfo.setText("当前账户余额" + balance + "元，充值金额为" + 0.00 + "元，实际账户余额为" + balance + "元");
                    }
                }
            });
            btnRecharge.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // Empty or whitespace-only input only shows a toast, and a lone point is
                    // ignored without any message.
                    if (TextUtils.isEmpty(etMoney.getText().toString().trim())) {
                        Toast.makeText(GetUnionpayUrlActivity.this, "充值金额不能为空!", Toast.LENGTH_SHORT).show();
                    } else {

                        if (!etMoney.getText().toString().equals(".")) {
                            // Sends the raw field text rather than the two-decimal money, together
                            // with userName and the fixed value "5"; this activity receives the
                            // result as its AlpayCallback.
                            UnionpayUrlPresenter task = new UnionpayUrlPresenter(GetUnionpayUrlActivity.this,
                                    userName, etMoney.getText().toString(), "5",
                                    spUtil.getUserId(), "Android", "api/unionpay.php");
                            task.start();
                        }
                    }
                }
            });
            ivBack.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    finish();
                }
            });
        } catch (Exception e) {
            // Any exception during setup is only logged, and listeners after the failing step are
            // not attached.
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * get user info success
     */
    @Override
    public void onUserDataLoaded(String response) {
        try {
            // Dismissed first so the blocking dialog closes even if parsing below throws; the
            // catch dismisses it again.
            loadingDialog.dismiss();
            String json = JsonHelper.getString2(response, "message");
            Logger.log(TAG, "showGetUserDataSuccess message=" + json);
            // The response's data object supplies money as balance and user_name as userName.
            String data = JsonHelper.getString2(response, "data");

            balance = JsonHelper.getString2(data, "money");
            userName = JsonHelper.getString2(data, "user_name");

            if (!TextUtils.isEmpty(etMoney.getText().toString().trim())) {
                // A lone point returns early, leaving both the summary and the username text
                // unchanged.
                if (".".equals(etMoney.getText().toString())) {
                    return;
                }
                // money is set because the watcher ran for whatever text the field holds; a parse
                // failure here falls into the catch, which only logs.
                float f = Float.valueOf(balance) + Float.valueOf(money);
                realBalance = String.format("%.2f", f);//format 返回的是字符串
                StringBuffer sb = new StringBuffer();
                sb.append("当前账户余额" + balance + "元，" +
                        "充值金额为" + (TextUtils.isEmpty(money) ? "0.00" : money) + "元，" +
                        "实际账户余额为" + realBalance + "元");
                tvInfo.setText(sb.toString());

            } else {
                tvInfo.setText("当前账户余额" + balance + "元，充值金额为" + 0.00 + "元，实际账户余额为" + balance + "元");
            }

            tvUsername.setText(userName);
        } catch (Exception e) {
            loadingDialog.dismiss();
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * get user info error
     */
    @Override
    public void onUserDataFailed(String response) {
        try {
            loadingDialog.dismiss();
            // The server's message field is shown as given.
            String json = JsonHelper.getString2(response, "message");
            Toast.makeText(this, json, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            loadingDialog.dismiss();
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            finish();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onUnionpayUrlSuccess(String response) {
        try {
            String data = JsonHelper.getString2(response, "data");
            String get_unionpay_url = JsonHelper.getString2(data, "url");
            Logger.log(TAG, "get_unionpay_url=" + get_unionpay_url);

            // The url from the data object opens in WebviewUninActivity, and finish removes this
            // screen so going back from the payment page does not return here.
            Intent intent = new Intent(this, WebviewUninActivity.class);
            intent.putExtra("url", get_unionpay_url);
            startActivity(intent);
            finish();

        } catch (Exception e) {
        }
    }

    @Override
    public void onUnionpayUrlError(String message) {
        try {
            // The error string is parsed as JSON for its message field; a parse failure ends the
            // method with no toast.
            String json = JsonHelper.getString2(message, "message");
            Toast.makeText(this, json, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
