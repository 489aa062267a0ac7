/*
 * Shows the details of one withdrawal record, whose id arrives in the launching intent's "id"
 * extra. onCreate inflates the layout, and initView binds the views and reads the id. It then
 * calls loadDelistDetail, which shows a cancellable loading dialog and starts a request. On
 * success, the response's "data" object fills the amount, hash amount, address, time and status
 * views; on error, the server's message is shown as a toast. Both listeners dismiss the dialog,
 * and onDestroy dismisses it again and cancels the request still held in the field.
 */
package com.syvevel.im.module.mining.extractmonero;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.json.JsonHelper;
import com.log.Logger;
import com.syvevel.im.R;
import com.syvevel.im.YjbApplication;
import com.syvevel.im.utils.LoadingDialog2;
import com.syvevel.im.utils.SharePreferenceUtil;
import com.syvevel.net.GetWithdrawnAccountInfoRequest;

import java.text.SimpleDateFormat;

public class ExtractMoneroDelistDetailAc extends Activity {
    private ImageView backView;
    private TextView numText;
    private TextView reasonText;
    private TextView payText;
    private TextView timeText;
    private TextView addrText;
    private SharePreferenceUtil spUtil;
    private LoadingDialog2 loadingDialog;
    private GetWithdrawnAccountInfoRequest request;
    /**
     * Read from the "id" extra; it is null when the extra is absent and is still passed to the
     * request as it is.
     */
    private String orderId;

    private String TAG = ExtractMoneroDelistDetailAc.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_extract_monero_delist_detail);

        initView();
    }

    private void initView() {
        backView = (ImageView) findViewById(R.id.monero_delist_detail_return);
        numText = (TextView) findViewById(R.id.monero_delist_detail_num);
        reasonText = (TextView) findViewById(R.id.monero_delist_detail_reason);
        payText = (TextView) findViewById(R.id.monero_delist_detail_pay);
        timeText = (TextView) findViewById(R.id.monero_delist_detail_time);
        addrText = (TextView) findViewById(R.id.monero_delist_detail_addr);

        spUtil = YjbApplication.getInstance().getSpUtil();
        orderId = getIntent().getStringExtra("id");
        Logger.log(TAG, "id=" + orderId);

        // The request starts before the back listener is attached; if the user leaves early,
        // onDestroy cancels the pending request.
        loadDelistDetail();

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadDelistDetail() {
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setMessage(getResources().getString(R.string.data_loading));
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        // Arguments are the stored user identifier, the record id, the user id, the platform
        // string and the endpoint path.
        request = new GetWithdrawnAccountInfoRequest(spUtil.getUserIdentifier(),
                orderId,spUtil.getUserId(),"Android","api/coinhive.php");
        request.setSuccessListener(new GetWithdrawnAccountInfoRequest.SuccessListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // Each field is read by extracting "data" from the whole response again and
                    // then taking the named key from it.
                    String recvAddr = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "recv_addr");
                    String amount = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "amount");
                    String amountMhash = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "amount_mhash");
                    String status = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "status");
                    JsonHelper.getString2(JsonHelper.getString2(s, "data"), "type");
                    String time = JsonHelper.getString2(JsonHelper.getString2(s, "data"), "create_time");

                    // A full-width minus sign is put in front of the amount, so an amount of "0.5"
                    // is shown as "－0.5".
                    numText.setText("－" + amount);
                    payText.setText(amountMhash);
                    addrText.setText(recvAddr);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // create_time is in seconds and is scaled to milliseconds for
                    // SimpleDateFormat, e.g. 1500000000 becomes 1500000000000, and is formatted in
                    // the device's default time zone. A null or non-numeric value throws here; the
                    // amount, hash amount and address are already shown by then, but the status is
                    // not.
                    timeText.setText(sdf.format(Long.valueOf(time) * 1000));

                    // Status "1", "2" and "3" map to processing (blue), success (grey) and failure
                    // (red). Any other value leaves the reason text as the layout defines it.
                    if ("1".equals(status)) {
                        reasonText.setText(getResources().getString(R.string.processing));
                        reasonText.setTextColor(Color.parseColor("#1d97fe"));
                    }
                    if ("2".equals(status)) {
                        reasonText.setText(getResources().getString(R.string.success_trade));
                        reasonText.setTextColor(Color.parseColor("#999999"));
                    }
                    if ("3".equals(status)) {
                        reasonText.setText(getResources().getString(R.string.trans_failure));
                        reasonText.setTextColor(Color.parseColor("#fd2b2b"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // Only logging happens here; views filled before the failure keep their new
                    // text.
                    Logger.log(TAG, "getWithdrawnAccountInfo Exception=" + e.toString());
                }
            }
        });

        request.setErrorListener(new GetWithdrawnAccountInfoRequest.ErrorListener() {
            @Override
            public void onError(String s) {
                try {
                    // The error body is read as JSON with a "message" key. If parsing fails, the
                    // catch still dismisses the dialog and logs the error.
                    Toast.makeText(ExtractMoneroDelistDetailAc.this, JsonHelper.getString2(s, "message"), Toast.LENGTH_SHORT).show();

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    Logger.log(TAG, "onError Exception=" + e.toString());
                }
            }
        });

        // Both listeners are attached before the start, so either outcome finds its handler in
        // place.
        request.startRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing guards against a dialog left showing when the screen closes mid-load. The
        // request is nulled after cancelling, so a second pass would skip it.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (request != null) {
                request.cancelRequest();
                request = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG, "onDestroy Exception=" + e.toString());
        }
    }
}
