/*
 * Lets the user enter an amount and an optional note, then returns them to the caller as intent
 * extras. The amount field uses the same sanitizer as the transfer page. It keeps at most two
 * decimals, turns a lone dot into "0." and collapses a leading zero not followed by a dot to "0".
 * On confirm the entries are checked, and accepted ones are sent back with RESULT_OK.
 */
package com.syvevel.im.module.transmoney;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.utils.ToastUtils2;

/**
 * 功能描述：设置金额页面
 */
public class SetMoneyAc extends Activity implements View.OnClickListener {
    private static final String TAG = "SetMoneyAc";
    private ImageView backButton;
    private TextView titleView;
    private EditText moneyEdit;
    private EditText noteEdit;
    private Button sureButton;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        moneyEdit = (EditText) findViewById(R.id.money);
        noteEdit = (EditText) findViewById(R.id.note);
        sureButton = (Button) findViewById(R.id.sure);
        sureButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.yjb_money_get_set_money);
        initViews();
        addMoneyWatcher();
    }

    /**
     * Same watcher as on the transfer page: "3.456" becomes "3.45", "." becomes "0." and "07"
     * becomes "0". Each setText re-enters the watcher with text that then passes unchanged.
     */
    private void addMoneyWatcher() {
        try {
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // 金额最多保留两位小数，"."前补0，去掉多余的前导0
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (s.toString().contains(".")) {
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0,
                                    s.toString().indexOf(".") + 3);
                            moneyEdit.setText(s);
                            moneyEdit.setSelection(s.length());
                        }
                    }
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(2);
                    }

                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            moneyEdit.setText(s.subSequence(0, 1));
                            moneyEdit.setSelection(1);
                            return;
                        }
                    }
                }

                public void afterTextChanged(Editable s) {

                }
            });
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.sure:
                    // A note without an amount is refused. Leaving both fields empty is accepted
                    // and returns both extras as null.
                    if (!TextUtils.isEmpty(noteEdit.getText().toString()) && TextUtils.isEmpty(moneyEdit.getText().toString())) {
                        ToastUtils2.showToast(SetMoneyAc.this, "请输入正确的金额");
                    } else if (!TextUtils.isEmpty(moneyEdit.getText().toString()) && (moneyEdit.getText().toString().equals("0")
                            || moneyEdit.getText().toString().equals("0.")
                            || moneyEdit.getText().toString().equals("0.0")
                            || moneyEdit.getText().toString().equals("0.00"))) {
                        ToastUtils2.showToast(SetMoneyAc.this, "金额最低为0.01元");
                    } else {
                        // The extras go onto this activity's own launching intent, which is then
                        // returned. Empty fields become null so the caller can tell them apart
                        // from entered text.
                        Intent intent = getIntent();
                        intent.putExtra("money", !TextUtils.isEmpty(moneyEdit.getText().toString()) ? moneyEdit.getText().toString() : null);
                        intent.putExtra("note", !TextUtils.isEmpty(noteEdit.getText().toString()) ? noteEdit.getText().toString() : null);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
