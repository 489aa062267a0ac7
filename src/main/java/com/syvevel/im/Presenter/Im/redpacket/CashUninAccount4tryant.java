/*
 * Bank-card withdrawal screen. It locks to portrait and shows the bank name and card number cached
 * in preferences, together with the caller's totalmoney. It then starts a user-data request and a
 * bank-info request. The bank-info callback replaces the shown name and number with server values
 * and writes them back to preferences, so the next visit starts from them. Submitting sends the
 * typed amount through AlipayGetCashPresenter; success shows the message and closes, and failure
 * shows it and stays.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetUserDataPresenter;
import com.syvevel.im.Presenter.Im.AlipayGetCashPresenter;
import com.syvevel.im.Presenter.Im.GetBankInfoPresenter;
import com.syvevel.im.Presenter.Im.view.GetBankInfoView;
import com.syvevel.im.Presenter.Im.view.AlipayGetCashView;
import com.syvevel.im.Presenter.view.GetUserDataCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashUninAccount4tryant extends Activity implements AlipayGetCashView, GetBankInfoView, GetUserDataCallback {
    private String tag = "CashUninAccount4tryant";
    private ImageView backButton;
    private TextView moneyText;
    private TextView bankText;
    private TextView cardNoText;
    private EditText moneyEdit;
    private TextView freeText;
    private TextView procedureText;
    private Button submitButton;
    private LinearLayout bankChangeLayout;
    private SharePreferenceUtil prefUtil;
    /**
     * Last bank name parsed in onBankInfoLoaded, also written to preferences.
     */
    private String bankNameTemp;
    private boolean isSubmitting = false;



    private boolean isLoading = false;
    private String userName;


    /**
     * Last four characters of the most recent bank_no that had at least four characters.
     */
    private String lastFourDigits;
    /**
     * bankName and cardNo hold the preference values read in onCreate and are not refreshed when
     * bank info arrives.
     */
    private String bankName;
    private String cardNo;
    private String bankId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only changes orientation when it is not already portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.cash_unin_account2);
        backButton = findViewById(R.id.cash_unin_account_back2);
        moneyText = findViewById(R.id.cash_unin_account_money2);
        bankText = findViewById(R.id.cash_unin_account_bank2);
        cardNoText = findViewById(R.id.cash_unin_account_num2);
        moneyEdit = findViewById(R.id.cash_unin_account_editmon2);
        freeText = findViewById(R.id.cash_unin_account_free2);
        procedureText=findViewById(R.id.cash_unin_procedure_need);
        submitButton = findViewById(R.id.cash_unin_account_sub2);
        bankChangeLayout = findViewById(R.id.cash_unin_account_bankchange);

        prefUtil = YjbApplication.getInstance().getSpUtil();
        // These may come from an earlier onBankInfoLoaded, in which case the number is just the
        // stored last four characters.
        bankName = prefUtil.getBankName();
        Logger.print(tag, "mSpUtil bank_name=" + bankName);
        cardNo = prefUtil.getBankNo();
        Logger.print(tag, "mSpUtil cardNoStr=" + cardNo);
        bankText.setText(bankName);
        cardNoText.setText(cardNo);
        moneyText.setText(getIntent().getStringExtra("totalmoney"));

        // The user id is passed twice, the second time trimmed, with an empty string between; the
        // response is only logged or toasted in the callbacks.
        new GetUserDataPresenter(this, YjbApplication.getInstance().getSpUtil().getUserId(), YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                "", YjbApplication.getInstance().getSpUtil().getUserId().trim(), "Android", "api/user.php").loadUserData();


        // Bank info is fetched fresh on every creation; the cached values stay visible until it
        // answers, or for good if it fails.
        new GetBankInfoPresenter(this, prefUtil.getUserIdentifier(), prefUtil.getUserId(), "Android", "api/unionpay.php").fetch();


        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the amount is sent as typed text, with no numeric
                // parsing here.
                if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
                    Toast.makeText(CashUninAccount4tryant.this, "请输入提现金额！", Toast.LENGTH_SHORT).show();
                }
                else {
                    new AlipayGetCashPresenter(CashUninAccount4tryant.this, prefUtil.getUserId(), moneyEdit.getText().toString(), "5", "", prefUtil.getUserId(), "Android",
                            "api/unionpay.php").alipayGetCash();
                }
            }
        });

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

    @Override
    public void onCashOutDone(String data) {
        // Any exception, including a malformed response, is swallowed without logging.
        try {
            Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
            // Closing on success returns the user to the previous screen.
            finish();

        } catch (Exception e) {

        }
    }

    @Override
    public void onCashOutFailed(String data) {
        try {
            // The screen stays open with the entered amount so the user can retry.
            Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    /**
     * 解析银行卡信息，显示并保存卡号后四位和银行名称
     */
    @Override
    public void onBankInfoLoaded(String data) {
        // Expects data to hold a JSON array; every entry overwrites the shown and stored values,
        // so the last entry wins, and an empty array changes nothing.
        try {
            String gSon = JsonHelper.getString2(data, "data");
            JSONArray jsonArray = new JSONArray(gSon);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                String realName = JsonHelper.getString2(jsonObject.toString(), "real_name");
                Logger.print(tag, "real_name=" + realName);
                String bankNo1 = JsonHelper.getString2(jsonObject.toString(), "bank_no");
                Logger.print(tag, "bank_no=" + bankNo1);
                // Shorter numbers are skipped, keeping the previous digits while the bank name is
                // still updated; e.g. bank_no 1234567890 yields 7890.
                if (bankNo1.length() >= 4) {
                    lastFourDigits = bankNo1.substring(bankNo1.length() - 4, bankNo1.length());
                    cardNoText.setText(lastFourDigits);
                    prefUtil.setBankNo(lastFourDigits);
                }
                // This local bankId is separate from the field of the same name and is only
                // logged; real_name above is likewise only logged.
                String bankId = JsonHelper.getString2(jsonObject.toString(), "bank_id");
                Logger.print(tag, "bank_id=" + bankId);
                bankNameTemp = JsonHelper.getString2(jsonObject.toString(), "bank_name");
                Logger.print(tag, "bank_name1=" + bankNameTemp);
                bankText.setText(bankNameTemp);
                prefUtil.setBankName(bankNameTemp);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBankInfoLoadFailed(String data) {
        try {
            // Failure is only logged, so the cached bank details from preferences remain on
            // screen.
            Logger.print(tag, "message=" + JsonHelper.getString2(data, "message"));
        } catch (Exception e) {

        }
    }

    @Override
    public void onUserDataLoaded(String data) {
        try {
            // The user data itself is not used; only its message is logged.
            Logger.print(tag, "showGetUserDataSuccess message="
                    + JsonHelper.getString2(data, "message"));

        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }

    @Override
    public void onUserDataFailed(String data) {
        try {
            // The server's message is shown, and the withdrawal form stays usable.
            Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }
    }



}
