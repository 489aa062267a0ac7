/*
 * Withdraws coins to the address bound to the account and leads into the unbind flow. On create it
 * fetches the bound address from api/coin.php into the address field. Both the unbind dialog and
 * the withdraw request need that field and do nothing until it is set. The withdraw button checks
 * that the typed amount is a number no greater than 2000, then disables itself and sends the raw
 * text with the address. Success passes the amount, the local time and the address to
 * ExtractYjcDetailAc.
 */
package com.syvevel.im.module.wallet.extractyjc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.net.GetBindTransAddrRequest;
import com.syvevel.net.TransferMgcToAddrTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtractYjcAddrAc extends Activity implements View.OnClickListener{
    private String TAG=ExtractYjcAddrAc.class.getSimpleName();
    private ImageView backButton;
    private TextView addressText;
    private EditText amountInput;
    private Button submitButton;
    private Button unbindButton;
    private GetBindTransAddrRequest coinInfoRequest;//获取提现信息请求
    private TransferMgcToAddrTask withdrawRequest;//提现请求

    private LoadingDialog2 loadingDialog;

    /**
     * Bound address, null until loadCoinInfo's success callback parses it.
     */
    private String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.layout_extract_yjc_address);
        initViews();
        loadCoinInfo();
    }

    private void initViews(){
        backButton=(ImageView)findViewById(R.id.extract_coin_addr_back);
        addressText=(TextView)findViewById(R.id.extract_coin_addr);
        amountInput=(EditText)findViewById(R.id.extract_coin_addr_num);
        unbindButton=(Button)findViewById(R.id.extract_coin_addr_unbind);
        submitButton=(Button)findViewById(R.id.extract_coin_addr_sub);
        // addr comes from the previous screen's intent. The address field is filled only later by
        // loadCoinInfo, which runs after initViews.
        String addr=getIntent().getStringExtra("addr");//读取上个页面传过来的提现地址
        if(!TextUtils.isEmpty(addr)){
            addressText.setText(addr);
        }else{
            addressText.setText(address);
        }
        backButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.extract_coin_addr_back:
                finish();
                break;
            case R.id.extract_coin_addr_unbind:
                // No dialog opens until the bound address has loaded.
                if(!TextUtils.isEmpty(address)){
                    View view=getLayoutInflater().inflate(R.layout.layout_extract_yjc_unbind_dialog,null);
                    TextView addrText=(TextView)view.findViewById(R.id.extract_coin_unbind_addr);
                    Button cancelButton=(Button)view.findViewById(R.id.extract_coin_unbind_cancle);
                    Button submitButton=(Button)view.findViewById(R.id.extract_coin_unbind_sub);
                    addrText.setText(address);
                    final Dialog dialog=new Dialog(this);
                    dialog.show();
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
                    // ColorDrawable(0) is fully transparent, so only the inflated layout is drawn,
                    // centred in the window.
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                    dialogWindow.setGravity(Gravity.CENTER);
                    dialogWindow.setAttributes(dialogParams);
                    dialog.setContentView(view);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming dismisses the dialog, opens the unbind screen and closes
                            // this one.
                            dialog.dismiss();
                            startActivity(new Intent(ExtractYjcAddrAc.this, ExtractYjcAccUnbindAc.class));
                            finish();
                        }
                    });
                }

                break;
            case R.id.extract_coin_addr_sub:
                if (TextUtils.isEmpty(amountInput.getText().toString())) {
                    Toast.makeText(this, "请输入提币数量", Toast.LENGTH_SHORT).show();
                } else {
                    if(!TextUtils.isEmpty(amountInput.getText().toString())){
                        Float amount;
                        try {
                            // Text that is not a float, such as "1.2.3", gets the same prompt as
                            // empty input. break leaves the switch without sending.
                            amount = Float.valueOf(amountInput.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(this, "请输入提币数量", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The cap is inclusive: "2000" is sent, while "2000.01" is refused.
                        if(amount>2000){
                            Toast.makeText(this, "最大可提2000个赢金币", Toast.LENGTH_SHORT).show();
                        }else{
                            submitWithdraw();
                        }
                    }
                }
                break;
        }
    }

    private void loadCoinInfo(){
        // The loading dialog appears only with a network connection, but the request starts either
        // way.
        if(NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("加载中,请稍后...");
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
        coinInfoRequest=new GetBindTransAddrRequest(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),"1",
                YjbApplication.getInstance().getSpUtil().getUserId(),"Android","api/coin.php");
        coinInfoRequest.setSuccessListener(new GetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Only data.address is kept. On error it is merely logged, so address stays
                    // null and both the unbind and withdraw buttons do nothing.
                    address=JsonHelper.getString2(JsonHelper.getString2(response, "data"), "address");

                    // Each dismiss sets loadingDialog to null, so the repeated blocks in catch and
                    // finally run at most once.
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }catch (Exception e){Logger.log(TAG, "onSuccess="+e.toString());
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }finally {
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }
            }
        });
        coinInfoRequest.setErrorListener(new GetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String response) {
                try {
                    Logger.log(TAG, "onError="+JsonHelper.getString2(response, "message"));
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }catch (Exception e){Logger.log(TAG, e.toString());
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }finally {
                    if (loadingDialog != null) {loadingDialog.dismiss(); loadingDialog = null;}
                }
            }
        });
        coinInfoRequest.startRequest();
    }

    //根据地址提现
    private void submitWithdraw(){
        // Returns silently if the address has not loaded; the amount was already checked in
        // onClick.
        if(TextUtils.isEmpty(address)){
            return;
        }
        // The text is sent as typed, not the parsed Float, so "12.50" goes out as "12.50".
        final String amount = amountInput.getText().toString();
        // Disabled while the request is in flight so repeated taps cannot send a second
        // withdrawal. It is re-enabled on error, or if handling the success throws.
        submitButton.setEnabled(false);
        withdrawRequest=new TransferMgcToAddrTask(YjbApplication.getInstance().getSpUtil().getUserIdentifier(),
                address,amount,"",YjbApplication.getInstance().getSpUtil().getUserId(),
                "Android","api/coin.php");
        withdrawRequest.setSuccessListener(new TransferMgcToAddrTask.SuccessListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.log(TAG, "onSuccess message="+JsonHelper.getString2(response, "message"));
                    // The time is taken on the device when the success response arrives, in
                    // year-month-day hour:minute:second form with a 24-hour clock.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    String time = sdf.format(date);
                    // The keys mgc_amt, time and address are the ones ExtractYjcDetailAc reads.
                    Intent intent=new Intent(ExtractYjcAddrAc.this, ExtractYjcDetailAc.class);
                    intent.putExtra("mgc_amt",amount);
                    intent.putExtra("time",time);
                    intent.putExtra("address",address);
                    startActivity(intent);
                    finish();
                }catch (Exception e){submitButton.setEnabled(true);
                    e.printStackTrace();
                    Logger.log(TAG, "onSuccess Exception="+e.toString());
                }
            }
        });
        withdrawRequest.setErrorListener(new TransferMgcToAddrTask.ErrorListener() {
            @Override
            public void onError(String response) {
                // Re-enabled before parsing, so an unreadable error body still leaves the button
                // usable.
                submitButton.setEnabled(true);
                try {
                    Toast.makeText(ExtractYjcAddrAc.this, JsonHelper.getString2(response, "message"), Toast.LENGTH_SHORT).show();
                    Logger.log(TAG, "onSuccess message="+JsonHelper.getString2(response, "message"));
                }catch (Exception e){e.printStackTrace();
                    Logger.log(TAG, "onError Exception="+e.toString());
                }
            }
        });
        withdrawRequest.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(coinInfoRequest!=null){
            coinInfoRequest.cancelRequest();
            coinInfoRequest = null;
        }
        if(withdrawRequest!=null){
            withdrawRequest.cancel();
            withdrawRequest = null;
        }
    }
}
