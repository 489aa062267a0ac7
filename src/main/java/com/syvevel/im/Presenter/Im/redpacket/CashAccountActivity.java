/*
 * Lets the signed-in user request a cash-out to the account shown on screen. onCreate binds the
 * views and starts a user-data lookup. It fills the name from stored preferences and the balance,
 * account and real name from intent extras, then wires the back and submit buttons. Submit runs
 * checkInputs and, only when it passes, sends the trimmed amount, account and real name through
 * GetAlipayCashPresenter; that reply comes back through showWithdrawSuccess or showWithdrawError.
 * The user-data reply arrives through onUserDataLoaded, which writes the server's money value into
 * the balance view.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.GetAlipayCashPresenter;
import com.syvevel.im.Presenter.Im.view.CashAccountView;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Withdrawal screen: shows the balance and account details passed in the intent and submits a
 * cash-out request. As GetUserDataCallback it receives the reply to the user-data lookup started in
 * onCreate.
 */
public class CashAccountActivity extends Activity implements CashAccountView ,GetUserDataCallback{
    private String TAG = "CashAccountAcAlic";
    private EditText amountEdit ;
    private ImageView backButton;
    private Button submitButton;
    private TextView alipayAccountText;
    private TextView alipayNameText;
    private TextView moneyText;
    private TextView freeText;
    private TextView needText;
    private TextView realNameText;
    private static final int DEFAULT_STATUS = 1;
    private boolean pending = false;
    private boolean done = false;
    /**
     * Balance string last read from the user-data reply; stays null until onUserDataLoaded parses
     * one.
     */
    private String money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_account1);
        // Every step below shares this one try, so a throw at any point, such as a failed view
        // cast, skips all later steps including the button wiring and is only logged.
        try {
            backButton = (ImageView) findViewById(R.id.cash_account1_back);
            alipayNameText = (TextView) findViewById(R.id.cash_account1_alpay_name);
            alipayAccountText = (TextView) findViewById(R.id.cash_account1_alpay_account);
            submitButton = (Button) findViewById(R.id.cash_account1_sub);
            moneyText = (TextView) findViewById(R.id.cash_account1_money);
            amountEdit = (EditText) findViewById(R.id.cash_account1_editmon);
            freeText = (TextView) findViewById(R.id.cash_procedure1_free);
            needText = (TextView) findViewById(R.id.cash_procedure1_need);
            realNameText = (TextView) findViewById(R.id.cash_account1_real_name);
            // The stored user name is passed both as given and trimmed; the result comes back
            // through onUserDataLoaded or onUserDataFailed on this activity.
            GetUserDataPresenter getUserDataPresenter = new GetUserDataPresenter(this, YjbApplication.getInstance().getSpUtil().getUserName(), YjbApplication.getInstance().getSpUtil().getToken(), "", YjbApplication.getInstance().getSpUtil().getUserName().trim(), "Android", "api/user.php");
            getUserDataPresenter.loadUserData();

            // The name field shows the stored user name, so the first test in checkInputs is
            // really on that preference value.
            alipayNameText.setText(YjbApplication.getInstance().getSpUtil().getUserName());
            // Balance from the caller; onUserDataLoaded also writes this view, and whichever runs
            // last is what stays shown.
            moneyText.setText(getIntent().getStringExtra("totalmoney"));
            alipayAccountText.setText(getIntent().getStringExtra("alipay"));
            realNameText.setText(getIntent().getStringExtra("real_name"));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   finish();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkInputs()) {
                        // Each tap that passes checkInputs builds a fresh presenter, reading the
                        // trimmed amount, account and real name from the views at that moment.
                        GetAlipayCashPresenter getAlipayCashPresenter = new GetAlipayCashPresenter(CashAccountActivity.this, YjbApplication.getInstance().getSpUtil().getUserName(), amountEdit.getText().toString().trim(), "5", "", alipayAccountText.getText().toString().trim(), realNameText.getText().toString().trim(), YjbApplication.getInstance().getSpUtil().getUserName(), "Android", "api/money.php");
                        getAlipayCashPresenter.getAlipayCash();
                    }
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void showWithdrawSuccess(String strResult) {
        try {
            // The server's message field is shown before closing; if extracting it throws, finish
            // is skipped and the screen stays open.
            Toast.makeText(this, JsonHelper.getString2(strResult, "message"), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void showWithdrawError(String strResult) {
        try {
            String message = JsonHelper.getString2(strResult, "message");
            // An empty or missing message falls back to a fixed text; the screen stays open so the
            // user can retry.
            Toast.makeText(this, TextUtils.isEmpty(message) ? "提现失败,重试或联系客服" : message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    /**
     * Checks name, account, real name and amount in that order, toasts only the first blank one
     * and returns false; only blankness after trimming is tested. Example: account filled, real
     * name blank, amount blank gives the real-name toast and false without looking at the amount.
     * An exception also yields false.
     */
    private boolean checkInputs() {
        boolean success = false;
        try {
            if (TextUtils.isEmpty(alipayNameText.getText().toString().trim())) {
                Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(alipayAccountText.getText().toString().trim())) {
                Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(realNameText.getText().toString().trim())) {
                Toast.makeText(this, "真实姓名不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
                Toast.makeText(this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
            } else {
                success = true;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
        return success;
    }

    /**
     * Has the public void (View) shape that a layout's android:onClick attribute requires; it just
     * closes the screen.
     */
    public void doBack(View view) {
        try {
            finish();
        } catch (Exception e) {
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

    // Rejects new input once the current text no longer matches the decimal pattern.
    public class DecimalInputFilter implements InputFilter {
        Pattern mPattern;
        public DecimalInputFilter(int digits, int mDecimalDigits) {
            StringBuilder builder = new StringBuilder();
                builder.append("[0-9]{0," + (digits - 1) + "}+((\\.[0-9]{0," + (mDecimalDigits - 1) + "})?)||(\\.)?");
            String expression = builder.toString();
            mPattern = Pattern.compile(expression);

        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches()) return "";
            return null;
        }
    }

    @Override
    public void onUserDataLoaded(String strResult) {
        try {
            Logger.log(TAG,"showGetUserDataSuccess message="+JsonHelper.getString2(strResult,"message"));
            // The money value sits inside the data field, so it is read in two steps: data as a
            // string, then money from that string.
            String json = JsonHelper.getString2(strResult, "data");
            money = JsonHelper.getString2(json, "money");
            moneyText.setText(money);


        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onUserDataFailed(String strResult) {
        try {
            // A failed lookup is only logged; the balance from the intent stays on screen.
            Logger.log(TAG,"message="+JsonHelper.getString2(strResult,"message"));
        } catch (Exception e) {
            Logger.log(TAG,e.toString());
        }
    }
}
