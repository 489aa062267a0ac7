package com.syvevel.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * First step of resetting the payment password: takes the account's phone number (filled in from
 * the saved account) and hands it to ForgetPayPwdVerificatAc as "edit_tel".
 */
public class ForgetPayPwdAc extends Activity {
    private EditText telEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pay_pwd);
        ImageView backImage = (ImageView) findViewById(R.id.forget_pay_pwd_back);
        telEdit = (EditText) findViewById(R.id.forget_pay_pwd_tel);
        Button nextButton = (Button) findViewById(R.id.forget_pay_pwd_next);
        String phone = YjbApplication.getInstance().getSpUtil().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            telEdit.setText(phone);
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tel = telEdit.getText().toString().trim();
                if (tel.length() < 4) {
                    Toast.makeText(ForgetPayPwdAc.this, R.string.input_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(ForgetPayPwdAc.this, ForgetPayPwdVerificatAc.class);
                intent.putExtra("edit_tel", tel);
                startActivity(intent);
                finish();
            }
        });
    }
}
