/*
 * Collects a real name and an account name, checks both are non-empty, and submits them to
 * api/card.php through SetCardAlipayPresenter, together with the stored user identifier and user
 * id. The presenter reference is kept in submitTask until a reply arrives. The LoadingDialog2 from
 * onCreate is shown for the request, then dismissed and set to null by the callback, and a new one
 * is built if the user submits again. A successful reply moves on to YJBCardHelperBindAc, while a
 * failed one leaves the form open.
 */
package com.syvevel.im.module.relevance;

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
import com.syvevel.cardview.YJBCardHelperBindAc;
import com.syvevel.im.Presenter.Im.SetCardAlipayPresenter;
import com.syvevel.im.Presenter.Im.view.SetCardAlipayView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/*
* 绑定支付宝账号
*
* */
public class SetYjbAlipayAc extends Activity implements SetCardAlipayView {

    /**
     * Form for binding an Alipay account. Results come back through SetCardAlipayView's
     * onCardAlipaySet and onSetCardAlipayFailed.
     */
    private ImageView backView;
    private EditText realNameEdit;
    private EditText accountEdit;
    private Button submitButton;
    private SharePreferenceUtil spHelper;
    /**
     * Null once a reply has been handled normally. The submit handler recreates it on demand.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Held from submit until either callback runs. Both the normal and the exception paths set it
     * to null.
     */
    private SetCardAlipayPresenter submitTask;

    private String logTag = "SetYjbAlipayAc";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_yjb_alipay);

        backView = (ImageView) findViewById(R.id.set_yjb_alpay_back);
        realNameEdit = (EditText) findViewById(R.id.edit_set_yjb_alpay);
        accountEdit = (EditText) findViewById(R.id.edit_set_yjb_alpay_acc);
        submitButton = (Button) findViewById(R.id.set_yjb_alpay_com);

        spHelper = YjbApplication.getInstance().getSpUtil();
        progressDialog = new LoadingDialog2(this);

        // Back only finishes. It does not open YJBCardHelperBindAc, unlike a successful submit.
        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //提交申请
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked, and the text is not trimmed, so whitespace alone
                // passes.
                if(TextUtils.isEmpty(realNameEdit.getText().toString())){
                    Toast.makeText(SetYjbAlipayAc.this,getResources().getString(R.string.input_real_name),Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(accountEdit.getText().toString())){
                    Toast.makeText(SetYjbAlipayAc.this,getResources().getString(R.string.enter_alipay_account),Toast.LENGTH_SHORT).show();
                }else {
                    // the dialog is released after a failed submit
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog2(SetYjbAlipayAc.this);
                    }
                    progressDialog.setMessage(getResources().getString(R.string.submitting));
                    // Non-cancelable, so only a callback takes it off the screen.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The account text is passed before the real name.
                    submitTask = new SetCardAlipayPresenter(SetYjbAlipayAc.this,spHelper.getUserIdentifier(), accountEdit.getText().toString(), realNameEdit.getText().toString(),spHelper.getUserId(),"Android","api/card.php");
                    submitTask.load();
                }
            }
        });
    }

    /**
     * 获取申请结果
     * @param str
     */
    @Override
    public void onCardAlipaySet(String str) {
        // Success reply: shows the server "message", opens YJBCardHelperBindAc, finishes, then
        // dismisses and drops the dialog. If anything throws, only submitTask is cleared.
        try {
            Toast.makeText(SetYjbAlipayAc.this, JsonHelper.getString2(str,"message"), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(SetYjbAlipayAc.this, YJBCardHelperBindAc.class));
            // finish() only schedules destruction, so the dialog is still dismissed and released
            // on the next lines.
            finish();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(submitTask != null){
                submitTask = null;
            }
        } catch (Exception e) {
            if(submitTask != null){
                submitTask = null;
            }
        }

    }

    @Override
    public void onSetCardAlipayFailed(String str) {
        // On failure the form stays open with its text, so the user can correct it and submit
        // again.
        try {
            Toast.makeText(SetYjbAlipayAc.this, JsonHelper.getString2(str,"message"), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(submitTask != null){
                submitTask = null;
            }
        } catch (Exception e) {
            // If the toast or dismiss throws, only the presenter reference is dropped, and the
            // dialog field is left as it was.
            if(submitTask != null){
                submitTask = null;
            }
        }

    }
}
