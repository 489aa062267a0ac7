/*
 * Converts energy to a bound card. onCreate requests the exchange ratio once, and onResume
 * re-queries the bound card on every return to the screen. The amount watcher switches between the
 * tip and the oil estimate and recolors the submit button. Submitting an amount of at least 10000
 * starts a pay-password check, and its failure codes drive the next step: lock dialogs (201, 202),
 * setting a pay password (500), or the EnergyTransPayDialog (501). Each presenter field is dropped
 * after its callback runs, and loadingDialog is cleared by whichever pay-password callback
 * arrives.
 */
package com.syvevel.im.module.energytransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.belvezo.init.BindCardAc;
import com.syvevel.customView.EnergyTransPayDialog;
import com.syvevel.im.ForgetPayPwdAc;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.EnergyTransToCardOilPresenter;
import com.syvevel.im.Presenter.Im.GetCardWifiInfoPresenter;
import com.syvevel.im.Presenter.Im.redpacket.SetPayPwdActivity;
import com.syvevel.im.Presenter.Im.view.GetCardWifiInfoView;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.EnergyTransToCardOilView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * 能量转到卡页面
 */
public class EnergyTransferToCardAc extends Activity implements CheckPayPwdView, EnergyTransToCardOilView,GetCardWifiInfoView {
    /**
     * Each presenter reports through the handler interfaces. onEnergyTransToCardOilDone and
     * onEnergyTransToCardOilFailed answer the exchange-ratio request. onCardWifiInfoLoaded and
     * onCardWifiInfoFailed answer the card request. onPayPwdChecked and onFailure answer the
     * pay-password check.
     */
    private String tag = "EnergyTransferToCardAc";
    private ImageView backButton;
    private TextView  nameText;
    private ImageView headImage;
    private EditText  amountEdit;
    private TextView  oilText;
    private Button    submitButton;
    private TextView   tipText;
    private LinearLayout oilLayout;

    private SharePreferenceUtil    spUtil;
    /**
     * Holds the bind-card dialog. It is reassigned each time a card callback shows one, and its
     * click handlers dismiss it through this field.
     */
    private Dialog                 dialog;
    private GetCardWifiInfoPresenter cardPresenter;//获取卡信息
    /**
     * Stays null until onEnergyTransToCardOilDone stores exc_val. It is kept as a string and parsed again on every
     * amount change.
     */
    private String                 excValue;//兑换比例
    /**
     * Created only in onCreate, so the ratio is fetched once per activity instance and not on
     * resume.
     */
    private EnergyTransToCardOilPresenter propertyPresenter;

    /**
     * A new presenter is created on each valid submit click, so repeated clicks each start a
     * separate check.
     */
    private CheckPayPwdPresenter transferPresenter;

    /**
     * Stays null when no network was found at submit time, which is why both pay-password
     * callbacks check it before dismissing.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Kept in a field so its OnDoneListener can dismiss the same instance.
     */
    private com.syvevel.customView.EnergyTransPayDialog confirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.energy_transfer_to_card);
        backButton = (ImageView) findViewById(R.id.entrans_to_card_back);
        nameText = (TextView) findViewById(R.id.entrans_to_card_name);
        headImage = (ImageView) findViewById(R.id.entrans_to_card_head);
        amountEdit = (EditText) findViewById(R.id.entrans_to_card_num);
        oilText = (TextView) findViewById(R.id.entrans_to_card_oil);
        submitButton = (Button) findViewById(R.id.entrans_to_card_sub);
        tipText = (TextView) findViewById(R.id.entrans_to_card_tip);
        oilLayout = (LinearLayout) findViewById(R.id.lin_entrans_to_card_oil);
        spUtil = YjbApplication.getInstance().getSpUtil();
        headImage.setImageResource(R.drawable.energy_transfer_card_head);
        // If this request fails, excValue stays null and the oil text is never filled in, though
        // submit still works.
        propertyPresenter = new EnergyTransToCardOilPresenter(this,
                spUtil.getUserIdentifier(), spUtil.getUserId(), "Android",
                "api/property.php");
        propertyPresenter.energyTransToCardOil();//能量转卡的兑换比例

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Visibility is decided from amountEdit's text, while the product below uses s.
                // Both hold the same content during this callback.
                if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                    tipText.setVisibility(View.VISIBLE);
                    // The amount text must parse as a float. At 10000 or more, the oil estimate is
                    // shown once excValue has arrived through onEnergyTransToCardOilDone.
                    if (Float.valueOf(amountEdit.getText().toString().trim()) >= 10000) {
                        oilLayout.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.GONE);
                        submitButton.setBackgroundResource(R.drawable.btn_onclick_orange);
                        if (!TextUtils.isEmpty(excValue)) {
                            // BigDecimal.valueOf goes through Double.toString, so a ratio of "0.1"
                            // stays 0.1 rather than the long binary expansion new BigDecimal(0.1)
                            // would give.
                            BigDecimal num = BigDecimal.valueOf(Double.valueOf(excValue));
                            BigDecimal s1 = BigDecimal.valueOf(Double.valueOf(s.toString().trim()));
                            // The estimate is ratio times amount. For example, exc_val "0.5" and
                            // amount 20000 give "10000.00个". The product is shown in plain form.
                            oilText.setText(num.multiply(s1).toPlainString() + "个");
                        }
                    } else {
                        // Below 10000, the estimate row is hidden but oilText keeps its last
                        // value. That stale text is what a later 501 dialog would read if the
                        // amount were raised without passing through this branch again.
                        submitButton.setBackgroundResource(R.drawable.btn_gray_normal);
                        oilLayout.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The tip is set to GONE and then to VISIBLE, so an empty field ends with the
                    // tip shown.
                    tipText.setVisibility(View.GONE);
                    submitButton.setBackgroundResource(R.drawable.btn_gray_normal);
                    oilLayout.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnergyTransferToCardAc.this.finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs an amount of at least 10000. The gray background below 10000
                // does not disable the button.
                if (!TextUtils.isEmpty(amountEdit.getText().toString())
                        && Float.valueOf(amountEdit.getText().toString().trim()) >= 10000) {
                    // Only the loading dialog depends on the network check. The pay-password
                    // request below is started either way, and a send failure comes back through
                    // onFailure.
                    if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
                        loadingDialog = new LoadingDialog2(EnergyTransferToCardAc.this);
                        loadingDialog.setMessage("正在加载,请稍后...");
                        loadingDialog.setCancelable(true);
                        loadingDialog.show();
                    }
                    transferPresenter = new CheckPayPwdPresenter(EnergyTransferToCardAc.this,
                            YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                            "",
                            YjbApplication.getInstance().getSpUtil().getUserId(),
                            "Android",
                            "api/money.php");
                    transferPresenter.checkPayPwd();
                }
            }
        });
    }

    /**
     * A bind_card_no of "0" is shown as-is in nameText and also opens the bind-card dialog. The
     * dialog is shown before its content is set, and the transparent window background lets the
     * inflated layout supply its own look.
     */
    @Override
    public void onCardWifiInfoLoaded(String data) {
        try {
            Logger.d(tag, "showGetCardWifiInfoSuccess message=" + JsonHelper.getString2(data, "message"));
            String dataStr = JsonHelper.getString2(data, "data");
            String bind_card_no = JsonHelper.getString2(dataStr, "bind_card_no");
            nameText.setText(bind_card_no);
            if ("0".equals(bind_card_no)) {
                View dialogView = getLayoutInflater().inflate(R.layout.energy_transfer_tocard_dialog, null);
                Button dialogCancelButton = (Button) dialogView.findViewById(R.id.energy_tocard_dialog_cancel);
                Button dialogSubButton = (Button) dialogView.findViewById(R.id.energy_tocard_dialog_submit);
                dialog = new Dialog(EnergyTransferToCardAc.this);
                // Not cancelable, so only its two buttons close it. Cancel also finishes the
                // activity, while submit opens BindCardAc, and onResume re-checks the card on
                // return.
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(dialogView);
                dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EnergyTransferToCardAc.this.finish();
                    }
                });
                dialogSubButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(EnergyTransferToCardAc.this, BindCardAc.class));
                        dialog.dismiss();
                    }
                });

            }
            // The presenter is dropped whether parsing succeeded or threw, so each onResume starts
            // from a fresh instance.
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        }
    }

    /**
     * Only code "500" opens the same bind-card dialog as an unbound card. Any other error is just
     * logged and leaves the screen usable.
     */
    @Override
    public void onCardWifiInfoFailed(String err) {
        try {
            Logger.d(tag,"showGetCardWifiInfoError message="+JsonHelper.getString2(err, "message"));
            String code = JsonHelper.getString2(err, "code");
            if ("500".equals(code)) {
                View dialogView = getLayoutInflater().inflate(R.layout.energy_transfer_tocard_dialog, null);
                Button dialogCancelButton = (Button) dialogView.findViewById(R.id.energy_tocard_dialog_cancel);
                Button dialogSubButton = (Button) dialogView.findViewById(R.id.energy_tocard_dialog_submit);
                dialog = new Dialog(EnergyTransferToCardAc.this);
                dialog.setCancelable(false);
                dialog.show();
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.setAttributes(lp);
                dialog.setContentView(dialogView);
                dialogCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        EnergyTransferToCardAc.this.finish();
                    }
                });
                dialogSubButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(EnergyTransferToCardAc.this, BindCardAc.class));
                        dialog.dismiss();
                    }
                });
            }
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cardPresenter != null) {
                cardPresenter = null;
            }
        }
    }



    /**
     * Only the loading dialog is cleared here. A successful check leads to no further step in this
     * activity, so the transfer flow continues only through the codes handled in onFailure.
     */
    @Override
    public void onPayPwdChecked(String data) {
        try {

            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onFailure(String err) {
        try {
            Logger.d(tag, "showCheckPayPwdError message=" + JsonHelper.getString2(err, "message"));
            // A raw error containing "sendError" means the request itself failed. The user gets a
            // timeout toast and no code parsing happens.
            if (!TextUtils.isEmpty(err) && err.contains("sendError")) {
                Toast.makeText(EnergyTransferToCardAc.this.getApplicationContext(), "网络请求超时，请重试", Toast.LENGTH_SHORT).show();
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else {
                String code = JsonHelper.getString2(err, "code");
                // If the error carries no code, code is null, and this comparison throws into the
                // outer catch, which still clears the loading dialog.
                if (code.equals("201")) {

                    View mView = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView mTv = (TextView) mView.findViewById(R.id.tv_check_paypwd_dialog);
                    Button cancel = (Button) mView.findViewById(R.id.check_paypwd_dialog_edit);
                    Button conf = (Button) mView.findViewById(R.id.check_paypwd_dialog_forget);
                    mTv.setText("支付密码输入错误过多账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    cancel.setText("取消");
                    // Cancelable by default, unlike the bind-card dialog. The forget button opens
                    // ForgetPayPwdAc without dismissing this dialog.
                    final Dialog payDialog = new Dialog(EnergyTransferToCardAc.this);
                    payDialog.show();
                    Window tmpWindow = payDialog.getWindow();
                    WindowManager.LayoutParams lp = tmpWindow.getAttributes();
                    tmpWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    tmpWindow.setGravity(Gravity.CENTER);
                    tmpWindow.setAttributes(lp);
                    payDialog.setContentView(mView);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payDialog.dismiss();
                        }
                    });
                    conf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(EnergyTransferToCardAc.this, ForgetPayPwdAc.class));
                        }
                    });
                }
                if (code.equals("202")) {
                    // Same dialog as 201 with a different message stating that five wrong attempts
                    // locked the account.
                    View mView = getLayoutInflater().inflate(R.layout.check_pay_pwd_dialog, null);
                    TextView mTv = (TextView) mView.findViewById(R.id.tv_check_paypwd_dialog);
                    Button cancel = (Button) mView.findViewById(R.id.check_paypwd_dialog_edit);
                    Button conf = (Button) mView.findViewById(R.id.check_paypwd_dialog_forget);
                    mTv.setText("支付密码输入不正确，已错误5次，账户已被锁定，明天会自动解锁；您也可以点击忘记密码按钮，通过重置密码来立即解锁");
                    cancel.setText("取消");
                    final Dialog payDialog = new Dialog(EnergyTransferToCardAc.this);
                    payDialog.show();
                    Window tmpWindow = payDialog.getWindow();
                    WindowManager.LayoutParams lp = tmpWindow.getAttributes();
                    tmpWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    tmpWindow.setGravity(Gravity.CENTER);
                    tmpWindow.setAttributes(lp);
                    payDialog.setContentView(mView);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payDialog.dismiss();
                        }
                    });
                    conf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(EnergyTransferToCardAc.this, ForgetPayPwdAc.class));
                        }
                    });
                }
                // Code 500 sends the user to SetPayPwdActivity to create a pay password before a
                // transfer can go on.
                if (code.equals("500")) {
                    startActivity(new Intent(this, SetPayPwdActivity.class));
                }
                if (code.equals("501")) {
                    // Code 501 opens the pay dialog with the typed amount and the current oil
                    // text. Submit only runs from 10000 up, where that text is the estimate once
                    // the ratio has arrived.
                    confirmDialog =new EnergyTransPayDialog(EnergyTransferToCardAc.this,amountEdit.getText().toString(),"","","2",oilText.getText().toString());
                    confirmDialog.setResultListener(new EnergyTransPayDialog.OnDoneListener(){

                        @Override
                        public void onDone() {
                            confirmDialog.dismiss();
                        }
                    });

                    confirmDialog.show();

                }
                // Runs after every code, including unrecognized ones, so the loading dialog never
                // outlives the check.
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }



    /**
     * Runs after onCreate and again after returning from BindCardAc or the password screens, so
     * the bound-card state is refreshed each time. Construction errors are only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            cardPresenter = new GetCardWifiInfoPresenter(this,
                    YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                    YjbApplication.getInstance().getSpUtil().getUserId(),
                    "Android",
                    "api/card.php");
            cardPresenter.fetch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnergyTransToCardOilDone(String data) {
        try {
            Logger.d(tag,"showEnergyTransToCardOilSuccess rs="+data);
            Logger.d(tag,"showEnergyTransToCardOilSuccess message="+JsonHelper.getString2(data, "message"));
            String dataStr = JsonHelper.getString2(data, "data");
            // An amount already typed before this arrives is not recomputed here. The estimate
            // appears only on the next change to the amount field.
            excValue = JsonHelper.getString2(dataStr, "exc_val");
            Logger.d(tag,"exc_val="+excValue);
            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
        }
    }

    /**
     * Only drops the presenter, leaving excValue null for the rest of this activity's life.
     */
    @Override
    public void onEnergyTransToCardOilFailed(String err) {
        try {
            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (propertyPresenter != null) {
                propertyPresenter = null;
            }
        }

    }



}
