/*
 * Collects a bank card number, issuing bank, place and branch, then posts them with the stored
 * user identifiers to api/unionpay.php through AddBankInfoPresenter. The bank is picked on
 * AddBankCardListAc, which is started for a result. The place comes from GetProvinceListAc, which
 * is started without one. Bank and place arrive through YjbApplication fields, while the card
 * number leaves in the bank_num extra and comes back in the result's "param". Every onResume asks
 * api/user.php for real-name details. onAuthInfoLoaded keeps the name that the submit call sends,
 * or shows a blocking dialog, depending on the status string.
 */
package com.syvevel.im.module.wallet.bindaccount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.syvevel.im.Presenter.GetAuthInfoPresenter;
import com.syvevel.im.Presenter.Im.AddBankInfoPresenter;
import com.syvevel.im.Presenter.Im.view.BankInfoCallback;
import com.syvevel.im.Presenter.view.GetAuthInfoCallback;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.certification.RealNameEditInfo;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.log.Logger;

/**
 * 添加银行卡Activity
 */

public class AddBankCardInfoAc extends Activity implements BankInfoCallback, GetAuthInfoCallback {

    /**
     * Screen for binding a bank card. The chosen bank and place reach it through YjbApplication
     * fields, not through Intent extras. The list screen writes bank_id and bank_name. This screen
     * reads all five fields in onCreate, the bank ones again when the list screen returns, and
     * sets them back to null when it closes.
     */
    private String logTag = "AddBankCardInfoAc";

    // 返回按钮
    private ImageView backButton;

    // 提示icon
    private ImageView tipButton;

    // 姓名
    private TextView nameText;

    // 银行卡号
    private EditText bankNumInput;

    // 选择发卡银行Layout
    private RelativeLayout bankRow;

    // 卡片类型
    private EditText cardNameInput;

    // 选择开户城市行布局
    private RelativeLayout cityRow;

    // 开户城市
    private EditText cardCityInput;

    // 支行
    private EditText branchInput;

    // 提交
    private Button submitButton;

    //sp
    private SharePreferenceUtil spUtil;

    // 输入的银行卡号
    private String bankNum;

    // 银行名称
    private String bankName;

    // 省 市 地区名称
    private String provinceName, cityName, regionName;

    // 提示框
    private Dialog tipDialog;

    // 真实姓名
    private String realName;

    // 身份证号
    private String idNo;

    // 实名认证状态
    private String realNameStatus;

    // 银行卡类型 或 银行id
    private String cardType, bankId;

    // Loading圈圈
    private LoadingDialog2 loadingDialog;

    // 获取个人信息P
    private GetAuthInfoPresenter userInfoPresenter;

    // 提交银行卡信息P
    private AddBankInfoPresenter bindPresenter;


    /**
     * Wires the views, fills them from the Intent and the YjbApplication fields, starts the first
     * auth request and sets the click handlers. provinceName, cityName and regionName are read
     * only here, so submit sends the place that was present when this instance was created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_unin_account);

        //初始化数据
        spUtil = YjbApplication.getInstance().getSpUtil();
        backButton = (ImageView) findViewById(R.id.cash_unin_account_back);
        nameText = (TextView) findViewById(R.id.cash_unin_account_name);
        tipButton = (ImageView) findViewById(R.id.cash_unin_account_tip);
        bankNumInput = (EditText) findViewById(R.id.cash_unin_account_editbank);
        bankRow = (RelativeLayout) findViewById(R.id.rl_cash_unin_account_bank);
        cardNameInput = (EditText) findViewById(R.id.cash_unin_account_cardname);
        cityRow = (RelativeLayout) findViewById(R.id.rl_cash_unin_account_bankcity);
        cardCityInput = (EditText) findViewById(R.id.cash_unin_account_cardcity);
        branchInput = (EditText) findViewById(R.id.cash_unin_account_branch);
        submitButton = (Button) findViewById(R.id.cash_unin_account_sub);

        // 获取跳转Intent中银行卡号数据
        bankNum = getIntent().getStringExtra("bank_num");
        // A missing extra leaves bankNum null, and TextView.setText treats null as empty text, so
        // the field starts blank rather than showing "null".
        bankNumInput.setText(bankNum);
        // Copies every edit into YjbApplication.bank_num. The watcher is added after the first
        // setText, so that call does not reach it. The later setText calls in this method and in
        // onActivityResult do fire it.
        bankNumInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, not only the changed span, so the shared field
                // always holds the full number, e.g. typing "5" after "62" stores "625".
                YjbApplication.getInstance().bank_num = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // AddBankCardListAc sets these on a pick. If the user leaves it without a pick, they keep
        // the bank chosen earlier, or null if there was none.
        bankId = YjbApplication.getInstance().bank_id;
        bankName = YjbApplication.getInstance().bank_name;
        // A null bankName shows an empty field, so submit then stops at the choose_bank_type check
        // until a bank is picked.
        cardNameInput.setText(bankName);

        Logger.info(logTag,"bankId=" + bankId);

        // 省市区地址名称获取
        provinceName = YjbApplication.getInstance().province_name;
        cityName = YjbApplication.getInstance().city_name;
        regionName = YjbApplication.getInstance().region_name;

        Logger.info(logTag,"regionName=" + regionName);

        // 展示真实姓名信息
        nameText.setText(spUtil.getRealName());

        // 展示省市区信息
        cardCityInput.setText(provinceName + " " + cityName + " " + regionName);

        // Setting the same text again fires the watcher added above, so YjbApplication.bank_num
        // now holds the number from the Intent, or an empty string when there was none.
        bankNumInput.setText(bankNumInput.getText().toString());

        if (TextUtils.isEmpty(provinceName)){

            cardCityInput.setText(getResources().getString(R.string.choose_provinces));
        }

        // onResume sends this same request again after onCreate, so the first launch sends two
        // requests. Each reply runs onAuthInfoLoaded.
        userInfoPresenter = new GetAuthInfoPresenter(this,spUtil.getUserIdentifier(),spUtil.getUserId(), "Android" ,"api/user.php");
        userInfoPresenter.execute();

        // 返回
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // 显示提示信息
        tipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new Dialog is built on every tap and stored in tipDialog. The button's
                // listener reads that field only when clicked, after the assignment below, so it
                // always dismisses the dialog created last.
                View contentView = getLayoutInflater().inflate(R.layout.bank_tip_dialog,null);
                Button tipDialogButton = (Button) contentView.findViewById(R.id.btn_bank_tip);
                tipDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        tipDialog.dismiss();
                    }
                });

                tipDialog = new Dialog(AddBankCardInfoAc.this);
                tipDialog.show();

                // The window is styled after show(); ColorDrawable(0) is a fully transparent
                // colour, which removes the default dialog background behind the inflated layout.
                Window window = tipDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                tipDialog.setContentView(contentView);
            }
        });

        // 发卡银行
        bankRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddBankCardInfoAc.this,AddBankCardListAc.class);
                // Sends the current text rather than the Intent value, so edits made here survive
                // the round trip when onActivityResult writes "param" back into the field.
                intent.putExtra("bank_num",bankNumInput.getText().toString());
                // onActivityResult ignores this request code and the result code. It relies on the
                // list screen always returning an Intent with "param".
                startActivityForResult(intent,0);
            }
        });

        // 开户城市
        cityRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddBankCardInfoAc.this,GetProvinceListAc.class);
                // No result is requested, so nothing in this class reads a reply from
                // GetProvinceListAc; the place is taken only from the shared fields in onCreate.
                intent.putExtra("bank_num",bankNumInput.getText().toString());
                startActivity(intent);
            }
        });

        // 提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and the first failure shows its toast and stops the submit.
                // Number, bank and branch are tested on trimmed text, so an input of only spaces
                // fails. The values sent below are the untrimmed texts.
                if (TextUtils.isEmpty(bankNumInput.getText().toString().trim())){

                    Toast.makeText(AddBankCardInfoAc.this,getResources().getString(R.string.enter_bank_card),Toast.LENGTH_SHORT).show();
                }
                else
                    if (TextUtils.isEmpty(cardNameInput.getText().toString().trim())){

                    Toast.makeText(AddBankCardInfoAc.this,getResources().getString(R.string.choose_bank_type),Toast.LENGTH_SHORT).show();
                }
                else
                    if (TextUtils.isEmpty(provinceName)){

                    Toast.makeText(AddBankCardInfoAc.this,getResources().getString(R.string.choose_card_city),Toast.LENGTH_SHORT).show();
                }
                else
                    if (TextUtils.isEmpty(branchInput.getText().toString().trim().trim())){

                    Toast.makeText(AddBankCardInfoAc.this,getResources().getString(R.string.enter_branch),Toast.LENGTH_SHORT).show();
                }
                else{

                    // A new dialog is made on each submit and kept in loadingDialog, which
                    // onSuccess and onError dismiss when the reply arrives.
                    loadingDialog = new LoadingDialog2(AddBankCardInfoAc.this);
                    loadingDialog.setMessage(getResources().getString(R.string.data_sub));

                    loadingDialog.show();
                    // realName stays null until an auth reply has been parsed. bankId is read in
                    // onCreate and again when the list screen returns; the place names in onCreate.
                    bindPresenter = new AddBankInfoPresenter(AddBankCardInfoAc.this, spUtil.getUserIdentifier(), realName, bankNumInput.getText().toString(),bankId, provinceName, cityName, regionName,
                            branchInput.getText().toString(),spUtil.getUserId(), "Android", "api/unionpay.php");

                    // The reply arrives in onSuccess or onError, and both of them reset the shared
                    // bank and place fields.
                    bindPresenter.fetchData();
                }

            }
        });
    }

    /**
     * 获取用户信息成功(实名认证)
     * @param response 接口返回字符串
     */
    @Override
    public void onAuthInfoLoaded(String response) {

        // Reads the data object of the reply three times and branches on its status string. Status
        // "1" and "4" show a dialog whose button opens RealNameEditInfo, "2" shows one that can
        // only be closed, "3" shows realName, and any other value shows nothing. realName is
        // stored before the branch, so submit uses the last parsed reply whatever its status.
        try {
            Logger.info(logTag,"message=" + JsonHelper.getString2(response,"message"));

            realName = JsonHelper.getString2(JsonHelper.getString2(response,"data"),"real_name");
            idNo = JsonHelper.getString2(JsonHelper.getString2(response,"data"),"id_no");
            realNameStatus = JsonHelper.getString2(JsonHelper.getString2(response,"data"),"status");
            // Comparing from the literal side means a null status does not throw; it matches no
            // branch and falls through to the presenter reset.
            if ("1".equals(realNameStatus)) {
                // 提示并跳转实名认证页面
                View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog,null);
                Button tipDialogButton = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog);
                // Each reply builds its own dialog, so a status still at "1" after returning from
                // RealNameEditInfo brings up a fresh one through onResume.
                final Dialog realNameDialog = new Dialog(this);

                Window window = realNameDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                realNameDialog.setContentView(contentView);
                // With cancelable off, neither the Back key nor a touch outside closes the dialog;
                // only its button does.
                realNameDialog.setCancelable(false);
                realNameDialog.show();
                tipDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(AddBankCardInfoAc.this,RealNameEditInfo.class));
                        realNameDialog.dismiss();
                    }
                });

                // Returning here skips the presenter reset below; onResume assigns a new presenter
                // anyway on the next return to the screen.
                return;
            }else if("2".equals(realNameStatus)){
                // 仅提示
                View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog2,null);
                Button tipDialogButton = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog2);
                final Dialog reviewedDialog = new Dialog(this);

                Window window = reviewedDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                reviewedDialog.setContentView(contentView);
                reviewedDialog.setCancelable(false);
                reviewedDialog.show();
                tipDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        reviewedDialog.dismiss();
                    }
                });

                return;
            }else if("3".equals(realNameStatus)){
                // 展示真实姓名信息
                nameText.setText(realName);

                Logger.info(logTag,"real_name=" + realName);

            }else if("4".equals(realNameStatus)){
                // 提示并跳转实名认证页面重新填写
                View contentView = getLayoutInflater().inflate(R.layout.cash_unin_realname_dialog3,null);
                Button tipDialogButton = (Button) contentView.findViewById(R.id.cash_unin_realname_dialog3);
                final Dialog realNameEditDialog = new Dialog(this);

                Window window = realNameEditDialog.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(params);
                realNameEditDialog.setContentView(contentView);
                realNameEditDialog.setCancelable(false);
                realNameEditDialog.show();
                tipDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(AddBankCardInfoAc.this,RealNameEditInfo.class));
                        realNameEditDialog.dismiss();
                    }
                });

                return;
            }

            // Releases the finished presenter once a reply with a status other than "1", "2" or
            // "4" has been handled.
            if (null != userInfoPresenter){
                userInfoPresenter = null;
            }
        }
        catch (Exception e) {

            // A parsing exception keeps whatever realName, idNo and realNameStatus were set before
            // it and shows nothing to the user.
            if (null != userInfoPresenter){
                userInfoPresenter = null;
            }
        }
    }

    /**
     * 获取用户信息失败(实名认证)
     * @param error 接口返回信息
     */
    @Override
    public void onAuthInfoFailed(String error) {
        // Only logs the message field and drops the presenter; realName keeps its earlier value,
        // which is null if no reply has been parsed yet.
        try {
            Logger.info(logTag,"showGetAuthInfoError message=" + JsonHelper.getString2(error,"message"));

            if (null != userInfoPresenter){
                userInfoPresenter = null;
            }
        } catch (Exception e) {

            if (null != userInfoPresenter){
                userInfoPresenter = null;
            }
        }
    }

    /**
     * 提交银行卡信息成功回调
     * @param message 接口返回消息
     */
    @Override
    public void onSuccess(String message) {
        // Shows the server's message and closes the screen, then resets the five shared fields so
        // the next visit starts with no bank or place. If parsing throws before finish(), the
        // catch branch does the same reset but leaves the screen open.
        try {
            loadingDialog.dismiss();
            Toast.makeText(AddBankCardInfoAc.this,JsonHelper.getString2(message,"message"),Toast.LENGTH_SHORT).show();
            Logger.info(logTag,"message=" + JsonHelper.getString2(message,"message"));

            // finish() only schedules the close, so the lines after it still run; onDestroy later
            // sets the same fields to null again.
            finish();
            YjbApplication.getInstance().bank_id = null;
            YjbApplication.getInstance().bank_name = null;
            YjbApplication.getInstance().province_name = null;
            YjbApplication.getInstance().city_name = null;
            YjbApplication.getInstance().region_name = null;

            if (null != bindPresenter){
                bindPresenter = null;
            }
        } catch (Exception e) {
            loadingDialog.dismiss();
            YjbApplication.getInstance().bank_id = null;
            YjbApplication.getInstance().bank_name = null;
            YjbApplication.getInstance().province_name = null;
            YjbApplication.getInstance().city_name = null;
            YjbApplication.getInstance().region_name = null;
            if (null != bindPresenter){
                bindPresenter = null;
            }
        }

    }

    @Override
    public void onError(String message) {
        // Keeps the screen open after a failed bind. The shared fields are reset, but bankId,
        // bankName and the place names held by this instance stay, so a retry sends the same
        // values.
        try {
            loadingDialog.dismiss();
            Toast.makeText(AddBankCardInfoAc.this,JsonHelper.getString2(message,"message"),Toast.LENGTH_SHORT).show();

            YjbApplication.getInstance().bank_id = null;
            YjbApplication.getInstance().bank_name = null;
            YjbApplication.getInstance().province_name = null;
            YjbApplication.getInstance().city_name = null;
            YjbApplication.getInstance().region_name = null;

            if (null != bindPresenter){
                bindPresenter = null;
            }
        } catch (Exception e) {
            // If reading the message throws, no toast appears, but the dialog is still closed and
            // the same reset is done.
            loadingDialog.dismiss();

            YjbApplication.getInstance().bank_id = null;
            YjbApplication.getInstance().bank_name = null;
            YjbApplication.getInstance().province_name = null;
            YjbApplication.getInstance().city_name = null;
            YjbApplication.getInstance().region_name = null;

            if (null != bindPresenter){
                bindPresenter = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the number is taken from the result. "param" is the number this screen passed in,
        // echoed back. The bank id and name are read from the shared fields together.
        Bundle bd = data.getExtras();
        String textMsg = bd.getString("param");
        // setText fires the watcher from onCreate, so YjbApplication.bank_num also receives the
        // returned number.
        bankNumInput.setText(textMsg);

        bankName = YjbApplication.getInstance().bank_name;
        cardNameInput.setText(bankName);
        // If the list screen closed without a pick, these are the values it left untouched, so the
        // name shown and the id sent stay a matching pair.
        bankId = YjbApplication.getInstance().bank_id;
    }

    /**
     * Resets the five shared fields after any way of leaving; YjbApplication.bank_num is the only
     * shared field left as it was.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        YjbApplication.getInstance().bank_id = null;
        YjbApplication.getInstance().bank_name = null;
        YjbApplication.getInstance().province_name = null;
        YjbApplication.getInstance().city_name = null;
        YjbApplication.getInstance().region_name = null;
    }

    /**
     * Runs after onCreate and on every return to this screen, e.g. from RealNameEditInfo or either
     * picker, so the auth status is checked again each time. The new presenter replaces any one
     * still held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userInfoPresenter = new GetAuthInfoPresenter(this, spUtil.getUserIdentifier(), spUtil.getUserId(), "Android",
                "api/user.php");
        userInfoPresenter.execute();
    }

    /**
     * 监听按键返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A first press of Back closes the screen and consumes the event; repeats from a held key
        // (getRepeatCount() above zero) go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
