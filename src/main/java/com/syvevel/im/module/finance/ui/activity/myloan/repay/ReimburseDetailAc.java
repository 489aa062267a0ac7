/*
 * Shows the details of one loan awaiting repayment, identified by the "detail_id" intent extra.
 * onCreate binds the views, reads the stored user identity from the application's preference
 * helper, then calls loadDetail, which sends a DetailInfoTask to "api/loan.php". The task's
 * success listener parses the "data" object of the response and fills the text views; its error
 * listener shows the server's message in a toast. The loading dialog and the task are kept in
 * fields so that whichever of success, error or onDestroy runs first can dismiss and clear them,
 * and onDestroy also cancels the task if it is still held.
 */
package com.syvevel.im.module.finance.ui.activity.myloan.repay;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.utils.NetworkUtils;
import com.syvevel.finance.task.DetailInfoTask;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;

import java.text.SimpleDateFormat;

/**
 * 我的借款--待还款--详情
 */

public class ReimburseDetailAc extends AppCompatActivity{

    private String logTag = ToRepayAc.class.getSimpleName();

    private TextView statusText;
    private TextView principalText;
    private TextView interestText;
    private TextView pisumText;
    private TextView rateText;
    private TextView borrowDateText;
    private TextView repayDateText;
    private TextView transaceCodeText;
    private TextView orderDateText;
    private TextView myText;
    private TextView nameText;

    private ImageView returnButton;

    private SharePreferenceUtil spUtil;

    private LoadingDialog2 loadingDialog;

    private DetailInfoTask request;


    /**
     * Transaction id taken from the launching intent; it is sent with the request and shown
     * unchanged as the transaction code.
     */
    private String detailId;
     /**
      * amt and fromWho are filled from the response on success and stay null until then.
      */
     private String amt;
    private String fromWho;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, as Android
        // requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.layout_finance_reimburse_detail);
        setTranslucentStatus(true);


        returnButton = (ImageView) findViewById(R.id.reimburse_detail_return);

        statusText = (TextView) findViewById(R.id.reimburse_detail_statue);
        principalText = (TextView) findViewById(R.id.reimburse_detail_principal);
        interestText = (TextView) findViewById(R.id.reimburse_detail_interest);
        pisumText = (TextView) findViewById(R.id.reimburse_detail_pisum);
        rateText = (TextView) findViewById(R.id.reimburse_detail_rate);
        borrowDateText = (TextView) findViewById(R.id.reimburse_detail_borrow_date);
        repayDateText = (TextView) findViewById(R.id.reimburse_detail_repay_date);
        transaceCodeText = (TextView) findViewById(R.id.reimburse_detail_transace_code);
        orderDateText = (TextView) findViewById(R.id.reimburse_detail_order_date);
        myText = (TextView) findViewById(R.id.reimburse_detail_my);
        nameText = (TextView) findViewById(R.id.reimburse_detail_name);

        // spUtil must be set before loadDetail runs, because the request reads the user identifier
        // and user id from it.
        spUtil = YjbApplication.getInstance().getSpUtil();

        // May be null if the caller omitted the extra; the request is still built and sent with
        // it.
        detailId = getIntent().getStringExtra("detail_id");

        loadDetail();



        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * Sets or clears the translucent-status-bar bit without touching the other window flags: OR
     * adds the bit, AND with its complement removes it, and setAttributes applies the result. Only
     * called with true here.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void loadDetail() {
        // The dialog is shown only when the network is reachable, but the request is built and
        // executed either way, so offline the listeners run with loadingDialog still null.
        if (NetworkUtils.isNetworkAvailable(YjbApplication.getInstance())) {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setMessage("加载中,请稍后...");
            // Cancelable, so the user can dismiss the dialog with back while the request keeps
            // running.
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }

        request = new DetailInfoTask(spUtil.getUserIdentifier(), detailId, spUtil.getUserId(), "Android", "api/loan.php");

        request.setSuccessListener(new DetailInfoTask.SuccessListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    Logger.log(logTag, "getDetailInfoAsync message=" + JsonHelper.getString2(result, "message"));
                    // Each field is read by extracting the "data" string from the full result
                    // again and then looking the key up inside it.
                    String backDate = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "back_data");
                    String createDate = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "create_date");
                    String money = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "money");
                    String rate = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "rate");
                    String fromCreateDate = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "from_create_date");
                    String status = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "status");
                    String fee = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "fee");
                    amt = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "amt");

                    fromWho = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "from_who");
                    String fromUsername = JsonHelper.getString2(JsonHelper.getString2(result, "data"), "from_username");

                    // Formats with the device's default time zone and locale.
                    SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd");

                    // Status "1" means unpaid and "2" means repaid; any other value leaves the
                    // layout's default text in place.
                    if("1".equals(status)){
                        statusText.setText("未还款");
                    }
                    if("2".equals(status)){
                        statusText.setText("已还款");
                    }

                    principalText.setText(money+"元");
                    interestText.setText(fee+"元");
                    pisumText.setText(amt+"元");
                    rateText.setText(rate+"％");
                    // Dates arrive as Unix seconds and are multiplied by 1000 to get milliseconds;
                    // for example 86400 becomes 86400000, which formats as 1970/01/02 in UTC. A
                    // value that does not parse as a long throws NumberFormatException, which the
                    // catch below logs, and the fields after it are then left unset.
                    borrowDateText.setText(dfs.format(Long.valueOf(createDate) * 1000l));
                    repayDateText.setText(dfs.format(Long.valueOf(backDate) * 1000l));
                    transaceCodeText.setText(detailId);
                    orderDateText.setText(dfs.format(Long.valueOf(fromCreateDate) * 1000l));
                    nameText.setText(fromUsername);
                    // "own" labels the loan as the user's own, "other" labels it with the
                    // publisher's name; any other value keeps the default text.
                    if("own".equals(fromWho)){
                        myText.setText("我发布的借款");
                    }
                    if("other".equals(fromWho)){
                        myText.setText(fromUsername+"发布的借款");
                    }

                    // The dialog is cleared here, in the catch and in finally, so it closes
                    // whether parsing succeeds or throws; setting it to null makes the later
                    // checks and onDestroy skip it.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.log(logTag, "onSuccess Exception=" + e.toString());

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        request.setErrorListener(new DetailInfoTask.ErrorListener() {
            @Override
            public void onError(String result) {

                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The toast text is the message field of the error payload.
                    Toast.makeText(ReimburseDetailAc.this, JsonHelper.getString2(result, "message"), Toast.LENGTH_SHORT).show();
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(logTag, "onError Exception=" + e.toString());

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }finally {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        });

        request.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still showing and cancels the task if it is still held; any
        // exception is logged rather than rethrown.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (request != null) {
                request.cancel();
                request = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(logTag, "onDestroy Exception=" + e.toString());
        }
    }
}
