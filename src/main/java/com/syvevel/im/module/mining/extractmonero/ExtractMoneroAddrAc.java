/*
 * Shows the user's bound withdrawal address, current balance and minimum withdrawal amount, and
 * lets the user either submit a withdrawal or move to the unbind screen. onCreate starts three
 * independent requests (address, balance, minimum), and their callbacks fill the fields address,
 * balance and minGold and the matching text views in whatever order they return. Submitting checks
 * the typed amount against minGold and then sends a withdrawal to address. On success it opens the
 * detail screen with the amount, a local timestamp and the address. onDestroy cancels any of the
 * four requests still held.
 */
package com.syvevel.im.module.mining.extractmonero;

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
import com.syvevel.async.ApiRequest;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.net.GetBindTransAddrRequest;
import com.syvevel.net.GetPhoneGoldValRequest;
import com.syvevel.net.WithdrawnXmrGoldTask;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 提取门罗币地址界面
 */

public class ExtractMoneroAddrAc extends Activity implements View.OnClickListener{

    /**
     * Log label passed to every Logger.log call in this class.
     */
    private String tag = ExtractMoneroAddrAc.class.getSimpleName();

    private ImageView backButton;
    private TextView addressView;
    private EditText amountInput;
    private Button unbindButton;
    private TextView balanceView;
    private TextView minView;
    private Button submitButton;

    /**
     * Shown only while the address loads; it is set to null after dismissal, so the repeated
     * dismiss blocks in the callbacks act only once.
     */
    private LoadingDialog2 loadingDialog;

    private GetBindTransAddrRequest addressRequest;
    private WithdrawnXmrGoldTask submitRequest;
    private ApiRequest balanceRequest;
    private GetPhoneGoldValRequest minRequest;

    /**
     * Stays null until the address request succeeds; the unbind dialog and submitExtract both do
     * nothing while it is empty.
     */
    private String address;
    private String balance;
    /**
     * Minimum amount kept as the server's string and parsed only when the user submits; while it
     * is null the submit tap does nothing.
     */
    private String minGold;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (ExtractMoneroAddrAc.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            ExtractMoneroAddrAc.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Called before setContentView, so any locale it applies is already in effect when the
        // layout's strings are inflated.
        YjbApplication.getInstance().changeAppLanguage();
        setContentView(R.layout.layout_extract_monero_address);
        // Must run before the loads, because their callbacks write into the views found here.
        initViews();
        // The three requests are started back to back and none waits for another; only the address
        // load shows a loading dialog.
        loadAddress();
        loadBalance();
        loadMinGold();
    }

    private void initViews(){
        backButton = findViewById(R.id.extract_monero_addr_back);
        addressView = findViewById(R.id.extract_monero_addr);
        amountInput = findViewById(R.id.extract_monero_addr_num);
        unbindButton = findViewById(R.id.extract_monero_addr_unbind);
        balanceView = findViewById(R.id.extract_monero_addr_balance);
        minView = findViewById(R.id.extract_monero_addr_min);
        submitButton = findViewById(R.id.extract_monero_addr_sub);

        backButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.extract_monero_addr_back:
                finish();
                break;

            case R.id.extract_monero_addr_unbind:
                // The dialog is offered only once an address has loaded; before that the tap is
                // ignored.
                if(!TextUtils.isEmpty(address)){
                    View view1 = getLayoutInflater().inflate(R.layout.layout_extract_monero_unbind_dialog,null);
                    // This local shadows the address field, so the next use reaches the field
                    // through this.address.
                    TextView address = view1.findViewById(R.id.extract_monero_unbind_addr);
                    Button cancleBtn = view1.findViewById(R.id.extract_monero_unbind_cancle);
                    Button subBtn = view1.findViewById(R.id.extract_monero_unbind_sub);

                    address.setText(this.address);

                    final Dialog dialog = new Dialog(ExtractMoneroAddrAc.this);
                    dialog.show();
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // ColorDrawable(0) gives the window a fully transparent background, so only
                    // the inflated layout's own background is visible.
                    dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                    dialogWindow.setGravity(Gravity.CENTER);
                    dialogWindow.setAttributes(lp);
                    dialog.setContentView(view1);

                    cancleBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    subBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Confirming opens the unbind screen and finishes this one, so going
                            // back does not return to a screen that still shows the old address.
                            startActivity(new Intent(ExtractMoneroAddrAc.this,ExtractMoneroAccUnbindAc.class));
                            finish();
                        }
                    });
                }
                break;

            case R.id.extract_monero_addr_sub:
                // An empty amount shows the enter-amount prompt and nothing is sent.
                if(TextUtils.isEmpty(amountInput.getText().toString())){
                    Toast.makeText(ExtractMoneroAddrAc.this,getResources().getString(R.string.enter_coin_num),Toast.LENGTH_SHORT).show();
                }else if(!TextUtils.isEmpty(amountInput.getText().toString())){
                    Float num;
                    try {
                        // Text such as "0.5" parses; text such as "abc" throws, shows the same
                        // prompt, and the break leaves the switch.
                        num = Float.valueOf(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(ExtractMoneroAddrAc.this,getResources().getString(R.string.enter_coin_num),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // TextUtils.isEmpty already returns true for null, so this passes only when
                    // the minimum has loaded. For example, with minGold "0.1", an input of "0.05"
                    // shows "at least 0.1 …", while "0.2" calls submitExtract.
                    if(!TextUtils.isEmpty(minGold) && minGold != null){
                        Float min = Float.valueOf(minGold);
                        if(num < min){
                            Toast.makeText(ExtractMoneroAddrAc.this,getResources().getString(R.string.at_least) + minGold + getResources().getString(R.string.monroe_coins),Toast.LENGTH_SHORT).show();
                        }else {
                            submitExtract();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 获取提取绑定地址
     */
    private void loadAddress(){
        // The dialog appears only when a network is available, but the request below is started
        // either way.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())){
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage(getResources().getString(R.string.data_loading));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }

        // Arguments are the stored user id, the literal "2", the stored token, the platform name
        // and the endpoint path.
        addressRequest = new GetBindTransAddrRequest(YjbApplication.getInstance().getSpUtil().getUserId(),"2",YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/coin.php");
        addressRequest.setSuccessListener(new GetBindTransAddrRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Expects a body shaped like {"data":{"address":…}}; if parsing fails, the
                    // catch leaves address unchanged.
                    String data = JsonHelper.getString2(result,"data");
                    address = JsonHelper.getString2(data,"address");

                    addressView.setText(address);
                    // Dismissal is repeated in try, catch and finally so the dialog closes on
                    // every path; the null check keeps it to a single dismiss.
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }catch (Exception e){
                    Logger.log(tag,"onSuccess="+e.toString());
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }finally {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        // On error the message is only logged; address stays null, so unbind and submit remain
        // inert.
        addressRequest.setErrorListener(new GetBindTransAddrRequest.ErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    String message = JsonHelper.getString2(result,"message");
                    Logger.log(tag,"onError="+message);
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }catch (Exception e){
                    Logger.log(tag,e.toString());
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }finally {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        addressRequest.startRequest();
    }

    /**
     * 获取门罗币余额
     */
    private void loadBalance(){
        // The balance request is built from the stored user id, token and account value plus the
        // endpoint path.
        balanceRequest = new ApiRequest(YjbApplication.getInstance().getSpUtil().getUserId(),YjbApplication.getInstance().getSpUtil().getToken(),
                YjbApplication.getInstance().getSpUtil().getCoinhiveAccount(),"api/coinhive.php"
        );
        balanceRequest.setSuccessListener(new ApiRequest.SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                try{
                    String data = JsonHelper.getString2(result,"data");
                    // balance_xmr is kept as the server's string and shown unchanged, with no
                    // parsing or rounding.
                    balance = JsonHelper.getString2(data,"balance_xmr");

                    // Displayed text is the "currently available" prefix, the balance, the unit
                    // string and a full-width comma.
                    balanceView.setText(getResources().getString(R.string.currently_available) + balance + getResources().getString(R.string.monroe_coins) + "，");
                    Logger.log(tag,"balance_xmr=" + balance);

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"onSuccess Exception="+e.toString());
                }
            }
        });
        balanceRequest.setFailureListener(new ApiRequest.ErrorCallback() {
            @Override
            public void onFailure(String result) {
                try {
                    String message = JsonHelper.getString2(result,"message");

                    // The server's message is shown directly as a toast.
                    Toast.makeText(ExtractMoneroAddrAc.this,message,Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"onError Exception="+e.toString());
                }
            }
        });
        balanceRequest.startRequest();
    }

    /**
     * 获取最小可提取量
     */
    private void loadMinGold(){
        minRequest = new GetPhoneGoldValRequest(YjbApplication.getInstance().getSpUtil().getUserId(),"2",YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/user.php");
        minRequest.setSuccessListener(new GetPhoneGoldValRequest.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try{
                    String data = JsonHelper.getString2(result,"data");
                    // Stored as a string here; Float parsing happens only in the submit branch of
                    // onClick.
                    minGold = JsonHelper.getString2(data,"min_gold");
                    minView.setText(getResources().getString(R.string.at_least) + minGold + getResources().getString(R.string.monroe_coins));
                    Logger.log(tag,"min_gold="+minGold);
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"onSuccess Exception="+e.toString());
                }
            }
        });

        minRequest.setErrorListener(new GetPhoneGoldValRequest.ErrorListener() {

            @Override
            public void onError(String result) {
                try{
                    // On error the message is only logged; minGold stays null, so submit taps do
                    // nothing.
                    String message = JsonHelper.getString2(result,"message");
                    Logger.log(tag,"setError message="+message);
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setError Exception="+e.toString());
                }
            }
        });

        minRequest.startRequest();
    }

    /**
     * 提交提取订单
     */
    private void submitExtract(){
        // With no address nothing is sent, and the button stays enabled.
        if(TextUtils.isEmpty(address)){
            return;
        }
        // Disabled to block a second submission while this one is pending; it is re-enabled on the
        // error path and when the success handling throws.
        submitButton.setEnabled(false);
        // The raw input text is sent, so "0.50" goes out exactly as typed rather than as the
        // parsed Float.
        final String amount = amountInput.getText().toString();
        submitRequest = new WithdrawnXmrGoldTask(YjbApplication.getInstance().getSpUtil().getUserId(),amount,address,YjbApplication.getInstance().getSpUtil().getToken(),"Android","api/coinhive.php");
        submitRequest.setSuccessListener(new WithdrawnXmrGoldTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {
                try{
                    String message = JsonHelper.getString2(result,"message");
                    Logger.log(tag,"onSuccess message="+message);

                    // The time passed on is the device's local clock when the response arrives,
                    // not a time taken from the server.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = dateFormat.format(new Date());

                    Intent intent = new Intent(ExtractMoneroAddrAc.this,ExtractMoneroDetailAc.class);
                    // The amount is the one sent with the request, so edits made while it was
                    // pending do not change it.
                    intent.putExtra("mgc_amt",amount);
                    intent.putExtra("time",time);
                    intent.putExtra("address",address);
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    // If building the detail screen fails, the button is re-enabled so the user
                    // can retry.
                    submitButton.setEnabled(true);
                    e.printStackTrace();
                    Logger.log(tag,"onSuccess Exception="+e.toString());
                }
            }
        });

        submitRequest.setErrorListener(new WithdrawnXmrGoldTask.ErrorListener() {
            @Override
            public void onError(String result) {
                // Re-enabled before parsing, so even an unreadable error body leaves the button
                // usable.
                submitButton.setEnabled(true);
                try{
                    String message = JsonHelper.getString2(result,"message");
                    Toast.makeText(ExtractMoneroAddrAc.this,message,Toast.LENGTH_SHORT).show();
                    Logger.log(tag,"onSuccess message="+message);
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"onError Exception="+e.toString());
                }
            }
        });

        // This task is started with send() and later stopped with cancel(), unlike the other
        // requests, which use startRequest and cancelRequest.
        submitRequest.send();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request is cancelled and set to null. If one throws, the catch repeats the
        // cancellation for every request still held, including the one that threw.
        try{
            if(addressRequest != null){
                addressRequest.cancelRequest();
                addressRequest = null ;
            }

            if(submitRequest != null){
                submitRequest.cancel();
                submitRequest = null;
            }

            if(balanceRequest != null){
                balanceRequest.cancelRequest();
                balanceRequest = null;
            }

            if(minRequest != null){
                minRequest.cancelRequest();
                minRequest = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.log(tag,"onDestroy Exception="+e.toString());
            if(addressRequest != null){
                addressRequest.cancelRequest();
                addressRequest = null ;
            }

            if(submitRequest != null){
                submitRequest.cancel();
                submitRequest = null;
            }

            if(balanceRequest != null){
                balanceRequest.cancelRequest();
                balanceRequest = null;
            }

            if(minRequest != null){
                minRequest.cancelRequest();
                minRequest = null;
            }
        }
    }
}
