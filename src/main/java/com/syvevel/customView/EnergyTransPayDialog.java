/*
 * Shows an energy amount and an optional oil value, takes a payment password in a PayPwdEditText,
 * MD5-hashes it and sends it to CheckPayPwdPresenter. When the check succeeds, onPayPwdChecked
 * starts a TransferEnergyPresenter for type "1" (to receiveId) or type "2" (empty receiver) and
 * then calls the done listener. The transfer callbacks show the server message in a toast and open
 * either the success or the fail activity. The hash is kept in encryptedPwd between the password
 * check and the transfer, so the check must run first. Each presenter reference is cleared once
 * its callback has run.
 */
package com.syvevel.customView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.crypto.Md5Utils;
import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.Presenter.Im.CheckPayPwdPresenter;
import com.syvevel.im.Presenter.Im.TransferEnergyPresenter;
import com.syvevel.im.Presenter.Im.view.CheckPayPwdView;
import com.syvevel.im.Presenter.Im.view.TransferEnergyView;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.module.energytransfer.EnergyTransferFailAc;
import com.syvevel.im.module.energytransfer.EnergyTransferSuccessAc;
import com.syvevel.im.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Implements both presenter view interfaces, so each presenter reports its result straight back
 * into this dialog.
 */
public class EnergyTransPayDialog extends Dialog implements TransferEnergyView,CheckPayPwdView{
    private static final String logTag = "EnergyTransPayDialog";
    private PayPwdEditText payPwdEdit;
    private TextView energyNumView,oilView;
    private ImageView dismissView;
    private Context context;
    /**
     * energyNum, type, remark, receiveId and oil are fixed by the constructor; encryptedPwd is
     * written in onTextFinish and read in onPayPwdChecked.
     */
    private String energyNum,type,remark,receiveId,encryptedPwd,oil;
    private TransferEnergyPresenter transferPresenter;
    private CheckPayPwdPresenter payPresenter;
    //支付密码校验通过后回调
    public interface OnDoneListener{
        public void onDone();
    }
    /**
     * Called from onPayPwdChecked after any transfer request has been started, whatever the type,
     * including a type that is neither "1" nor "2"; null means nobody is told.
     */
    public OnDoneListener resultListener;
    private LinearLayout oilLayout;
    public void setResultListener(OnDoneListener resultListener) {
		this.resultListener = resultListener;
	}

	public EnergyTransPayDialog(Context context,String energyNum,String remark,String receiveId,String type,String oil) {
        // Theme_Dialog with no title and a transparent window background, so only the inflated
        // layout is drawn.
        super(context, android.R.style.Theme_Dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        this.energyNum = energyNum;
        this.remark = remark;
        this.receiveId = receiveId;
        this.type=type;
        this.oil =oil;
        Logger.print(logTag, "type=="+type);
        Logger.print(logTag, "energy_num=="+energyNum);
        Logger.print(logTag, "oil=="+oil);
        Logger.print(logTag, "remark=="+remark);
        Logger.print(logTag, "rece_id=="+receiveId);
        // Any failure while inflating or binding is only logged; the dialog still exists but may
        // have no listeners attached.
        try {
            View contentView = View.inflate(context, R.layout.energy_trans_pay_dialog, null);
            setContentView(contentView);
            energyNumView = (TextView) contentView.findViewById(R.id.energy_trans_pay_num);
            payPwdEdit = (PayPwdEditText) contentView.findViewById(R.id.energy_trans_pay_edit);
            dismissView = (ImageView) contentView.findViewById(R.id.energy_trans_pay_dismiss);
            oilLayout=(LinearLayout) contentView.findViewById(R.id.lin_energy_trans_pay_oil);
            oilView=(TextView) contentView.findViewById(R.id.energy_trans_pay_oil);
            payPwdEdit.initStyle(R.drawable.edit_num_bg, 6, 0.33f, R.color.color999999, R.color.color999999,20);
            energyNumView.setText(energyNum);
            // The oil row is shown only when oil is non-empty; null and "" both hide it.
            if (!TextUtils.isEmpty(oil)){
            	oilLayout.setVisibility(View.VISIBLE);
            	oilView.setText(oil);
            }else{
            	oilLayout.setVisibility(View.GONE);
            }
            bindListeners();
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }

    private void  bindListeners(){
        try {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            payPwdEdit.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
                @Override
                public void onTextFinish(String str) {
                    try {
                        // The hash is saved for the later transfer call; the presenter below gets
                        // its own, equal, hash of the same input.
                        encryptedPwd = Md5Utils.md5(str.toString());
                        // A new check presenter is built each time input finishes, replacing any
                        // earlier reference; the identifier and user id come from the app's
                        // shared-preference helper.
                        payPresenter = new CheckPayPwdPresenter(EnergyTransPayDialog.this, YjbApplication.getInstance().getSpUtil().getUserIdentifier(), Md5Utils.md5(str.toString()),  YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/money.php");
                        payPresenter.checkPayPwd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Logger.print(logTag, e.toString());
        }
    }

    @Override
    public void onPayPwdChecked(String result) {
        try {
            Logger.print(logTag, "message=" + JsonHelper.getString2(result, "message"));
            Logger.print(logTag, "type=" + type);
            // Type "1" sends the transfer to receiveId, type "2" sends an empty receiver; both use
            // the hash stored by onTextFinish.
            if("1".equals(type)){
                transferPresenter = new TransferEnergyPresenter(this, "1", YjbApplication.getInstance().getSpUtil().getUserIdentifier(), receiveId, energyNum, encryptedPwd, remark, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/property.php");
                transferPresenter.load();
            }
            if("2".equals(type)) {
                transferPresenter = new TransferEnergyPresenter(this, "2", YjbApplication.getInstance().getSpUtil().getUserIdentifier(), "", energyNum, encryptedPwd, remark, YjbApplication.getInstance().getSpUtil().getUserId(), "Android", "api/property.php");
                transferPresenter.load();
            }
            if(resultListener!=null){
            	resultListener.onDone();
            }
        } catch (Exception ex) {
            Logger.print(logTag, ex.toString());
        } finally {
            // Runs on both the success and the exception path, so each check presenter is dropped
            // after one result.
            if (payPresenter != null) {
                payPresenter = null;
            }
        }
    }
    @Override
    public void onFailure(String result) {
        try {
            Logger.print(logTag,"showCheckPayPwdError message="+ JsonHelper.getString2(result, "message"));
            if(JsonHelper.getString2(result,"code").equals("201")||JsonHelper.getString2(result,"code").equals("202")
                    ||JsonHelper.getString2(result,"code").equals("400")){
                ToastUtils2.showToast(context,JsonHelper.getString2(result,"message"));
            }
        } catch (Exception ex) {
            Logger.print(logTag, ex.toString());
        } finally {
            if (payPresenter != null) {
                payPresenter = null;
            }
        }
    }
    /**
     * URLEncoder does form encoding and leaves '*' as it is, so it is replaced afterwards; for
     * example "a*b c" becomes "a%2Ab+c".
     */
    public static String encodeUrl(String str) throws UnsupportedEncodingException {
        String data = URLEncoder.encode(str,"utf-8");
        data = data.replace("*","%2A");
        return data;
    }

    @Override
    public void onEnergyTransferred(String result) {
        // Toasts the server message and opens the success screen with the transfer details plus
        // the raw response under "rs".
        try {
            Logger.print(logTag,"showTransferEnergySuccess message="+JsonHelper.getString2(result, "message"));
            Toast.makeText(context, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context,EnergyTransferSuccessAc.class);
            intent.putExtra("type",type);
            intent.putExtra("energy_num",energyNum);//转账数量
            intent.putExtra("remark",remark);//转赠备注
            intent.putExtra("rece_id", receiveId);//接受者
            intent.putExtra("rs",result);
            context.startActivity(intent);
            // Clearing is repeated in the catch block because there is no finally here.
            if (transferPresenter != null) {
                transferPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (transferPresenter != null) {
                transferPresenter = null;
            }
        }
    }
    @Override
    public void onTransferEnergyFailed(String result) {
        // Toasts the server message and opens the fail screen without extras, then drops the
        // transfer presenter.
        try {
            Logger.print(logTag,"showTransferEnergySuccess message="+JsonHelper.getString2(result, "message"));
            Toast.makeText(context, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context,EnergyTransferFailAc.class);
            context.startActivity(intent);
            if (transferPresenter != null) {
                transferPresenter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (transferPresenter != null) {
                transferPresenter = null;
            }
        }
    }
}
