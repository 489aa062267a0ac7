/*
 * Binds a payment account from a real name and an account that the user both types in. The confirm
 * tap checks the real name, then the account, shows a non-cancelable loading dialog, and sends
 * both through AlipayInfoPresenter. The BindInfoCallback reply closes the screen on success and
 * keeps it open on error. Both paths dismiss and null the dialog and drop the presenter reference.
 */
package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.Im.AlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

public class SetYjbAlipayAc extends Activity implements BindInfoCallback{

    private ImageView backView;
    private EditText realNameEdit;
    private EditText accountEdit;
    private Button confirmButton;
    private SharePreferenceUtil spUtil;
    private LoadingDialog2 loadingDialog;
    private AlipayInfoPresenter submitPresenter;
    private String logTag = "SetYjbAlipayAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_yjb_alipay);
        backView = (ImageView) findViewById(R.id.set_yjb_alpay_back);
        realNameEdit = (EditText) findViewById(R.id.edit_set_yjb_alpay);
        accountEdit = (EditText) findViewById(R.id.edit_set_yjb_alpay_acc);
        confirmButton = (Button) findViewById(R.id.set_yjb_alpay_com);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // Built here so the first tap can show it without creating one.
        loadingDialog=new LoadingDialog2(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The real name is checked before the account, so with both fields empty only the
                // real-name toast appears.
                if (TextUtils.isEmpty(realNameEdit.getText().toString())) {
                    Toast.makeText(SetYjbAlipayAc.this, getResources().getString(R.string.input_real_name), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                        Toast.makeText(SetYjbAlipayAc.this, getResources().getString(R.string.enter_alipay_account), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // the dialog is released after a failed submit, so a retry needs a new one
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog2(SetYjbAlipayAc.this);
                        }
                        loadingDialog.setMessage(getResources().getString(R.string.submitting));
                        // Not cancelable, so the dialog stays up until onSubmitSuccess or
                        // onSubmitError dismisses it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // Both fields are sent as typed, untrimmed, and the presenter takes the
                        // account before the real name.
                        submitPresenter=new AlipayInfoPresenter(SetYjbAlipayAc.this,spUtil.getUserIdentifier(),
                                accountEdit.getText().toString(),realNameEdit.getText().toString(),spUtil.getUserId(),
                                "Android","api/money.php");
                        submitPresenter.load();
                    }
                }
            }
        });
    }

    @Override
    public void onSubmitSuccess(String result) {
        try {
            Toast.makeText(SetYjbAlipayAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, so the dialog dismissal below still runs.
            finish();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (submitPresenter != null) {
                submitPresenter = null;
            }
        } catch (Exception e) {
            if (submitPresenter != null) {
                submitPresenter = null;
            }
        }
    }

    @Override
    public void onSubmitError(String result) {
        try {
            // On error the screen stays open with its fields kept, so the user can edit them and
            // tap again to resubmit.
            Toast.makeText(SetYjbAlipayAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (submitPresenter != null) {
                submitPresenter = null;
            }
        } catch (Exception e) {
            if (submitPresenter != null) {
                submitPresenter = null;
            }
        }
    }
}
