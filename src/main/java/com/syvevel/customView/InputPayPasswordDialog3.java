package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevel.im.R;
import com.syvevel.im.bean.ChatMessage;
import com.log.Logger;

/**
 * Shows an amount above a password field. The delete icon closes the dialog.
 */
public class InputPayPasswordDialog3 extends Dialog {

    private static final String TAG = "InputPayPasswordDialog";
    private PayPwdEditText pwdEditText;
    private ImageView deleteButton;
    private Context context;
    private ChatMessage payBean;
    private TextView moneyView;
    private String moneyText;
    private Button cancelButton;

    public InputPayPasswordDialog3(Context context, String money) {
        super(context, android.R.style.Theme_Dialog);
        // This runs outside the try. It must precede setContentView, and a failure here escapes
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        this.payBean = payBean;
        this.context = context;
        // The money string is stored and shown exactly as given, with no formatting.
        this.moneyText = money;
        try {
            View view = View.inflate(context, R.layout.edit_pay_pwd_dialog, null);
            setContentView(view);
            pwdEditText = (PayPwdEditText) view.findViewById(R.id.ppe_pwd);
            pwdEditText.setStyle(R.drawable.edit_num_bg, 6, 0.33f,
                    R.color.color999999, R.color.color999999, 20);
            moneyView = (TextView) view.findViewById(R.id.edit_pay_pwd_money);
            deleteButton = (ImageView) view.findViewById(R.id.edit_pay_pwd_del);
            moneyView.setText(money);
            setupClickListeners();
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }

    /**
     * Exceptions here are logged. If deleteButton is null, the text-finish listener is never
     * attached either.
     */
    private void setupClickListeners() {
        try{
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            pwdEditText.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String str) {
                    Toast.makeText(context, str.replaceAll(".", "*"), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Logger.error(TAG,e.toString());
        }

    }

}
