/*
 * Binds a payment account to the user's real name as reported by the server. onCreate disables
 * confirm and starts GetAuthInfoPresenter. onAuthInfoLoaded puts the returned real name into a
 * text view and enables confirm only when that name is non-empty. A confirm tap with a non-empty
 * account shows a non-cancelable dialog. It then submits the account with the displayed real name
 * through AlipayInfoPresenter, whose reply reaches onSubmitSuccess or onSubmitError.
 */
package com.syvevel.im;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.AlipayInfoPresenter;
import com.syvevel.im.Presenter.Im.view.BindInfoCallback;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

public class SetUserAlpayAc extends Activity implements BindInfoCallback, GetAuthInfoCallback {

    private ImageView backView;
    private TextView realNameText;
    private EditText accountEdit;
    private Button confirmButton;

    private SharePreferenceUtil spUtil;
    private LoadingDialog2 loadingDialog;
    private GetAuthInfoPresenter authPresenter;
    private AlipayInfoPresenter submitPresenter;
    private String logTag = "SetUserAlpayAc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_user_alpay);
        backView = (ImageView) findViewById(R.id.set_user_alpay_back);
        realNameText = (TextView) findViewById(R.id.tv_set_user_alpay);
        accountEdit = (EditText) findViewById(R.id.edit_set_user_alpay_acc);
        confirmButton = (Button) findViewById(R.id.set_user_alpay_com);
        confirmButton.setEnabled(false);
        spUtil = YjbApplication.getInstance().getSpUtil();
        // The lookup starts immediately. Until onAuthInfoLoaded supplies a real name, confirm stays
        // disabled.
        authPresenter=new GetAuthInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(),
                "Android","api/user.php");
        authPresenter.execute();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only emptiness is checked, and the account text is sent untrimmed.
                if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                    Toast.makeText(SetUserAlpayAc.this, getResources().getString(R.string.enter_alipay_account), Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog = new LoadingDialog2(SetUserAlpayAc.this);
                    loadingDialog.setMessage(getResources().getString(R.string.submitting));
                    // Not cancelable, so the dialog stays until one of the submit callbacks
                    // dismisses it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // The real name sent is whatever onAuthInfoLoaded put in the label, not text
                    // the user typed.
                    submitPresenter=new AlipayInfoPresenter(SetUserAlpayAc.this,spUtil.getUserIdentifier(),
                            accountEdit.getText().toString(),realNameText.getText().toString(),spUtil.getUserId(),
                            "Android","api/money.php");
                    submitPresenter.load();
                }
            }
        });
    }

    @Override
    public void onSubmitSuccess(String result) {
        try {
            Toast.makeText(SetUserAlpayAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, so the dismissal below still runs.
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
            // After an error the screen stays open with the dialog gone, so the user can correct
            // the account and tap again.
            Toast.makeText(SetUserAlpayAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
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
    public void onAuthInfoLoaded(String listResult) {
        try {
            Logger.log(logTag, "showGetAuthInfoSuccess message=" + JsonHelper.getString2(listResult, "message"));
            String data = JsonHelper.getString2(listResult, "data");
            String realName = JsonHelper.getString2(data, "real_name");
            Logger.log(logTag, "real_name=" + realName);
            realNameText.setText(realName);
            // An empty real_name keeps confirm disabled, so no submit can go out without a name.
            confirmButton.setEnabled(!TextUtils.isEmpty(realName));
            if (authPresenter != null) {
                authPresenter = null;
            }
        } catch (Exception e) {
            if (authPresenter != null) {
                authPresenter = null;
            }
        }
    }

    @Override
    public void onAuthInfoFailed(String listResult) {
        try {
            // A failed lookup is only logged, and confirm stays disabled, so nothing can be
            // submitted from this screen.
            Logger.log(logTag, "showGetAuthInfoError message=" + JsonHelper.getString2(listResult, "message"));
            if (authPresenter != null) {
                authPresenter = null;
            }
        } catch (Exception e) {
            if (authPresenter != null) {
                authPresenter = null;
            }
        }
    }
}
