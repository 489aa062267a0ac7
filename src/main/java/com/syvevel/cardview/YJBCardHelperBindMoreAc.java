/*
 * Lets the user attach or detach four payout accounts on one screen: a PayPal address and BTC, ETH
 * and LTC addresses. Each of the four rows has two layouts, an edit layout with an input field and
 * a bind button, and a text layout showing the stored value with an unbind button, and the code
 * keeps one of each pair visible. initViews sets each row's starting mode from Intent extras, and
 * after that only the success callbacks of the server requests switch a row. Binding sends the
 * typed value, while unbinding first asks for confirmation in a dialog and then sends the same
 * request type with an empty address. Every request carries the user identifier and user id from
 * the shared preference helper, the literal "Android" and the path "api/user.php".
 */
package com.syvevel.cardview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.paypal.BtcAddrUploader;
import com.syvevel.paypal.EthAddrUploader;
import com.syvevel.paypal.LtcAddrUploader;
import com.syvevel.paypal.UserPaypalSubmitter;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.SharePreferenceUtil;

/**
 * Implements View.OnClickListener itself, so the single onClick method below handles the return
 * icon and all eight bind and unbind buttons, telling them apart by view id.
 */
public class YJBCardHelperBindMoreAc extends Activity implements View.OnClickListener {
    /**
     * Used as the log tag in every Logger.log call of this class.
     */
    private String tag = YJBCardHelperBindMoreAc.class.getSimpleName();
    private ImageView returnIcon;
    private SharePreferenceUtil spUtil;
    /**
     * Values passed in by the launching Intent; they are read only in initViews to choose each
     * row's starting mode and are not updated when a bind or unbind later succeeds.
     */
    private String paypalAddr,btcAddr,ethAddr,ltcAddr;
    /**
     * Per row, the edit layout (input plus bind button) and the text layout (stored value plus
     * unbind button); code in this class always shows one of the pair and hides the other with
     * GONE.
     */
    private RelativeLayout paypalEditLayout, paypalTextLayout, btcEditLayout, btcTextLayout,
            ethEditLayout, ethTextLayout, ltcEditLayout,ltcTextLayout;
    private Button paypalBindButton, paypalUnbindButton, btcBindButton, btcUnbindButton,
            ethBindButton, ethUnbindButton,ltcBindButton,ltcUnbindButton;
    private TextView paypalText,btcText,ethText,ltcText;
    private EditText paypalEdit,btcEdit,ethEdit,ltcEdit;
    /**
     * Holds the request built by the latest bind or unbind of its row; each of those methods
     * replaces it with a new instance and starts that instance once, so an earlier reference is
     * simply dropped.
     */
    private UserPaypalSubmitter paypalRequest;
    private BtcAddrUploader btcRequest;
    private EthAddrUploader ethRequest;
    private LtcAddrUploader ltcRequest;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because findViewById searches the content
        // view and would return null for every id without it.
        setContentView(R.layout.layout_helper_bind_more);

        initViews();
    }

    /**
     * Looks up every view, reads the four starting values from the Intent, puts each row into text
     * or edit mode and registers this activity as the click listener of all nine clickable views.
     */
    private void initViews() {
        returnIcon = (ImageView) findViewById(R.id.bind_more_return);

        paypalEditLayout = (RelativeLayout) findViewById(R.id.rl_paypal_edit);
        paypalTextLayout = (RelativeLayout) findViewById(R.id.rl_paypal_tv);

        btcEditLayout = (RelativeLayout) findViewById(R.id.rl_btc_edit);
        btcTextLayout = (RelativeLayout) findViewById(R.id.rl_btc_tv);

        ethEditLayout = (RelativeLayout) findViewById(R.id.rl_eth_edit);
        ethTextLayout = (RelativeLayout) findViewById(R.id.rl_eth_tv);

        ltcEditLayout = (RelativeLayout) findViewById(R.id.rl_ltc_edit);
        ltcTextLayout = (RelativeLayout) findViewById(R.id.rl_ltc_tv);

        paypalEdit = (EditText) findViewById(R.id.edit_paypal);
        btcEdit = (EditText) findViewById(R.id.edit_btc);
        ethEdit = (EditText) findViewById(R.id.edit_eth);
        ltcEdit = (EditText) findViewById(R.id.edit_ltc);

        paypalText = (TextView) findViewById(R.id.tv_paypal);
        btcText = (TextView) findViewById(R.id.tv_btc);
        ethText = (TextView) findViewById(R.id.tv_eth);
        ltcText = (TextView) findViewById(R.id.tv_ltc);

        paypalBindButton = (Button) findViewById(R.id.btn_paypal_bind);
        paypalUnbindButton = (Button) findViewById(R.id.btn_paypal_unbind);

        btcBindButton = (Button) findViewById(R.id.btn_btc_bind);
        btcUnbindButton = (Button) findViewById(R.id.btn_btc_unbind);

        ethBindButton = (Button) findViewById(R.id.btn_eth_bind);
        ethUnbindButton = (Button) findViewById(R.id.btn_eth_unbind);


        ltcBindButton = (Button) findViewById(R.id.btn_ltc_bind);
        ltcUnbindButton = (Button) findViewById(R.id.btn_ltc_unbind);


        // The preference helper comes from the application singleton; the bind and unbind methods
        // read the user identifier and id from it each time they build a request, not once here.
        spUtil = YjbApplication.getInstance().getSpUtil();

        // Each getStringExtra returns null when the launching Intent has no extra under that key,
        // which the checks below treat the same as an empty string.
        Intent intent = getIntent();
        paypalAddr = intent.getStringExtra("paypal");
        btcAddr = intent.getStringExtra("btc_addr");
        ethAddr = intent.getStringExtra("eth_addr");
        ltcAddr = intent.getStringExtra("ltc_addr");

        // TextUtils.isEmpty is true for both null and "", so a missing or empty extra opens the
        // row in edit mode; for example, a non-empty "paypal" extra shows that value in the text
        // layout and hides the input.
        if (!TextUtils.isEmpty(paypalAddr)){
            paypalTextLayout.setVisibility(View.VISIBLE);
            paypalEditLayout.setVisibility(View.GONE);
            paypalText.setText(paypalAddr);
        }else {
            paypalTextLayout.setVisibility(View.GONE);
            paypalEditLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(btcAddr)){
            btcTextLayout.setVisibility(View.VISIBLE);
            btcEditLayout.setVisibility(View.GONE);
            btcText.setText(btcAddr);
        }else {
            btcTextLayout.setVisibility(View.GONE);
            btcEditLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(ethAddr)){
            ethTextLayout.setVisibility(View.VISIBLE);
            ethEditLayout.setVisibility(View.GONE);
            ethText.setText(ethAddr);
        }else {
            ethTextLayout.setVisibility(View.GONE);
            ethEditLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(ltcAddr)){
            ltcTextLayout.setVisibility(View.VISIBLE);
            ltcEditLayout.setVisibility(View.GONE);
            ltcText.setText(ltcAddr);
        }else {
            ltcTextLayout.setVisibility(View.GONE);
            ltcEditLayout.setVisibility(View.VISIBLE);
        }

        // All nine listeners point at this activity; nothing is clickable before this point, so no
        // click can reach onClick with fields still unset.
        returnIcon.setOnClickListener(this);
        paypalBindButton.setOnClickListener(this);
        paypalUnbindButton.setOnClickListener(this);

        btcBindButton.setOnClickListener(this);
        btcUnbindButton.setOnClickListener(this);

        ethBindButton.setOnClickListener(this);
        ethUnbindButton.setOnClickListener(this);

        ltcBindButton.setOnClickListener(this);
        ltcUnbindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (v.getId()){
            case R.id.bind_more_return:
                finish();
                break;
            case R.id.btn_paypal_bind:
                // Only a completely empty field is rejected with a toast; the text is not trimmed,
                // so an input of two spaces passes the check and is sent as the address.
                if (TextUtils.isEmpty(paypalEdit.getText().toString())){
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.input_paypal),Toast.LENGTH_SHORT).show();
                }else {
                    bindPaypal();
                }
                break;
            case R.id.btn_paypal_unbind:

                // A new dialog view is inflated on every click, so each dialog gets fresh title
                // and button instances with listeners bound to that dialog alone.
                final View paypalView = getLayoutInflater().inflate(R.layout.unbind_userinfo_dialog,null);
                TextView title=(TextView) paypalView.findViewById(R.id.tv_unbind_userinfo);
                Button cancle=(Button) paypalView.findViewById(R.id.unbind_userinfo_cancle);
                Button sub=(Button) paypalView.findViewById(R.id.unbind_userinfo_sub);

                // The dialog is shown before its window is adjusted and before its content is set,
                // so the view set on the next lines replaces whatever content the dialog showed
                // first.
                final Dialog paypalDialog=new Dialog(YJBCardHelperBindMoreAc.this);
                paypalDialog.show();
                Window window = paypalDialog.getWindow();
                WindowManager.LayoutParams wl = window.getAttributes();
                // ColorDrawable(0) makes the window background fully transparent, and the window
                // is centered on screen.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setGravity(Gravity.CENTER);
                // Writes the attributes object read above back to the window unchanged apart from
                // what the setters already changed on the window.
                window.setAttributes(wl);
                paypalDialog.setContentView(paypalView);

                title.setText(getResources().getString(R.string.unbind_paypal));

                // Cancel only closes the dialog; no request is built or sent.
                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paypalDialog.dismiss();
                    }
                });

                // Confirm starts the unbind request and closes the dialog at once; the dialog does
                // not wait for the reply, whose outcome appears later as a toast from the request
                // callbacks.
                sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindPaypal();
                        paypalDialog.dismiss();
                    }
                });
                break;
            case R.id.btn_btc_bind:
                // Same empty-only check as the PayPal row, applied to the BTC input.
                if (TextUtils.isEmpty(btcEdit.getText().toString())){
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.input_btc_addr),Toast.LENGTH_SHORT).show();
                }else {
                    bindBtc();
                }
                break;
            case R.id.btn_btc_unbind:
                // Same confirm dialog pattern as the PayPal case; the locals carry a btc prefix
                // because all cases of one switch share a single scope, so names cannot repeat.
                final View btcView = getLayoutInflater().inflate(R.layout.unbind_userinfo_dialog,null);
                TextView btcTitle=(TextView) btcView.findViewById(R.id.tv_unbind_userinfo);
                Button btcCancle=(Button) btcView.findViewById(R.id.unbind_userinfo_cancle);
                Button btcSub=(Button) btcView.findViewById(R.id.unbind_userinfo_sub);

                final Dialog btcDialog=new Dialog(YJBCardHelperBindMoreAc.this);
                btcDialog.show();
                Window btcWindow = btcDialog.getWindow();
                WindowManager.LayoutParams btcwl = btcWindow.getAttributes();
                btcWindow.setBackgroundDrawable(new ColorDrawable(0));
                btcWindow.setGravity(Gravity.CENTER);
                btcWindow.setAttributes(btcwl);
                btcDialog.setContentView(btcView);

                btcTitle.setText(getResources().getString(R.string.unbind_btc_addr));

                btcCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btcDialog.dismiss();
                    }
                });

                btcSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindBtc();
                        btcDialog.dismiss();
                    }
                });

                break;
            case R.id.btn_eth_bind:
                // Same empty-only check, applied to the ETH input with its own prompt text.
                if (TextUtils.isEmpty(ethEdit.getText().toString())){
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.input_ect_addr),Toast.LENGTH_SHORT).show();
                }else {
                    bindEth();
                }
                break;
            case R.id.btn_eth_unbind:
                // ETH copy of the confirm dialog pattern, with eth-prefixed locals for the same
                // scope reason.
                final View ethView = getLayoutInflater().inflate(R.layout.unbind_userinfo_dialog,null);
                TextView ethTitle=(TextView) ethView.findViewById(R.id.tv_unbind_userinfo);
                Button ethCancle=(Button) ethView.findViewById(R.id.unbind_userinfo_cancle);
                Button ethSub=(Button) ethView.findViewById(R.id.unbind_userinfo_sub);

                final Dialog ethDialog=new Dialog(YJBCardHelperBindMoreAc.this);
                ethDialog.show();
                Window ethWindow = ethDialog.getWindow();
                WindowManager.LayoutParams ethwl = ethWindow.getAttributes();
                ethWindow.setBackgroundDrawable(new ColorDrawable(0));
                ethWindow.setGravity(Gravity.CENTER);
                ethWindow.setAttributes(ethwl);
                ethDialog.setContentView(ethView);

                ethTitle.setText(getResources().getString(R.string.unbind_etc_addr));

                ethCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ethDialog.dismiss();
                    }
                });

                ethSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindEth();
                        ethDialog.dismiss();
                    }
                });
                break;
            case R.id.btn_ltc_bind:
                // Same empty-only check, applied to the LTC input.
                if (TextUtils.isEmpty(ltcEdit.getText().toString())){
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.input_ltc_addr),Toast.LENGTH_SHORT).show();
                }else {
                    bindLtc();
                }
                break;
            case R.id.btn_ltc_unbind:
                // LTC copy of the confirm dialog pattern; only the title and the unbind method
                // called differ from the other three.
                final View ltcView = getLayoutInflater().inflate(R.layout.unbind_userinfo_dialog,null);
                TextView ltcTitle=(TextView) ltcView.findViewById(R.id.tv_unbind_userinfo);
                Button ltcCancle=(Button) ltcView.findViewById(R.id.unbind_userinfo_cancle);
                Button ltcSub=(Button) ltcView.findViewById(R.id.unbind_userinfo_sub);

                final Dialog ltcDialog=new Dialog(YJBCardHelperBindMoreAc.this);
                ltcDialog.show();
                Window ltcWindow = ltcDialog.getWindow();
                WindowManager.LayoutParams ltcwl = ltcWindow.getAttributes();
                ltcWindow.setBackgroundDrawable(new ColorDrawable(0));
                ltcWindow.setGravity(Gravity.CENTER);
                ltcWindow.setAttributes(ltcwl);
                ltcDialog.setContentView(ltcView);

                ltcTitle.setText(getResources().getString(R.string.unbind_ltc_addr));

                ltcCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ltcDialog.dismiss();
                    }
                });

                ltcSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbindLtc();
                        ltcDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Builds a PayPal request from the current input, attaches result callbacks that switch the
     * row on success or show the server message on error, then starts it.
     */
    private void bindPaypal() {
        // The address argument is read from the input at this moment; the other arguments are the
        // stored user identifier and id, the "Android" label and the request path.
        paypalRequest = new UserPaypalSubmitter(spUtil.getUserIdentifier(),paypalEdit.getText().toString(),spUtil.getUserId(),"Android","api/user.php");
        paypalRequest.setSuccessListener(new UserPaypalSubmitter.SuccessListener() {
            @Override
            public void onSuccess(String jsonInfo) {
                try{
                    // The server's message is parsed only for logging; the toast shown to the user
                    // comes from a local string resource instead.
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Logger.log(tag,"setUserPaypalBind message="+message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.add_paypal_success),Toast.LENGTH_SHORT).show();
                    paypalEditLayout.setVisibility(View.GONE);
                    paypalTextLayout.setVisibility(View.VISIBLE);
                    // The text layout shows whatever the input holds when the reply arrives, not a
                    // copy kept from when the request was built.
                    paypalText.setText(paypalEdit.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserPaypalBind onSuccess="+e.toString());
                }
            }
        });
        paypalRequest.setErrorListener(new UserPaypalSubmitter.ErrorListener() {
            @Override
            public void onError(String jsonInfo) {
                try{
                    // On error the message field from the reply is shown to the user as-is.
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserPaypalBind onError="+e.toString());
                }
            }
        });
        // Both listeners are attached before the request is started, so they are in place for
        // whichever reply comes back.
        paypalRequest.send();
    }


    /**
     * Sends the same PayPal request type as bindPaypal but with an empty string in the address
     * slot.
     */
    private void unbindPaypal() {
        paypalRequest = new UserPaypalSubmitter(spUtil.getUserIdentifier(),"",spUtil.getUserId(),"Android","api/user.php");
        paypalRequest.setSuccessListener(new UserPaypalSubmitter.SuccessListener() {
            @Override
            public void onSuccess(String jsonInfo) {
                try{
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Logger.log(tag,"setUserPaypalUnbind message="+message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.remove_paypal_succsee),Toast.LENGTH_SHORT).show();
                    // Success returns the row to edit mode, the reverse of the bind switch.
                    paypalEditLayout.setVisibility(View.VISIBLE);
                    paypalTextLayout.setVisibility(View.GONE);
                    paypalText.setText("");
                    // Both the shown value and the input are cleared, so the input does not still
                    // hold the old address when the edit layout reappears.
                    paypalEdit.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserPaypalUnbind onSuccess="+e.toString());
                }
            }
        });
        paypalRequest.setErrorListener(new UserPaypalSubmitter.ErrorListener() {
            @Override
            public void onError(String jsonInfo) {
                try{
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserPaypalUnbind onError="+e.toString());
                }
            }
        });
        paypalRequest.send();
    }

    /**
     * BTC version of the bind flow, using BtcAddrUploader and starting it with startTask instead
     * of send.
     */
    private void bindBtc() {
        // The BTC address is taken from the input at this moment, alongside the same user fields,
        // label and path as the other requests.
        btcRequest = new BtcAddrUploader(spUtil.getUserIdentifier(),btcEdit.getText().toString(),spUtil.getUserId(),"Android","api/user.php");
        btcRequest.setSuccessListener(new BtcAddrUploader.BtcAddrSuccessCallback() {
            @Override
            public void onSuccess(String jsonInfo) {
                try{
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Logger.log(tag,"setUserPaypalBind message="+message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.add_btc_success),Toast.LENGTH_SHORT).show();
                    btcEditLayout.setVisibility(View.GONE);
                    btcTextLayout.setVisibility(View.VISIBLE);
                    // As with PayPal, the shown address is the input's content when the reply
                    // arrives.
                    btcText.setText(btcEdit.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserBtcAddrBind onSuccess="+e.toString());
                }
            }
        });
        btcRequest.setErrorListener(new BtcAddrUploader.BtcAddrErrorCallback() {
            @Override
            public void onError(String jsonInfo) {
                try{
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    // The server's own message is shown on error; a parse failure below shows
                    // nothing to the user.
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserBtcAddrBind onError="+e.toString());
                }
            }
        });
        // Started only after both callbacks are set.
        btcRequest.startTask();
    }

    /**
     * BTC unbind: the same uploader with an empty address string, confirmed earlier through the
     * dialog.
     */
    private void unbindBtc() {
        btcRequest = new BtcAddrUploader(spUtil.getUserIdentifier(),"",spUtil.getUserId(),"Android","api/user.php");
        btcRequest.setSuccessListener(new BtcAddrUploader.BtcAddrSuccessCallback() {
            @Override
            public void onSuccess(String jsonInfo) {
                try{
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Logger.log(tag,"setUserPaypalUnbind message="+message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this,getResources().getString(R.string.remove_btc_succsee),Toast.LENGTH_SHORT).show();
                    // Success puts the row back into edit mode.
                    btcEditLayout.setVisibility(View.VISIBLE);
                    btcTextLayout.setVisibility(View.GONE);
                    btcText.setText("");
                    // Clears both the shown value and the input so the next bind starts from an
                    // empty field.
                    btcEdit.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserBtcAddrUnbind onSuccess="+e.toString());
                }
            }
        });
        btcRequest.setErrorListener(new BtcAddrUploader.BtcAddrErrorCallback() {
            @Override
            public void onError(String jsonInfo) {
                try{
                    String message = JsonHelper.getString2(jsonInfo,"message");
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserBtcAddrUnbind onError="+e.toString());
                }
            }
        });
        btcRequest.startTask();
    }

    /**
     * ETH version of the bind flow, using EthAddrUploader.
     */
    private void bindEth() {
        // Reads the ETH input now; later edits to the field do not change what this request sends.
        ethRequest = new EthAddrUploader(spUtil.getUserIdentifier(),ethEdit.getText().toString(),spUtil.getUserId(),"Android","api/user.php");
        ethRequest.setSuccessListener(new EthAddrUploader.EthAddrSuccessCallback() {
            @Override
            public void onSuccess(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    Logger.log(tag, "setUserEthAddrBind message=" + message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this, getResources().getString(R.string.add_etc_success), Toast.LENGTH_SHORT).show();
                    ethEditLayout.setVisibility(View.GONE);
                    ethTextLayout.setVisibility(View.VISIBLE);
                    // The text view receives the input's content as it is when the success reply
                    // arrives.
                    ethText.setText(ethEdit.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserEthAddrBind onSuccess="+e.toString());
                }
            }
        });

        ethRequest.setErrorListener(new EthAddrUploader.EthAddrErrorCallback() {
            @Override
            public void onError(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    // Shows the message field from the error reply.
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserEthAddrBind onError="+e.toString());
                }
            }
        });
        // Callbacks are attached before the task starts.
        ethRequest.startTask();
    }

    /**
     * ETH unbind: same uploader and arguments as bindEth except the address, which is an empty
     * string.
     */
    private void unbindEth() {
        ethRequest = new EthAddrUploader(spUtil.getUserIdentifier(),"",spUtil.getUserId(),"Android","api/user.php");
        ethRequest.setSuccessListener(new EthAddrUploader.EthAddrSuccessCallback() {
            @Override
            public void onSuccess(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    Logger.log(tag, "setUserEthAddrUnbind message=" + message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this, getResources().getString(R.string.remove_etc_succsee), Toast.LENGTH_SHORT).show();
                    // Success returns the ETH row to edit mode.
                    ethEditLayout.setVisibility(View.VISIBLE);
                    ethTextLayout.setVisibility(View.GONE);
                    ethText.setText("");
                    // Clearing the input keeps the removed address from reappearing in the edit
                    // field.
                    ethEdit.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserEthAddrUnbind onSuccess="+e.toString());
                }
            }
        });

        ethRequest.setErrorListener(new EthAddrUploader.EthAddrErrorCallback() {
            @Override
            public void onError(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    // The error reply's message is shown as-is; a parse failure is only logged.
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserEthAddrUnbind onError="+e.toString());
                }
            }
        });
        ethRequest.startTask();
    }

    /**
     * LTC version of the bind flow, using LtcAddrUploader.
     */
    private void bindLtc() {
        // The LTC address comes from the input at call time.
        ltcRequest = new LtcAddrUploader(spUtil.getUserIdentifier(),ltcEdit.getText().toString(),spUtil.getUserId(),"Android","api/user.php");
        ltcRequest.setSuccessListener(new LtcAddrUploader.LtcAddrSuccessCallback() {
            @Override
            public void onSuccess(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    Logger.log(tag, "setUserLtcAddrBind message=" + message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this, getResources().getString(R.string.add_ltc_success), Toast.LENGTH_SHORT).show();
                    ltcEditLayout.setVisibility(View.GONE);
                    ltcTextLayout.setVisibility(View.VISIBLE);
                    // Shows the input's current content once the server reports success.
                    ltcText.setText(ltcEdit.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserLtcAddrBind onSuccess="+e.toString());
                }
            }
        });

        ltcRequest.setErrorListener(new LtcAddrUploader.LtcAddrErrorCallback() {
            @Override
            public void onError(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    // Error replies surface their message field as a short toast.
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserLtcAddrBind onError="+e.toString());
                }
            }
        });
        // The task is started after both callbacks are registered.
        ltcRequest.startTask();
    }

    /**
     * LTC unbind: an empty address string in the same request type, sent after the dialog's
     * confirm button.
     */
    private void unbindLtc() {
        ltcRequest = new LtcAddrUploader(spUtil.getUserIdentifier(),"",spUtil.getUserId(),"Android","api/user.php");
        ltcRequest.setSuccessListener(new LtcAddrUploader.LtcAddrSuccessCallback() {
            @Override
            public void onSuccess(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    Logger.log(tag, "setUserLtcAddrUnbind message=" + message);
                    Toast.makeText(YJBCardHelperBindMoreAc.this, getResources().getString(R.string.remove_ltc_succsee), Toast.LENGTH_SHORT).show();
                    // Success restores the LTC row's edit mode.
                    ltcEditLayout.setVisibility(View.VISIBLE);
                    ltcTextLayout.setVisibility(View.GONE);
                    ltcText.setText("");
                    // Clears the input as well as the shown value.
                    ltcEdit.setText("");
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(tag,"setUserLtcAddrUnbind onSuccess="+e.toString());
                }
            }
        });

        ltcRequest.setErrorListener(new LtcAddrUploader.LtcAddrErrorCallback() {
            @Override
            public void onError(String jsonInfo) {
                try {
                    String message = JsonHelper.getString2(jsonInfo, "message");
                    Toast.makeText(YJBCardHelperBindMoreAc.this,message,Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    // If the error reply cannot be parsed, the user gets no feedback; the
                    // exception is only printed and logged.
                    e.printStackTrace();
                    Logger.log(tag,"setUserLtcAddrUnbind onError="+e.toString());
                }
            }
        });
        // Started last, once both callbacks are in place.
        ltcRequest.startTask();
    }
}
