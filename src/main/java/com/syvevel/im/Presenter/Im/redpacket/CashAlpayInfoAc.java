/*
 * Form that binds a real name and Alipay account before withdrawing: commit validates both fields,
 * then submits them via AlipayInfoPresenter. On success it opens CashAccountAc1 with the amount it
 * was given and the entered values, then finishes; on error it shows the server message and stays
 * open for correction.
 */
package com.syvevel.im.Presenter.Im.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.AlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;

public class CashAlpayInfoAc extends Activity implements BindInfoCallback {
    private String tag = "CashAlpayInfoAc";
    private ImageView backButton;
    private EditText nameEdit;
    private EditText accountEdit;
    private Button commitButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_alpay_info);
        backButton = (ImageView) findViewById(R.id.cash_alpay_info_back);
        nameEdit = (EditText) findViewById(R.id.cash_alpay_info_name);
        accountEdit = (EditText) findViewById(R.id.cash_alpay_info_account);
        commitButton= (Button)findViewById(R.id.cash_alpay_info_commit);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Nothing is sent unless both trimmed fields are non-empty.
                    if (validateInput()) {
                        // Argument order is identifier, account, name, user id, platform,
                        // endpoint; both inputs are trimmed before sending.
                        new AlipayInfoPresenter(CashAlpayInfoAc.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), accountEdit.getText().toString().trim(),
                                nameEdit.getText().toString().trim(), YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php").load();
                    }
                } catch (Exception e) {
                    Logger.print(tag, e.toString());
                }
            }
        });
    }


    /**
     * Name is checked before account, so only one toast shows per tap; for example a name of only
     * spaces trims to empty and triggers the name message. Any exception leaves the result false
     * and blocks submission.
     */
    private boolean validateInput() {
        boolean flag = false;
        try {
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                Toast.makeText(this, "支付宝账号不能为空", Toast.LENGTH_SHORT).show();
            } else {
                flag = true;
            }
        } catch (Exception e) {
            Logger.print(tag, e.toString());
        }

        return flag;
    }


    @Override
    public void onSubmitSuccess(String data) {
        try {
            Intent intent = new Intent(this, CashAccountAc1.class);
            intent.putExtra("totalmoney",getIntent().getStringExtra("totalmoney"));
            // Values are re-read from the fields rather than the response, so the next screen gets
            // whatever the fields hold when this callback runs.
            intent.putExtra("alipay", accountEdit.getText().toString().trim());
            intent.putExtra("real_name", nameEdit.getText().toString().trim());
            startActivity(intent);
            finish();
        } catch (Exception e) {
           Logger.print(tag,e.toString());
        }
    }

    @Override
    public void onSubmitError(String data) {
        try {
            // The form stays open so the user can correct the input and commit again.
            Toast.makeText(this, JsonHelper.getString2(data, "message"), Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Logger.print(tag,e.toString());
        }
    }
}
