/*
 * Form for binding a withdrawal bank card. The user types a real name, card number and branch,
 * picks a bank and a region on other screens, and submits everything through SetCardBankPresenter.
 * Bank and region choices arrive through fields on the YjbApplication instance (bank_id1,
 * bank_name1, province_name1, city_name1, region_name1), which onCreate copies into this
 * activity's own fields. The card number is pushed into bank_num1 on every edit. The presenter
 * answers through onCardBankSet or onSetCardBankFailed, and both callbacks and onDestroy set the
 * five bank and region globals back to null.
 */
package com.syvevel.im.module.relevance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.cardview.YJBCardHelperBindAc;
import com.syvevel.im.Presenter.Im.SetCardBankPresenter;
import com.syvevel.im.Presenter.Im.view.SetCardBankView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/*
 * 绑定提现银行卡地页面
 *
 */
public class SetCardBankAc extends Activity implements SetCardBankView {
    private ImageView backView;
    private EditText realNameEdit;
    private EditText bankNumEdit;//银行卡号
    private RelativeLayout bankTypeLayout;//选择银行类型
    private EditText bankNameEdit;
    private RelativeLayout bankCityLayout;//选择城市
    private EditText cityEdit;
    private EditText branchEdit;//具体支行
    private Button submitButton;
    private SharePreferenceUtil spHelper;
    /**
     * Id of the chosen bank, copied from bank_id1 in onCreate and again in onActivityResult.
     * Submit validation looks at the bank name text, not at this value.
     */
    private String bank_id;
    private String bank_name;
    /**
     * The three region parts are copied from the globals only in onCreate. province_name alone
     * decides whether the region counts as chosen when submitting.
     */
    private String city_name;
    private String province_name;
    private String region_name;
    /**
     * A new dialog is built on each valid submit and dismissed by whichever callback answers.
     */
    private LoadingDialog2 progressDialog;
    /**
     * Set on each valid submit and dropped again by the callbacks.
     */
    private SetCardBankPresenter submitTask;
    private String bank_num;
    private String real_name;
    private String bank_branch;

    private String logTag = "SetCardBankAc";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_card_bank);

        backView = (ImageView) findViewById(R.id.set_card_bank_back);
        realNameEdit = (EditText) findViewById(R.id.set_card_bank_realname);
        bankNumEdit = (EditText) findViewById(R.id.set_card_editbank);
        bankTypeLayout = (RelativeLayout) findViewById(R.id.rl_set_card_bank_type);
        bankNameEdit = (EditText) findViewById(R.id.set_card_bank_cardname);
        bankCityLayout = (RelativeLayout) findViewById(R.id.rl_set_card_bank_bankcity);
        cityEdit = (EditText) findViewById(R.id.set_card_bank_cardcity);
        branchEdit = (EditText) findViewById(R.id.set_card_bank_branch);
        submitButton = (Button) findViewById(R.id.set_card_bank_sub);

        spHelper = YjbApplication.getInstance().getSpUtil();

        Intent intent = getIntent();
        // These are the same three keys this screen puts on the bank and region picker intents, so
        // the typed values are restored when the form is started with them.
        bank_num = intent.getStringExtra("bank_num");
        real_name = intent.getStringExtra("real_name");
        bank_branch = intent.getStringExtra("bank_branch");

        bankNumEdit.setText(bank_num);
        realNameEdit.setText(real_name);
        branchEdit.setText(bank_branch);

        //同步银行卡号到全局
        bankNumEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                //give the value downward from textChanged.
               YjbApplication.getInstance().bank_num1 = s.toString();

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // If no bank has been picked yet, these globals hold whatever was last set, or null after
        // a previous screen cleared them.
        bank_id = YjbApplication.getInstance().bank_id1;
        bank_name = YjbApplication.getInstance().bank_name1;
        bankNameEdit.setText(bank_name);

        Logger.log(logTag, "bankId=" + bank_id);
        province_name = YjbApplication.getInstance().province_name1;
        city_name = YjbApplication.getInstance().city_name1;
        region_name = YjbApplication.getInstance().region_name1;

        Logger.log(logTag, "regionName=" + region_name);
        // The parts are joined with single spaces, e.g. "A", "B", "C" gives "A B C". When the
        // province is empty, the joined text is replaced by the choose-province prompt just below.
        cityEdit.setText(province_name + " " + city_name + " " + region_name);
        bankNumEdit.setText(bankNumEdit.getText().toString());//re-set the text so the watcher records it
        // The prompt is only display text. Submit checks province_name itself, so the prompt never
        // passes as a chosen region.
        if (TextUtils.isEmpty(province_name)) {
            cityEdit.setText(getResources().getString(R.string.choose_provinces));
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bankTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks the bank picker. Its reply is handled in onActivityResult,
                // which does not inspect the request or result code.
                Intent intent = new Intent(SetCardBankAc.this, GetBankListAc.class);
                intent.putExtra("real_name", realNameEdit.getText().toString());
                intent.putExtra("bank_num", bankNumEdit.getText().toString());
                intent.putExtra("bank_branch", branchEdit.getText().toString());
                startActivityForResult(intent, 0);
            }
        });
        //设置银行卡省市
        bankCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without asking for a result, so any region chosen there reaches this
                // form only through the globals read in onCreate.
                Intent intent = new Intent(SetCardBankAc.this, GetProvinceListCardAc.class);
                intent.putExtra("real_name", realNameEdit.getText().toString());
                intent.putExtra("bank_num", bankNumEdit.getText().toString());
                intent.putExtra("bank_branch", branchEdit.getText().toString());
                startActivity(intent);
            }
        });
        //提交绑定凭证
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: name, card number, bank name, province, branch. The
                // first one that fails shows its toast and stops the submit. The text fields are
                // trimmed first, so input of only spaces is rejected.
                if (TextUtils.isEmpty(realNameEdit.getText().toString().trim())) {
                    Toast.makeText(SetCardBankAc.this, getResources().getString(R.string.input_real_name), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(bankNumEdit.getText().toString().trim())) {
                    Toast.makeText(SetCardBankAc.this, getResources().getString(R.string.enter_bank_card), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
                    Toast.makeText(SetCardBankAc.this,getResources().getString(R.string.choose_bank_type),Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(province_name)) {
                    Toast.makeText(SetCardBankAc.this, getResources().getString(R.string.choose_card_city), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(branchEdit.getText().toString().trim().trim())) {
                    Toast.makeText(SetCardBankAc.this, getResources().getString(R.string.enter_branch), Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog = new LoadingDialog2(SetCardBankAc.this);
                    progressDialog.setMessage(getResources().getString(R.string.data_sub));
                    progressDialog.show();
                    // Name, card number and branch are sent untrimmed, even though the checks
                    // above trim them. bank_id comes from the bank picked (onActivityResult), the
                    // region parts from the copies taken in onCreate.
                    submitTask = new SetCardBankPresenter(SetCardBankAc.this, spHelper.getUserIdentifier(), realNameEdit.getText().toString(), bankNumEdit.getText().toString(), bank_id, province_name, city_name, region_name, branchEdit.getText().toString(), spHelper.getUserId(), "Android", "api/card.php");
                    // load() sends the request, and the reply comes back on onCardBankSet or
                    // onSetCardBankFailed.
                    submitTask.load();
                }
            }
        });
    }
    //接收从银行列表选完后返回的数据
    protected  void onActivityResult(int reqCode, int resultCode, Intent data){
        // The picker's "param" extra overwrites the card number field, and through the watcher
        // bank_num1 too. "bankName" fills the bank name field. bank_id is re-read from bank_id1
        // rather than taken from the returned extras.
        Bundle bundle = data.getExtras();
        //获得返回的数据
        String userName = bundle.getString("param");
        bankNumEdit.setText(userName);
        bank_name = bundle.getString("bankName");
        bank_id = YjbApplication.getInstance().bank_id1;
        bankNameEdit.setText(bank_name);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these means a later bind screen starts with no bank or region chosen. bank_num1
        // is left as it is.
        YjbApplication.getInstance().bank_id1 = null;
        YjbApplication.getInstance().bank_name1 = null;
        YjbApplication.getInstance().province_name1 = null;
        YjbApplication.getInstance().city_name1 = null;
        YjbApplication.getInstance().region_name1 = null;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event finishes the screen. Repeated events go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取绑定结果
     *
     * @param str
     */
    @Override
    public void onCardBankSet(String str) {
        // This is the SetCardBankView callback for a successful reply. Its String parameter makes
        // it a different method from the lifecycle onStart(). It shows the server "message", opens
        // YJBCardHelperBindAc and finishes. If anything throws, the dialog is still dismissed and
        // the globals cleared, but nothing navigates.
        try {
            progressDialog.dismiss();
            Toast.makeText(SetCardBankAc.this, JsonHelper.getString2(str,"message"), Toast.LENGTH_SHORT).show();
            Logger.log(logTag, "message="+JsonHelper.getString2(str,"message"));
            startActivity(new Intent(SetCardBankAc.this, YJBCardHelperBindAc.class));
            finish();
            // finish() only schedules destruction, so these lines still run afterwards, and
            // onDestroy clears the same globals again.
            YjbApplication.getInstance().bank_id1 = null;
            YjbApplication.getInstance().bank_name1 = null;
            YjbApplication.getInstance().province_name1 = null;
            YjbApplication.getInstance().city_name1 = null;
            YjbApplication.getInstance().region_name1 = null;
            if(submitTask != null){
                submitTask = null;
            }
        } catch (Exception e) {
            // Runs if the message lookup, the toast or the navigation throws. The screen then
            // stays open with the dialog gone.
            progressDialog.dismiss();
            YjbApplication.getInstance().bank_id1 = null;
            YjbApplication.getInstance().bank_name1 = null;
            YjbApplication.getInstance().province_name1 = null;
            YjbApplication.getInstance().city_name1 = null;
            YjbApplication.getInstance().region_name1 = null;
            if(submitTask != null){
                submitTask = null;
            }
        }

    }

    @Override
    public void onSetCardBankFailed(String str) {
        // This is the SetCardBankView callback for a failed reply. The screen stays open so the
        // user can resubmit. The globals are cleared, but bank_id and province_name keep their
        // copies, so a second submit still passes validation.
        try {
            progressDialog.dismiss();
            Toast.makeText(SetCardBankAc.this, JsonHelper.getString2(str,"message"), Toast.LENGTH_SHORT).show();
            // The globals are cleared here too, so picking the bank or region again on another
            // screen writes fresh values.
            YjbApplication.getInstance().bank_id1 = null;
            YjbApplication.getInstance().bank_name1 = null;
            YjbApplication.getInstance().province_name1 = null;
            YjbApplication.getInstance().city_name1 = null;
            YjbApplication.getInstance().region_name1 = null;
            if(submitTask != null){
                submitTask = null;
            }
        } catch (Exception e) {
            progressDialog.dismiss();
            YjbApplication.getInstance().bank_id1 = null;
            YjbApplication.getInstance().bank_name1 = null;
            YjbApplication.getInstance().province_name1 = null;
            YjbApplication.getInstance().city_name1 = null;
            YjbApplication.getInstance().region_name1 = null;
            if(submitTask != null){
                submitTask = null;
            }
        }
    }
}
